/*
 * A plain View subclass with only the two standard constructors and no drawing, state or behaviour
 * of its own.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 记住密码的控件
 * 
 */
public class RemeberPassword extends View {

	public RemeberPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemeberPassword(Context context) {
		super(context);
	}
	
}
