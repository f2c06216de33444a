/*
 * Shows the details of one reservation from intent extras and lets the user comment on it, cancel
 * it, or read its comments. onCreate reads type and Id, then initTitle and initview run; initview
 * calls init, which fills the text views and picks the badge image and button visibility from the
 * "state" extra. A click on the comment button opens MineComment for a result. The cancel button
 * calls one of two endpoints, chosen by state. The look button opens MoreCommentActivity. A
 * successful cancel on either path sends a broadcast carrying id, type and kind, then finishes.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Minredatail extends Activity implements View.OnClickListener {
	private TextView titleview, eventview, dataview,
 resenumview, addressview,
			answerview;
	private Button buttoncomment;
	private Button buttoncancel;
	private Button buttonlockmine;
	private ImageView imageView;
	/**
	 * Queue id from the "Id" extra; used in the officecancel URL, as the queueid form field in
	 * haffcancel, and in the cancel broadcast.
	 */
	private String id;
	/**
	 * Picks which address, date and answer rows init fills, and is forwarded in the comment intent
	 * and the cancel broadcast.
	 */
	private String type;
	/**
	 * Set in init and read by onClick to choose the cancel endpoint. This works because onCreate
	 * runs init before any click can arrive.
	 */
	private String state;
	private LinearLayout dateLayout;
	private LinearLayout answerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myredetail);
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("Id");// 排队ID
		initTitle();
		// Both initTitle and initview call findViewById, so they must run after setContentView.
		initview();
	}

	private void initview() {
		buttoncomment = (Button) findViewById(R.id.btn_mine_comment);
		buttoncancel = (Button) findViewById(R.id.btn_mine_cancle);
		buttonlockmine = (Button) findViewById(R.id.btn_look_comment_mine);
		titleview = (TextView) findViewById(R.id.tv_mine_title);
		eventview = (TextView) findViewById(R.id.textView6);
		resenumview = (TextView) findViewById(R.id.textView7);
		addressview = (TextView) findViewById(R.id.textView8);
		dataview = (TextView) findViewById(R.id.textView9);
		answerview = (TextView) findViewById(R.id.textView10);
		imageView = (ImageView) findViewById(R.id.imag_mine);
		buttoncomment.setOnClickListener(this);
		buttoncancel.setOnClickListener(this);
		buttonlockmine.setOnClickListener(this);
		dateLayout = (LinearLayout) findViewById(R.id.textView4);
		answerLayout = (LinearLayout) findViewById(R.id.textView5);
		// Runs last because it writes into the views looked up above.
		init();

	}

	private void init() {
		Intent intent = getIntent();
		titleview.setText(intent.getStringExtra("title"));
		eventview.setText(intent.getStringExtra("description"));
		resenumview.setText(intent.getStringExtra("serialno"));
		// Type "1" fills the window text and hides the date row. The answer row keeps its layout
		// visibility.
		if ("1".equals(type)) {//办事大厅的排队
			addressview.setText(intent.getStringExtra("handledwindow"));
			dateLayout.setVisibility(View.GONE);

		} else if ("2".equals(type) ||"3".equals(type)) {
			addressview.setText(intent.getStringExtra("handledwindow"));
			if (intent.getStringExtra("state").equals("7")) {
				dateLayout.setVisibility(View.VISIBLE);
				dataview.setText(intent.getStringExtra("handledate"));
				answerLayout.setVisibility(View.VISIBLE);
				answerview.setText(intent.getStringExtra("answer"));
				LogUtil.logD("answer:"+ intent.getStringExtra("answer"));

			}

		}

		state = intent.getStringExtra("state");
		LogUtil.logD("取出来的state:" + state);
		// Each state chooses a badge and which buttons show. For example, state "3" shows ybl,
		// hides cancel and shows comment. States "1", "2" and "6" are the only ones that show
		// cancel, and they match the cases onClick handles. buttonlockmine is made visible only
		// for "4" and "9". Any state not listed leaves the views as laid out.
		if (state.equals("1") || state.equals("2")) {
			imageView.setImageResource(R.drawable.yqr);
			buttoncomment.setVisibility(View.INVISIBLE);
			buttoncancel.setVisibility(View.VISIBLE);
		} else if (state.equals("7")) {
			imageView.setImageResource(R.drawable.yqr);
			buttoncomment.setVisibility(View.INVISIBLE);
			buttoncancel.setVisibility(View.INVISIBLE);
		} else if (state.equals("3") || state.equals("8")) {// 已办理
			imageView.setImageResource(R.drawable.ybl);
			buttoncancel.setVisibility(View.INVISIBLE);
			buttoncomment.setVisibility(View.VISIBLE);

		} else if (state.equals("4") || state.equals("9")) {
			buttoncomment.setVisibility(View.INVISIBLE);
			imageView.setImageResource(R.drawable.ypj);
			buttoncancel.setVisibility(View.INVISIBLE);
			buttonlockmine.setVisibility(View.VISIBLE);
		} else if (state.equals("6")) {// 已提交
			buttoncomment.setVisibility(View.INVISIBLE);
			imageView.setImageResource(R.drawable.ytj);
			buttoncancel.setVisibility(View.VISIBLE);

		} else if (state.equals("0") || state.equals("10")) {// 已取消

			imageView.setImageResource(R.drawable.yqx);
			buttoncomment.setVisibility(View.INVISIBLE);
			buttoncancel.setVisibility(View.INVISIBLE);

		} else if (state.equals("5")) {// 已过号
			imageView.setImageResource(R.drawable.ygh);
			buttoncomment.setVisibility(View.INVISIBLE);
			buttoncancel.setVisibility(View.INVISIBLE);
		}
	}

	private void initTitle() {
		TextView titleText = (TextView) this.findViewById(R.id.title_tv);
		titleText.setText("我的预约");
		ImageView back = (ImageView) this.findViewById(R.id.title_back_img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Minredatail.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_mine_comment:
			// Forwards businessId, title, Id, handledby and type. It is started for a result so
			// that onActivityResult can close this screen too.
			Intent intent = new Intent(this, MineComment.class);
			intent.putExtra("businessId", getIntent().getStringExtra("businessId"));
			intent.putExtra("title", getIntent().getExtras().getString("title"));
			intent.putExtra("Id", getIntent().getStringExtra("Id"));
			intent.putExtra("handledby",getIntent().getStringExtra("handledby"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_mine_cancle:// 取消
			// States "1" and "2" POST the queue id to cancelOne through Volley. State "6" GETs
			// cancel/{id} through xUtils. Any other state sends nothing.
			if("1".equals(state) || "2".equals(state)){//办事大厅
				haffcancel();
			}else if("6".equals(state)){//业务办理
				officecancel();
			}
			
			break;
		case R.id.btn_look_comment_mine:
			Intent i = new Intent(this, MoreCommentActivity.class);
			i.putExtra("businessId", getIntent().getStringExtra("businessId"));
			startActivity(i);
			break;
		}

	}

	/**
	 * 业务办理的取消排队
	 */
	private void officecancel() {
		// The HUD covers the screen until a callback dismisses it. The final dismiss in onSuccess
		// runs after both the try block and the catch block.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, "http://service.example/app/queue/cancel/"
				+ id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject respon;
				try {
					respon = new JSONObject(responseInfo.result);
					// This local shadows the field: it holds the reply's status string, not the
					// reservation state.
					String state = respon.optString("state");
					Log.d("tag", 2223 + state);
					// On "success", other receivers registered for this action learn which id and
					// type were cancelled, and then this screen closes.
					if (state.equals("success")) {
						Intent intentCancel=new Intent();
						intentCancel.setAction("aaa.bbb.ccc");
						intentCancel.putExtra("id", id);
						intentCancel.putExtra("type",type);//1代办事大厅，2代表业务办理
						intentCancel.putExtra("kind","1");
						Minredatail.this.sendBroadcast(intentCancel);
						Minredatail.this.finish();
					} else {
						// Code "405" shows the server's own content text. Any other failure stores
						// the raw body through ErrorLogUtil and shows a generic toast.
						if(respon.optString("code").equals("405")){
							Toast.makeText(Minredatail.this, respon.optString("content"), Toast.LENGTH_SHORT).show();
						}else{
							ErrorLogUtil.memoryErrorFile(responseInfo.result);
							Toast.makeText(Minredatail.this, "取消预约失败！", Toast.LENGTH_SHORT)
							.show();
						}
					}
				} catch (JSONException e) {
					mProgressHUD.dismiss();
					ErrorLogUtil.memoryErrorFile(responseInfo.result);
					Toast.makeText(Minredatail.this, "取消预约失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				mProgressHUD.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressHUD.dismiss();
				ErrorLogUtil.memoryErrorFile(msg);
				Toast.makeText(Minredatail.this, "连接服务器失败，请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * 办事大厅的取消排队
	 */
	private void haffcancel() {


		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// No query parameters are appended, so toString yields the parsed URL unchanged. The queue
		// id travels in the POST body instead.
		Uri.Builder uriBuild = (Uri
				.parse("http://service.example/app/queue/cancelOne"))
				.buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject respon;
						try {
							LogUtil.logD("MainActivity1 info.\n" + response);
							respon = new JSONObject(response);
							String state = respon.optString("state");
							if (state.equals("success")) {
								Intent intentCancel=new Intent();
								intentCancel.setAction("aaa.bbb.ccc");
								intentCancel.putExtra("id", id);
								intentCancel.putExtra("type",type);//1代办事大厅，2代表业务办理
								intentCancel.putExtra("kind","1");
								Minredatail.this.sendBroadcast(intentCancel);
								
								Minredatail.this.finish();
							} else {
								// Unlike officecancel, the raw reply is stored for every
								// non-success reply, including the "405" case.
								ErrorLogUtil.memoryErrorFile(response);
								if(respon.optString("code").equals("405")){
									Toast.makeText(Minredatail.this, respon.optString("content"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(Minredatail.this, "取消预约失败！",
											Toast.LENGTH_SHORT).show();
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(response);
							Toast.makeText(Minredatail.this, "取消预约失败！",
									Toast.LENGTH_SHORT).show();

							Log.d("tag", 222 + "");
							mProgressHUD.dismiss();
						}
						mProgressHUD.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("Minredatail fail.\n" + error.getMessage());
						Toast.makeText(Minredatail.this, "连接服务器失败，请检查网络连接！",
								Toast.LENGTH_SHORT).show();
						Log.d("tag", 333 + "");
						mProgressHUD.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("queueid", id);

				return params;
			}

		};
		// Queued on the shared queue from VolleyUtil. Volley delivers both listeners on the main
		// thread, so they can touch views and toasts directly.
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the comment screen closes this screen as well. The request code is
		// not checked, and any other result leaves the screen open.
		if (resultCode == 1) {
			this.finish();
		}
	}
}
