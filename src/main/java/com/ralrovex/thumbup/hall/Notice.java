/*
 * Holds a notice name, read and written, and an integer index that is only set here.
 */
package com.ralrovex.thumbup.hall;

/**
 * 大厅公告实体类
 */
public class Notice {

	private String name;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
