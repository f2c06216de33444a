/*
 * Pairs an id with a title, both strings, each with a getter and a setter.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 评价指标 / 负面标签实体类
 */
public class IndexInfo {

	private String id;
	private String title;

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
}
