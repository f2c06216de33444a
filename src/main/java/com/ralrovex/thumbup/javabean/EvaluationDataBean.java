/*
 * Models an evaluation-list reply: code and state strings plus a list of content entries, each
 * holding one evaluation's text, creator, handler, queue id, dates and score.
 */
package com.ralrovex.thumbup.javabean;

import java.util.List;

/**
 * 评价数据的bean
 */
public class EvaluationDataBean {

	public String code;
	public String state;
	public List<EvaluationContentBean> content;

	public class EvaluationContentBean {
		public String businessQueueCreateDate;
		public String businessTitle;
		public String content;
		public String createdate;
		public String createdby;
		public int createdon;
		public String creatorimg;
		public String creatorname;
		public String evaluationTitle;
		public String handledName;
		public String handledby;
		public String id;
		public String indexid;
		public String queueid;
		public int score;

	}
}
