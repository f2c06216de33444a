/*
 * Pairs a college id with its display name, both strings with getters and setters.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 学院列表实体类
 */
public class CollegeListBean {

	private String collegeId;
	private String collegeName;

	public String getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}
}
