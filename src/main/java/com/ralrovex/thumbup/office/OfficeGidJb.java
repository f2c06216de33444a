/*
 * Holds an office business: id, title and countnum, all strings with getters and setters.
 */
package com.ralrovex.thumbup.office;

/**
 * 办公室业务实体类
 */
public class OfficeGidJb {

	private String id;
	private String title;
	/**
	 * A String, like countnum in collegeBusinissbean, not a number.
	 */
	private String countnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCountnum() {
		return countnum;
	}

	public void setCountnum(String countnum) {
		this.countnum = countnum;
	}
}
