/*
 * A plain holder for an office: id, name, description, image and star, all strings with getters
 * and setters.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 办公室（部门）实体类
 */
public class OfficeResevation {

	private String id;
	private String name;
	private String description;
	private String image;
	/**
	 * Kept as a String, unlike the int star of CommentTeacherInfo and Constants.
	 */
	private String star;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}
