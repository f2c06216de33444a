/*
 * Shows the app's label and its version name, both read through the package manager, under a title
 * bar whose back image finishes the screen.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must run after setContentView, since it looks up title views in that layout; before it,
		// findViewById returns null.
		initTitle();
		PackageManager pm = getPackageManager();
		TextView name = (TextView) findViewById(R.id.tv_about_name);
		name.setText(getApplicationInfo().loadLabel(pm));
		TextView version = (TextView) findViewById(R.id.tv_about_version);
		try {
			// If this lookup throws, the stack trace is printed and the version line keeps the
			// text from the layout.
			version.setText("版本号：v" + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("关于我们");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
