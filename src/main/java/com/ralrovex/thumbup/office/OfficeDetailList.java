/*
 * Wraps one description string with a getter and a setter.
 */
package com.ralrovex.thumbup.office;

/**
 * 业务所需材料实体类
 */
public class OfficeDetailList {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
