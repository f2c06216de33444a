/*
 * Pairs a label's text with an integer count, nums, each with a getter and a setter; nums reads 0
 * until set.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 老师的评价标签实体类
 */
public class CommentLabelInfo {

	private String labelName;
	private int nums;

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}
}
