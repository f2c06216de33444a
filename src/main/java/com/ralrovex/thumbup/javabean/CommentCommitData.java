/*
 * Collects one evaluation to send: queue id, index id, integer score, text, author id and negative
 * tag id. It has setters only, so no caller reads the values back through this class.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 提交的一条评价（由Gson转成服务器的字段名）
 */
public class CommentCommitData {

	private String queueid;
	private String indexid;
	private int score;
	private String content;
	private String createdby;
	private String negativeEvaId;

	public void setQueueid(String queueid) {
		this.queueid = queueid;
	}

	public void setIndexid(String indexid) {
		this.indexid = indexid;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public void setNegativeEvaId(String negativeEvaId) {
		this.negativeEvaId = negativeEvaId;
	}
}
