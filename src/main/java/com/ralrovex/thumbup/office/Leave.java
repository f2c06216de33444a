/*
 * Holds one message-board entry as five strings: author name, author image, text, creation date
 * and score. It is filled either through the five-argument constructor or through the empty
 * constructor plus setters. The constructor stores its creatorname argument in apname, and
 * toString prints that field under the label creatorname.
 */
package com.ralrovex.thumbup.office;

//留言实体类
public class Leave {
	private String apname;
	private String creatorimg;
	private String  content;   //留言内容
	private String createdate;   //创建时间
	private String score;        //得分
	
	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public Leave( String creatorname, String creatorimg,
			String content, String createdate, String score) {
		super();
		this.apname = creatorname;
		this.creatorimg = creatorimg;
		this.content = content;
		this.createdate = createdate;
		this.score = score;
	}
	public Leave() {
		super();
	}
	
	
	public String getApname() {
		return apname;
	}
	public void setApname(String apname) {
		this.apname = apname;
	}
	public String getCreatorimg() {
		return creatorimg;
	}
	public void setCreatorimg(String creatorimg) {
		this.creatorimg = creatorimg;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	@Override
	public String toString() {
		return "Leave [creatorname=" + apname + ", creatorimg=" + creatorimg
				+ ", content=" + content + ", createdate=" + createdate
				+ ", score=" + score + "]";
	}
	
}
