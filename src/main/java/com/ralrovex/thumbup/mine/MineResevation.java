/*
 * A plain holder for one of the user's reservations, with eleven String fields, each with a getter
 * and a setter and no other logic. Every field is a String, including handledate, state and type,
 * so the object does no date parsing and no checking of allowed values.
 */
package com.ralrovex.thumbup.mine;

/**
 * 我的预约实体类
 */
public class MineResevation {

	private String id;
	private String title;
	private String businessId;
	private String handledby;
	private String handledate;
	private String handledwindow;
	private String description;
	/**
	 * A String, so any leading zeros the serial number holds are kept.
	 */
	private String serialno;
	private String state;
	private String type;
	private String answer;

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

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getHandledby() {
		return handledby;
	}

	public void setHandledby(String handledby) {
		this.handledby = handledby;
	}

	public String getHandledate() {
		return handledate;
	}

	public void setHandledate(String handledate) {
		this.handledate = handledate;
	}

	public String getHandledwindow() {
		return handledwindow;
	}

	public void setHandledwindow(String handledwindow) {
		this.handledwindow = handledwindow;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
