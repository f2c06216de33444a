/*
 * Holds a list of CommentCommitData entries that starts empty, not null.
 */
package com.ralrovex.thumbup.javabean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表数据实体类
 */
public class CommentData {

	public List<CommentCommitData> evaluationsJson =new ArrayList<CommentCommitData>();

}
