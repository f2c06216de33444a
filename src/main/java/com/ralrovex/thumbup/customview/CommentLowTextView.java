/*
 * A TextView that also carries a String label id. setId(String) overloads View.setId(int), leaving
 * the integer view id untouched, and getLabelId returns null until it is set.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 点评差评的共通自定义TextView类
 *
 */
public class CommentLowTextView extends TextView {

	private String id;
	public CommentLowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentLowTextView(Context context) {
		super(context);
	}
	public void setId(String id){
		this.id = id;
	}
	public String getLabelId(){
		return id;
	}
	

}
