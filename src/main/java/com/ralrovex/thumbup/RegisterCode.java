/*
 * Runs the phone-verification step for sign-up or password reset. The user enters a phone number
 * and asks the server to text a code. requestCode picks its endpoint from the forget_passwd extra
 * and keeps the "Cookie" value from the response. On success it starts a countdown on the button,
 * driven by the handler. next submits the code and mobile, plus that cookie if it is non-empty. On
 * success it opens RegisterInfo, saves the phone number and closes. Both requests share the Volley
 * queue, and every callback branch dismisses its progress dialog.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.JSONSessionRequest;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.Util;
import com.ralrovex.thumbup.util.VolleyUtil;

import org.json.JSONObject;

public class RegisterCode extends Activity {
	
	private EditText mPhoneEdt, mCodeEdt;
	private TextView mNextTv, mAgreementTv;
	private Button mCodeBtn;
	/**
	 * Set from the "Cookie" field of each send-code response. It stays null until requestCode gets
	 * a response, so next attaches nothing if no code was requested in this activity instance.
	 */
	private String cookie;
	/**
	 * Preference key under which the phone number is saved after a successful check and read back
	 * to prefill the field.
	 */
	private final String PHONE = "phone";
	/**
	 * Controls the title text and the send-code endpoint, and is forwarded to RegisterInfo.
	 */
	private boolean forgetPasswd;
	
	/**
	 * Seconds left before the code button is enabled again; the handler resets it to 60 when the
	 * countdown ends.
	 */
	private int count = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);

		// Must be read before initView, because initTitle chooses the title from it.
		forgetPasswd = getIntent().getBooleanExtra("forget_passwd", false);
		
		initView();
	}
	
	private void initTitle() {
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		if (forgetPasswd)
			titleTv.setText("找回密码");
		else
			titleTv.setText("注册");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(listener);
	}

	private void initView() {
		initTitle();
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.code_edt);
		mNextTv = (TextView) findViewById(R.id.next_tv);
		mCodeBtn = (Button) findViewById(R.id.request_code_btn);
		mAgreementTv = (TextView) findViewById(R.id.tv_register2);
		mAgreementTv.setOnClickListener(listener);
		mNextTv.setOnClickListener(listener);
		mCodeBtn.setOnClickListener(listener);

		// Prefills the phone number saved by the last successful verification, if there is one.
		mPhoneEdt.setText(Util.getString(PHONE, this));
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are read on every click, though only the code and next buttons use them.
			String phone = mPhoneEdt.getText().toString();
			String code = mCodeEdt.getText().toString();
			switch (v.getId()) {
			case R.id.title_back_img:
				finish();
				break;
			case R.id.request_code_btn:
				if (!Util.isPhone(phone)) {
					Toast.makeText(RegisterCode.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					mPhoneEdt.requestFocus();
				} else {
					requestCode();
				}
				break;
			case R.id.next_tv:
				if (!Util.isPhone(phone)) {
					Toast.makeText(RegisterCode.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					mPhoneEdt.requestFocus();
				} else if (code == null || code.length() == 0) {
					Toast.makeText(RegisterCode.this, "请输入短信验证码!", Toast.LENGTH_SHORT).show();
					mCodeEdt.requestFocus();
				} else {
					next();
				}
				break;
			case R.id.tv_register2:
				startActivity(new Intent(RegisterCode.this, RegistrAgreement.class));
				break;
			}
		}
	};

	/**
	 * Sends the entered code and mobile for checking and moves to RegisterInfo only if the server
	 * answers with state "success". It is reached only after the click handler has validated both
	 * fields.
	 */
	public void next() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		Uri.Builder uriBuild = Uri.parse("https://api.example/app/user/validcode").buildUpon();
		uriBuild.appendQueryParameter("code", mCodeEdt.getText().toString());
		uriBuild.appendQueryParameter("mobile", mPhoneEdt.getText().toString());
		
		LogUtil.logD("url:" + uriBuild.toString());

		JSONSessionRequest jsonRequest = new JSONSessionRequest(
			uriBuild.toString(),
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject respon) {
					try {
						LogUtil.logD("next info." + "\n" + respon.toString());
						String state = respon.optString("state");
						// optString returns an empty string when "state" is absent, so a reply
						// without it is treated as a wrong code.
						if (!state.equals("success")) {
							ErrorLogUtil.memoryErrorFile(respon.toString());
							ErrorLogUtil.memoryErrorFile(respon.toString());
							Toast.makeText(RegisterCode.this, "验证码错误！",Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(RegisterCode.this,RegisterInfo.class);
							intent.putExtra("phone", mPhoneEdt.getText().toString());
							intent.putExtra("forget_passwd", forgetPasswd);
							startActivity(intent);
							// The phone is saved only after the server accepts the code, so a
							// failed attempt never changes the prefilled number.
							Util.putString(PHONE, mPhoneEdt.getText().toString(), RegisterCode.this);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogUtil.memoryErrorFile(respon.toString());
						Toast.makeText(RegisterCode.this, "验证码错误！", Toast.LENGTH_SHORT).show();
					}
					mProgressHUD.dismiss();
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ErrorLogUtil.memoryErrorFile(error.toString());
					LogUtil.logD("next fail." + "\n" + error.getMessage());
					Toast.makeText(RegisterCode.this,"连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
					mProgressHUD.dismiss();
				}
			});
		// An empty string, which optString gives when "Cookie" was absent, is treated the same as
		// no cookie.
		if(cookie != null && cookie.length() > 0)
			jsonRequest.setSendCookie(cookie);
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}

	private void requestCode() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "正在获取验证码...",
				true, false, null);
		Uri.Builder uriBuild = null;
		if(forgetPasswd)
			uriBuild = Uri.parse("http://api.example/app/user/sendcode4reset").buildUpon();
		else
			uriBuild = Uri.parse("http://api.example/app/user/sendcode").buildUpon();
		uriBuild.appendQueryParameter("mobile", mPhoneEdt.getText().toString());
		
		LogUtil.logD("url:" + uriBuild.toString());

		JSONSessionRequest jsonRequest = new JSONSessionRequest(
			uriBuild.toString(),
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject respon) {
					try {
						LogUtil.logD("code info." + "\n" + respon.toString());
						String state = respon.optString("state");
						String code = respon.optString("code");
						// Overwritten on every send-code response, including failures, so next
						// always uses the cookie from the latest reply.
						cookie = respon.optString("Cookie");
						if (!state.equals("success")) {
							ErrorLogUtil.memoryErrorFile(respon.toString());
							// The server's "code" field is compared as text, so a numeric 403
							// still matches because optString converts it to a string.
							if (code.equals("403")) {
								Toast.makeText(RegisterCode.this, "手机号码已注册！",Toast.LENGTH_SHORT).show();
							} else if(code.equals("404")) {
								Toast.makeText(RegisterCode.this, "帐号不存在",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RegisterCode.this, "获取验证码失败！",Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegisterCode.this, "验证码已发送！",Toast.LENGTH_SHORT).show();
							
							// Locks the button for the resend delay; the first countdown tick
							// arrives 1000 ms later.
							mCodeBtn.setEnabled(false);
							mCodeBtn.setTextColor(getResources().getColor(R.color.gray));
							mCodeBtn.setText("获取验证码(" + count + ")");
							
							handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
						}
					} catch (Exception e) {
						ErrorLogUtil.memoryErrorFile(respon.toString());
						e.printStackTrace();
						Toast.makeText(RegisterCode.this, "获取验证码失败！",
								Toast.LENGTH_SHORT).show();
					}

					mProgressHUD.dismiss();
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ErrorLogUtil.memoryErrorFile(error.toString());
					LogUtil.logD("code fail." + "\n" + error.getMessage());
					Toast.makeText(RegisterCode.this,
							"连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
					mProgressHUD.dismiss();
				}
			});
		// Allows a 20 s timeout per attempt and one retry, with a backoff multiplier of 1, so the
		// retry also waits up to 20 s.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops any pending countdown tick so that the handler never updates the button after the
		// activity is gone.
		handler.removeMessages(1);
	}

	// Counts down the resend delay on the request-code button once per second
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is ever posted, by requestCode and by the handler itself.
			if (msg.what != 1)
				return;
			
			// Worked example: the button shows (60) when the send succeeds. Each tick decrements
			// the count, so the 59th tick shows (1), and the 60th brings the count to 0. That tick
			// takes the else branch and re-enables the button about 60 s after sending.
			count--;
			if(count > 0) {
				handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
				
				mCodeBtn.setText("获取验证码(" + count + ")");
			} else {
				// The reset lets the next successful request start a fresh 60 s countdown.
				count = 60;
				mCodeBtn.setEnabled(true);
				mCodeBtn.setTextColor(getResources().getColor(R.color.request_code));
				mCodeBtn.setText("获取验证码");
			}
		}
	};
}
