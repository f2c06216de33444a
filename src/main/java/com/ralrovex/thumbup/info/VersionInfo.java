/*
 * A plain holder for one release record: notes text, download url, version number and date as
 * strings, plus the force and update flags, each with a getter and a setter.
 */
package com.ralrovex.thumbup.info;

/**
 * 版本更新信息
 */
public class VersionInfo {

	private String content;
	private String url;
	private String versionno;
	private String date;
	/**
	 * Primitive booleans, so both read false until set.
	 */
	private boolean force;
	private boolean update;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionno() {
		return versionno;
	}

	public void setVersionno(String versionno) {
		this.versionno = versionno;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
