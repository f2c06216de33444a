/*
 * Holds a teacher's integer star value, real name and image string with getters and setters; star
 * reads 0 until set.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 被评价老师的信息
 */
public class CommentTeacherInfo {

	private int star;
	private String realname;
	private String image;

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
