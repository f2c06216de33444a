/*
 * Shows the registration agreement layout under a titled bar.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用户注册协议
 * 
 */
public class RegistrAgreement extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_agreement);
		initTitle();
	}

	/**
	 * Sets the shared title bar text and makes its back arrow finish this activity.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("注册协议");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
