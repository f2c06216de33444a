/*
 * A text row for the college picker that gets 12dp padding, vertical centring and 16sp text and
 * starts unselected; setState swaps the background and text colours.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 选择学院的弹出列表中的一行，选中的学院以不同颜色显示
 */
public class CollegeChoiceView extends TextView {

	public CollegeChoiceView(Context context) {
		super(context);
		// 12dp converted with the screen density, e.g. 36 px at density 3.0.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextSize(16);
		setState(false);
	}

	// 选中的一行：蓝底白字；其他行：白底深灰字
	public void setState(boolean selected) {
		if (selected) {
			setBackgroundColor(Color.rgb(0x2E, 0x8B, 0xD8));
			setTextColor(Color.WHITE);
		} else {
			setBackgroundColor(Color.WHITE);
			setTextColor(Color.rgb(0x33, 0x33, 0x33));
		}
	}
}
