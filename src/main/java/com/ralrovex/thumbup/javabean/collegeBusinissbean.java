/*
 * Holds one college business: id, name and countnum, all strings with getters and setters;
 * Constants keeps one of these as the user's college.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 学院业务实体类
 */
public class collegeBusinissbean {

	private String id;
	private String name;
	private String countnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountnum() {
		return countnum;
	}

	public void setCountnum(String countnum) {
		this.countnum = countnum;
	}
}
