/*
 * A plain holder for a service hall entry: id, title, description and an integer queue counter,
 * each with a getter and a setter.
 */
package com.ralrovex.thumbup.hall;

/**
 * 服务大厅业务实体类
 */
public class Hall {

	private String id;
	private String title;
	private String description;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int queueCounter;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getQueueCounter() {
		return queueCounter;
	}

	public void setQueueCounter(int queueCounter) {
		this.queueCounter = queueCounter;
	}
}
