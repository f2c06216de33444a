/*
 * A TextView with 10 dp padding on every side. When built from a CommentLabelInfo it shows the
 * label name followed by its count as "name(+count)", and setShow restyles its background and text
 * color.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrovex.thumbup.javabean.CommentLabelInfo;
import com.ralrovex.thumbup.util.SwitchDpAndPx;

/**
 * 展示评价的自定义TextView: 美味(+34)...,形如这样的
 * 
 * 
 */
public class LabelShowView extends TextView {

	private Context context;
	private CommentLabelInfo labelInfo;
	private StringBuilder builder;
	public LabelShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public LabelShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	/**
	 * Only this constructor sets labelInfo; the others keep the text that the layout gives.
	 */
	public LabelShowView(Context context, CommentLabelInfo labelInfo) {
		super(context);
		this.labelInfo = labelInfo;
		this.context = context;
		initView();
	}
	private void initView() {
		if (labelInfo != null) {
			// In the CommentLabelInfo constructor, labelInfo is assigned before initView runs,
			// which is why this check passes there.
			setText(initData());
		}
		setPadding(SwitchDpAndPx.dip2px(context, 10), SwitchDpAndPx.dip2px(
				context, 10), SwitchDpAndPx.dip2px(context, 10),
				SwitchDpAndPx.dip2px(context, 10));
	}

	/**
	 * color goes straight to setTextColor, so it is a color value rather than a resource id, while
	 * drawableId is a drawable resource id.
	 */
	public void setShow(int drawableId, int color) {
		this.setBackgroundResource(drawableId);
		this.setTextColor(color);
	}
	private String initData(){
		// Example: label name "Spicy" with nums 3 gives "Spicy(+3)".
		builder = new StringBuilder();
		builder.append(labelInfo.getLabelName());
		builder.append("(+");
		builder.append(labelInfo.getNums());
		builder.append(")");
		return builder.toString();
	}

}
