/*
 * Lets the user crop a picture named by the "path" extra and hands the cropped file's path back to
 * the caller. onCreate decodes the image through ImageTools with 600 by 600 bounds into the crop
 * layout. It finishes at once when the path is empty, the file is missing or decoding fails. The
 * clip button runs clipAndSave, which writes a JPEG under external storage on a worker thread and
 * finishes with RESULT_OK.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.util.ClipImageLayout;
import com.ralrovex.thumbup.util.ImageTools;

import java.io.File;

public class ClipActivity extends Activity{
	private ClipImageLayout mClipImageLayout;
	private TextView back;
	private ProgressDialog loadingDialog;
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this call
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");
		path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
			if(bitmap == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
				mClipImageLayout.setBitmap(bitmap);
				((Button) findViewById(R.id.id_action_clip)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clipAndSave();
					}
				});
			}
		} else
			finish();
	}
	
	private void clipAndSave() {
		loadingDialog.show();
		new Thread(new Runnable(){
            @Override
            public void run() {
        		Bitmap bitmap = mClipImageLayout.clip();
        		// The file name comes from the current millisecond time, so each clip writes a new
        		// file instead of overwriting an earlier one.
        		String filePath = Environment.getExternalStorageDirectory() + "/ThumbupForMe/cache/" + System.currentTimeMillis() + ".jpg";
        		ImageTools.savePhotoToSDCard(bitmap, filePath);
        		loadingDialog.dismiss();
        		Intent intent = new Intent();
        		intent.putExtra("path", filePath);
				// The result uses the same "path" key this activity reads from its own intent.
				setResult(RESULT_OK, intent);
        		finish();
        		Log.d("path",filePath);
            }
        }).start();
	}
	
}
