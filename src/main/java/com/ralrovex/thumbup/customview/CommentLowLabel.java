/*
 * A compound view that inflates a layout holding three fixed choices and a container of further
 * text views, and lets the user pick one of the fixed choices. addLabel writes titles and label
 * ids from a list into the container's children. Tapping a fixed choice highlights it, resets the
 * other two, notifies the OnSelectListener with the view's id, and stores its text and label id
 * for getCommentLow and getLabelId.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.javabean.IndexInfo;
import com.ralrovex.thumbup.util.LogUtil;

import java.util.List;

public class CommentLowLabel extends LinearLayout implements
		View.OnClickListener {

	private CommentLowTextView tv_1;
	private CommentLowTextView tv_2;
	private CommentLowTextView tv_3;
	private LinearLayout ll_add;
	private Context context;
	/**
	 * Text of the last tapped choice; null until the first tap.
	 */
	private String CommemtLow;
	/**
	 * Label id of the last tapped choice; empty until the first tap, and null if the tapped view
	 * never had a label id set.
	 */
	private String id = "";
	OnSelectListener listener;

	public CommentLowLabel(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public CommentLowLabel(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	// 初始化xml文件
	private void initView() {
		inflate(context, R.layout.comment_low_label, this);
		tv_1 = (CommentLowTextView) findViewById(R.id.tv_1);
		tv_2 = (CommentLowTextView) findViewById(R.id.tv_2);
		tv_3 = (CommentLowTextView) findViewById(R.id.tv_3);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
	}
	//增加TextView
	public void addLabel(List<IndexInfo> info){
		// Fills ll_add's children by position, so entry i goes to child i. ll_add must hold at
		// least info.size() children, each a CommentLowTextView. Children past the end of the list
		// keep their state, and an empty list changes nothing.
		for (int i = 0; i < info.size(); i++) {
			CommentLowTextView comment_low = (CommentLowTextView)ll_add.getChildAt(i);
			comment_low.setText(info.get(i).getTitle());
			comment_low.setVisibility(View.VISIBLE);
			comment_low.setId(info.get(i).getId());
		}
	}
	//获取选中的
	public String getCommentLow() {
		return CommemtLow;
	}
	public String getLabelId(){
		return id;
	}

	@Override
	public void onClick(View v) {
		// Only tv_1, tv_2 and tv_3 are registered with this listener, so one of the three cases
		// runs. Each case gives the tapped view the selector background and white text, and the
		// other two the normal background and the comment_low_label color.
		switch (v.getId()) {
		case R.id.tv_1:
			tv_1.setBackgroundResource(R.drawable.comment_low_label_bg_selector);
			tv_2.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_3.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_1.setTextColor(context.getResources().getColor(R.color.white));
			tv_2.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			tv_3.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			break;
		case R.id.tv_2:
			tv_2.setBackgroundResource(R.drawable.comment_low_label_bg_selector);
			tv_1.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_3.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_2.setTextColor(context.getResources().getColor(R.color.white));
			tv_1.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			tv_3.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			break;
		case R.id.tv_3:
			tv_3.setBackgroundResource(R.drawable.comment_low_label_bg_selector);
			tv_2.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_1.setBackgroundResource(R.drawable.comment_low_label_bg_normal);
			tv_3.setTextColor(context.getResources().getColor(R.color.white));
			tv_2.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			tv_1.setTextColor(context.getResources().getColor(R.color.comment_low_label));
			break;

		default:
			break;
		}
		// The listener is called before CommemtLow and id are updated, so getCommentLow or
		// getLabelId called inside OnSelect still returns the previous choice. setOnSelectListener
		// must be called before the first tap.
		listener.OnSelect(v.getId());
		// The cast holds because only CommentLowTextView instances are registered with this
		// listener.
		CommemtLow = ((CommentLowTextView)v).getText().toString();
		id = ((CommentLowTextView)v).getLabelId();
		LogUtil.logD(CommemtLow);
	}
	
	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSelectListener {
		void OnSelect(int id);
	}

}
