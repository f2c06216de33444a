/*
 * A title-less dialog whose content is built in code: a vertical layout on a rounded, translucent
 * black panel holding a spinner and a white message line. The window background is made
 * transparent so only the rounded panel shows. The static show builds one, applies the message,
 * indeterminate flag, cancel rules and listener, shows it and returns it for the caller to
 * dismiss.
 */
package com.ralrovex.thumbup.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的等待对话框：转圈的进度条和一行提示文字
 */
public class ProgressHUD extends Dialog {

	private ProgressBar progressBar;
	private TextView messageTv;

	public ProgressHUD(Context context) {
		super(context);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2);
		layout.setBackgroundDrawable(bg);
		progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		messageTv = new TextView(context);
		messageTv.setTextColor(Color.WHITE);
		messageTv.setPadding(0, pad / 2, 0, 0);
		layout.addView(messageTv);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setMessage(CharSequence message) {
		messageTv.setText(message);
		// A null or empty message hides the line, so the panel is not padded below the spinner by
		// blank text.
		messageTv.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
	}

	public static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setMessage(message);
		dialog.progressBar.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// Touches outside never cancel; only the back key can, and only when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
