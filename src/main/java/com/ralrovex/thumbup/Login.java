/*
 * Login screen that restores saved credentials and routes the user into MainActivity, either by
 * phone number and password or through QQ or WeChat. onCreate sends a first-time user to
 * SplashActivity; otherwise it runs an update check, and Update() either shows an upgrade dialog
 * or, when isSelfLogin is set, starts a phone login at once. Phone login posts to the login
 * endpoint, while QQ and WeChat first obtain an openid and then post to the third-party endpoint.
 * A successful account login copies the server's profile into static Constants fields, stores the
 * phone number (and the password if remembering is on), opens MainActivity and finishes.
 * nicknameString and headimgurl are filled by the QQ user-info callback or the WeChat broadcast
 * and read later when a request builds its parameters.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.info.VersionInfo;
import com.ralrovex.thumbup.javabean.CommentLabelInfo;
import com.ralrovex.thumbup.javabean.collegeBusinissbean;
import com.ralrovex.thumbup.util.CheckIsInstallOld;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.DownloadHelper;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.TimeUtils;
import com.ralrovex.thumbup.util.Util;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener, two Volley requests and several dialogs share the fields below, so a field
 * set in one callback is often read by another.
 */
public class Login extends Activity {
	/**
	 * Only the uninstall prompt from onResume uses this; onPause dismisses it.
	 */
	private Dialog dialog;
	private EditText mPhoneEdt;
	private EditText mPasswdEdt;
	private TextView mForgetPasswdTv;
	private TextView mLoginTv;
	private TextView mRegisterTv;
	private ImageView mWeixinImg;
	private ImageView mQQImg;
	/**
	 * Spinner for login and thiedLogin. Each call replaces the reference, and every response path
	 * dismisses it.
	 */
	private ProgressHUD mProgressHUD;
	/**
	 * Holds whichever dialog showProcessDialog created last: first the upgrade prompt, then the
	 * download progress dialog that is handed to DownloadHelper.
	 */
	private Dialog mDialog;
	/**
	 * Created and registered on the first WeChat tap only, then unregistered in onDestroy.
	 */
	private wxLoginReceiver receiver;
	/**
	 * Set by the QQ user-info callback or by wxLoginReceiver. Both getParams implementations send
	 * it whenever it is non-null.
	 */
	private String nicknameString;
	private String headimgurl;
	/**
	 * Replaced by each qqLogin call; BaseUiListener reads this field to set the openid and token.
	 */
	private Tencent mTencent;
	private ImageView iv_remeber;
	private LinearLayout ll_remeber_password;
	/**
	 * Spinner shown while the QQ or WeChat SDK is working. It is dismissed if WeChat's send fails,
	 * or in onStop when the other app takes the foreground.
	 */
	private ProgressHUD OtherLoginmProgressHUD;
	private IWXAPI api;

	/**
	 * Preference keys for the saved phone and password. A stored password of "" means it is not
	 * remembered, and onResume reads that to pick the checkbox icon.
	 */
	private final String PHONE = "phone";
	private final String PASSWD = "password";
	// QQ登录
	private final String OPENID = "openid";
	/**
	 * Preference keys for the QQ access token, openid and expiry, written only by loginListener.
	 */
	private final String TOKEN = "token";
	private final String EXPIRE = "expire";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Views are bound before branching because the update path can call login(), which reads
		// mPhoneEdt and mPasswdEdt.
		initView();
		// 登录时判断其为否为初次进入，如何是初次进入则开启导航页面，否则直接进入登录界面（即跳过导航页面）
		if (!Util.getBoolean("isFirst", Login.this)) {// 第一次进入
			// 开启导航页
			startActivity(new Intent(this, SplashActivity.class));
			// Finishing here means Back from the guide screen does not come back to this login
			// screen.
			finish();// 关闭当前页面
		} else {
			LogUtil.logD("不需要向导。，检查更新");
			// 检查更新
			checkUpdate();
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_tv)).setText("登录");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		// The login screen is an entry point, so it shows no back arrow.
		backImg.setVisibility(View.GONE);
	}

	private void initView() {
		initTitle();
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mPasswdEdt = (EditText) findViewById(R.id.passwd_edt);
		mForgetPasswdTv = (TextView) findViewById(R.id.forget_passwd_tv);
		mLoginTv = (TextView) findViewById(R.id.login_tv);
		mRegisterTv = (TextView) findViewById(R.id.register_tv);
		mWeixinImg = (ImageView) findViewById(R.id.weixin);
		mQQImg = (ImageView) findViewById(R.id.qq);
		ll_remeber_password = (LinearLayout) findViewById(R.id.ll_remeber_password);
		iv_remeber = (ImageView) findViewById(R.id.iv_remeber);
		// A single listener handles every clickable view and dispatches on the view id.
		ll_remeber_password.setOnClickListener(listener);
		mForgetPasswdTv.setOnClickListener(listener);
		mLoginTv.setOnClickListener(listener);
		mRegisterTv.setOnClickListener(listener);
		mWeixinImg.setOnClickListener(listener);
		mQQImg.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 记住密码
			case R.id.ll_remeber_password:
				LogUtil.logD("1121212");
				// Remember-password and auto-login are always switched together. Checking the box
				// also enables auto-login from Update() on the next launch.
				if (Util.getBoolean("isRemeberPassword", Login.this)) {// 如果是记住密码，则设置为不记住密码
					// 将当前记住密码状态置为不记住密码
					Util.putBoolean("isRemeberPassword", false,
							Login.this);
					// 将自动登录状态置为不自动登录
					Util.putBoolean("isSelfLogin", false, Login.this);

					iv_remeber.setImageResource(R.drawable.no_jzmm);// 未选中
				} else {// 如果是不记住密码
					Util.putBoolean("isRemeberPassword", true,
							Login.this);// 将当前是否记住密码状态置为记住密码
					Util.putBoolean("isSelfLogin", true, Login.this);// 将自动登录状态置为自动登录

					iv_remeber.setImageResource(R.drawable.jzmm);// 选中
				}
				break;
			case R.id.forget_passwd_tv:// 忘记密码，跳转到验证页面，然后到修改密码
				Intent intent = new Intent(Login.this, RegisterCode.class);
				// The forget_passwd extra tells RegisterCode to verify the user and then lead to a
				// password change instead of registration.
				intent.putExtra("forget_passwd", true);
				startActivity(intent);
				break;
			case R.id.login_tv:
				String phone = mPhoneEdt.getText().toString();
				String passwd = mPasswdEdt.getText().toString();

				// The phone is checked before the password, and focus moves to whichever field
				// failed. No request is sent until both checks pass.
				if (!Util.isPhone(phone)) {
					Toast.makeText(Login.this, "请输入正确的手机号码!",
							Toast.LENGTH_SHORT).show();
					mPhoneEdt.requestFocus();
					return;
				}

				if (passwd == null || passwd.length() == 0) {
					Toast.makeText(Login.this, "请输入登录密码!", Toast.LENGTH_SHORT)
							.show();
					mPasswdEdt.requestFocus();
					return;
				}
				// Type "0" is the phone login. A null openId keeps the openId parameter out of the
				// request.
				login("0", null);
				break;
			case R.id.weixin:// 微信登录
				LogUtil.logD("微信登录点击开始");
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.ralrovex.wxlogin");
				// The receiver is registered before the request is sent so the
				// "com.ralrovex.wxlogin" broadcast can reach it. The null check stops repeated
				// taps from registering it twice.
				if (receiver == null) {
					receiver = new wxLoginReceiver();
					registerReceiver(receiver, intentFilter);
				}
				weiXingLogin();
				break;
			case R.id.qq:// QQ登陆
				qqLogin();
				break;
			case R.id.register_tv:// 注册信息
				startActivity(new Intent(Login.this, RegisterCode.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, both fields are refilled from preferences, so a password
		// stored as "" shows an empty field.
		mPhoneEdt.setText(Util.getString(PHONE, this));
		mPasswdEdt.setText(Util.getString(PASSWD, this));

		// The icon follows whether a password was stored at the last successful login, not the
		// isRemeberPassword flag itself.
		if (Util.getString(PASSWD, this).length() > 0) {
			iv_remeber.setImageResource(R.drawable.jzmm);// 选中
		} else {
			iv_remeber.setImageResource(R.drawable.no_jzmm);// 未选中
		}
		// The check reruns on every resume, so this non-cancelable prompt reappears until the
		// check returns false. Its only button fires the system uninstall intent for the package
		// named in the URI.
		if (CheckIsInstallOld.check(Login.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
			builder.setTitle("温馨提示");
			builder.setMessage("为我点赞升级2.0了：\n1.全新界面，全新体验，更多新功能，等待您发现；\n2.原1.0功能已不可用，请先卸载1.0！");
			builder.setCancelable(false);
			builder.setPositiveButton("去卸载",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.UNINSTALL_PACKAGE");
							intent.setData(Uri
									.parse("package:com.zovon.favor"));
							startActivity(intent);
						}
					});
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both dialogs are closed when the activity stops, so neither stays open over another app
		// such as QQ or WeChat during a third-party login.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (OtherLoginmProgressHUD != null && OtherLoginmProgressHUD.isShowing()) {
			OtherLoginmProgressHUD.dismiss();
			LogUtil.logD("对话框关闭了1");	
		}
	}
	@Override
	protected void onPause() {
		// Closed on pause; onResume shows it again if the check still holds.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only a receiver registered by a WeChat tap needs removing, hence the null check.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	private void weiXingLogin() {
		// The spinner stays up while WeChat authorizes. The result does not come back here; it
		// arrives later as a broadcast to wxLoginReceiver.
		OtherLoginmProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		LogUtil.logD("微信登录注册ApI");
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		LogUtil.logD("微信登录开始发送请求");
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		boolean sendResult = api.sendReq(req);
		// A false return from sendReq is treated as WeChat not being installed: the spinner is
		// dismissed and the user is told to install it.
		if (!sendResult) {
			LogUtil.logD("对话框关闭了");
			OtherLoginmProgressHUD.dismiss();
			Toast.makeText(Login.this, "您还没有安装微信，请先安装微信",
					Toast.LENGTH_SHORT).show();
		}
		LogUtil.logD("请求结果：" + sendResult);
	}


	private void doLogin() {
		// The QQ result is delivered to loginListener through onActivityResult.
		mTencent.login(Login.this, "all", loginListener);
	}

	private void qqLogin() {
		OtherLoginmProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// A fresh Tencent instance replaces mTencent on each attempt, and BaseUiListener uses it
		// to set the openid and token.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		LogUtil.logD("开始进行QQ登录了");
		doLogin();
	}

	/**
	 * This doComplete runs only after BaseUiListener has fetched the user info, so nicknameString
	 * and headimgurl are already set when thiedLogin builds its parameters.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			try {
				// getString throws when a key is missing. The catch below swallows that, so
				// neither a request nor a toast follows.
				String token = values.getString("access_token");
				String expires = values.getString("expires_in");
				String openId = values.getString("openid");
				if (!TextUtils.isEmpty(token)
						&& !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					Util.putString(TOKEN, token, Login.this);
					Util.putString(OPENID, openId, Login.this);
					Util.putString(EXPIRE, expires, Login.this);
				}
				if (!TextUtils.isEmpty(openId)) {
					thiedLogin("1", openId);
				} else {
					Toast.makeText(Login.this, "登录失败!", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {

			}
		}
	};

	/**
	 * Listener for the QQ SDK. onComplete stores the openid and token on mTencent, fetches the
	 * user's profile, and only then hands the original response to doComplete.
	 */
	private class BaseUiListener implements IUiListener {
		private String openidString;

		@Override
		public void onComplete(Object response) {
			Toast.makeText(Login.this.getApplicationContext(), "登录成功",
					Toast.LENGTH_SHORT).show();
			try {
				// The openid is read with getString, which throws when it is missing. The token
				// and expiry use optString and fall back to "".
				openidString = ((JSONObject) response).getString("openid");
				String access_token = ((JSONObject) response)
						.optString("access_token");
				String expires_in = ((JSONObject) response)
						.optString("expires_in");
				mTencent.setOpenId(openidString);
				mTencent.setAccessToken(access_token, expires_in);
				LogUtil.logD("-------------" + openidString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The token set on mTencent just above is what lets this UserInfo call fetch the
			// profile.
			UserInfo info = new UserInfo(Login.this, mTencent.getQQToken());
			LogUtil.logD("-------info" + info.toString());

			info.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError e) {
					LogUtil.logD("-------onError:" + "code:" + e.errorCode
							+ ", msg:" + e.errorMessage + ", detail:"
							+ e.errorDetail);
				}

				@Override
				public void onComplete(Object respon) {
					LogUtil.logD("成功登录获取用户信息---++++" + respon.toString());
					try {
						JSONObject userInfo = new JSONObject(respon
								.toString());
						LogUtil.logD("成功登录获取用户信息" + respon.toString());
						// nicknameString and headimgurl must be assigned before doComplete,
						// because thiedLogin's getParams reads them.
						nicknameString = userInfo.optString("nickname");
						headimgurl = userInfo.optString("figureurl_qq_2");
						LogUtil.logD("获取用户的昵称" + nicknameString);
						try {
							// The original login response is re-parsed from its string and passed
							// on; the profile response is used only for the two fields above.
							doComplete(new JSONObject(response.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
				}

			});
		}

		@Override
		public void onError(UiError e) {
			// A failed QQ login shows a toast. Cancel and this error leave the spinner for onStop
			// to dismiss.
			Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		/**
		 * Hook overridden by loginListener; the base version does nothing.
		 */
		protected void doComplete(JSONObject values) {

		}
	};

	/**
	 * Posts a QQ (type "1") or WeChat (type "2") openid to the third-party endpoint. State
	 * "success" with a code other than 405 or 400 means an account is already linked, so the
	 * profile is loaded and MainActivity opens. Code 405 or 400 opens MainActivity with bindPhone
	 * so a phone number can be linked. Any other state shows a failure toast.
	 */
	private void thiedLogin(final String loginType, final String openId) {
		mProgressHUD = ProgressHUD.show(Login.this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("https://app-server.example/app/user/third").buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("third login info.\n" + response);
							JSONObject respon = new JSONObject(response);
							String state = respon.optString("state");
							String code = respon.optString("code");
							if (state.equals("success")) {
								// Example: {"state":"success","code":"400","content":{"id":"17"}}
								// takes the else branch and passes id "17" to MainActivity for
								// binding.
								if (!"405".equals(code) && !"400".equals(code)) {
									LogUtil.logD("第三方登录成功，已经绑定主账户手机号");
									Constants.nickname = respon
											.optJSONObject("content").optString(
													"nickname");
									Constants.userid = respon.optJSONObject(
											"content").optString("id");
									Constants.userimage = respon.optJSONObject(
											"content").optString("image");
									Constants.mobile = respon.optJSONObject(
											"content").optString("mobile");
									Constants.utype = respon.optJSONObject(
											"content").optString("utype");
									Constants.stunumber = respon.optJSONObject(
											"content").optString("ucode"); // 学号
									Constants.star = respon.optJSONObject("content")
											.optInt("star"); // 星级
									collegeBusinissbean college = new collegeBusinissbean();
									college.setName(respon.optJSONObject(
											"content").optString("academyName"));
									college.setId(respon.optJSONObject("content")
											.optString("academy"));
									// 学院实体类
									Constants.college = college;
									Constants.avatar = respon.optJSONObject(
											"content").optString("avatar");
									// The tag list is cleared before refilling so tags from an
									// earlier login do not pile up. A missing teacherTags array
									// simply leaves the list empty.
									Constants.labelList.clear();
									JSONArray array = respon.optJSONObject(
											"content").optJSONArray(
											"teacherTags");
									for (int i = 0; array != null && i < array.length(); i++) {
										CommentLabelInfo info = new CommentLabelInfo();
										info.setLabelName(array.getJSONObject(i)
												.optString("tagName"));
										info.setNums(array.getJSONObject(i)
												.optInt("nums"));
										LogUtil.logD(info.getLabelName()
												+ info.getNums());
										Constants.labelList.add(info);
									}
									LogUtil.logD("Avatar头像地址---->>>"
											+ Constants.userimage);
									// Stores whatever the phone field holds, which for a
									// third-party login may be empty.
									Util.putString(PHONE, mPhoneEdt.getText()
											.toString(), Login.this);
									if ("0".equals(loginType)) {
										if (Util.getBoolean(
												"isRemeberPassword",
												Login.this)) {// 如果是记住密码
											Util.putString(PASSWD,
													mPasswdEdt.getText()
															.toString(),
													Login.this);
											Util.putBoolean(
													"isSelfLogin",
													true, Login.this);
										} else {// 如果不是记住密码
											Util.putString(PASSWD,
													"", Login.this);
										}
									}
									mProgressHUD.dismiss();
									startActivity(new Intent(Login.this,
											MainActivity.class));
									finish();
								} else {
									LogUtil.logD("第三方登录成功，去绑定主账户");
									mProgressHUD.dismiss();
									Intent it = new Intent(Login.this,
											MainActivity.class);
									it.putExtra("bindPhone", true);
									it.putExtra("loginType", loginType);
									it.putExtra("nickname", nicknameString);
									LogUtil.logD("第三方登录的昵称"+nicknameString);
									it.putExtra("headimgurl", headimgurl);
									it.putExtra("phoneOs", "android" + android.os.Build.VERSION.RELEASE);
									it.putExtra("appversion","android_"+ getVersionCode());
									it.putExtra("phoneType", android.os.Build.MODEL);
									// getJSONObject and getString throw if content or id is
									// absent, which lands in the catch block and its failure
									// toast.
									it.putExtra( "id",respon.getJSONObject("content").getString("id"));
									collegeBusinissbean college = new collegeBusinissbean();
									// The bind path resets the college to an empty bean instead of
									// reading one from the response.
									Constants.college = college;
									startActivity(it);
									finish();
								}
							} else {
								Toast.makeText(Login.this, "登录失败！",
										Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// The raw response is saved through ErrorLogUtil before the user sees
							// the generic failure toast.
							ErrorLogUtil.memoryErrorFile(response);

							Toast.makeText(Login.this, "登录失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("Login fail.\n" + error.getMessage());
						Toast.makeText(Login.this, "连接服务器失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mPhoneEdt.getText().toString());
				params.put("password", mPasswdEdt.getText().toString());
				params.put("loginType", loginType);
				params.put("appversion","android_" + getVersionCode());
				params.put("phoneOs", "android" + android.os.Build.VERSION.RELEASE);
				params.put("phoneType", android.os.Build.MODEL);
				if (openId != null) {
					params.put("openId", openId);
				}
				if (nicknameString != null) {
					params.put("nickname", nicknameString);
				}
				if (headimgurl != null) {
					params.put("avatar", headimgurl);
					LogUtil.logD("头像的图片名称路径"+headimgurl);
				}
				return params;
			}
		};
		// 请求超时
		strRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	/**
	 * 手机登录
	 * */
	public void login(final String loginType, final String openId) {
		// Phone login used by the login button and by auto-login, both with type "0" and a null
		// openId. On success it fills Constants exactly as thiedLogin's linked-account branch
		// does.
		mProgressHUD = ProgressHUD.show(Login.this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse(
				"https://app-server.example/app/user/login").buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("login info.\n" + response);
							JSONObject respon = new JSONObject(response);
							String state = respon.optString("state");
							if (state.equals("success")) {
								// 用户的昵称，id，头像,联系电话，用户类型
								Constants.nickname = respon
										.optJSONObject("content").optString(
												"nickname");
								Constants.userid = respon.optJSONObject(
										"content").optString("id");
								Constants.userimage = respon.optJSONObject(
										"content").optString("image");
								Constants.mobile = respon.optJSONObject(
										"content").optString("mobile");
								Constants.utype = respon.optJSONObject(
										"content").optString("utype");
								Constants.stunumber = respon.optJSONObject(
										"content").optString("ucode"); // 学号
								Constants.star = respon.optJSONObject("content")
										.optInt("star"); // 星级
								collegeBusinissbean college = new collegeBusinissbean();
								college.setName(respon.optJSONObject("content")
										.optString("academyName"));
								college.setId(respon.optJSONObject("content")
										.optString("academy"));
								// 学院实体类
								Constants.college = college;
								Constants.avatar = respon.optJSONObject(
										"content").optString("avatar");
								// 用户标签信息
								Constants.labelList.clear();
								JSONArray array = respon.optJSONObject(
										"content").optJSONArray("teacherTags");
								for (int i = 0; array != null && i < array.length(); i++) {
									CommentLabelInfo info = new CommentLabelInfo();
									info.setLabelName(array.getJSONObject(i)
											.optString("tagName"));
									info.setNums(array.getJSONObject(i)
											.optInt("nums"));
									LogUtil.logD(info.getLabelName()
											+ info.getNums());
									Constants.labelList.add(info);
								}
								LogUtil.logD("Avatar头像地址---->>>"
										+ Constants.userimage);
								// 将账号和密码存入首选项
								Util.putString(PHONE, mPhoneEdt.getText()
										.toString(), Login.this);
								
								// With remembering on, the password is saved and auto-login is
								// turned on. Otherwise "" is saved, so the next onResume shows an
								// empty password field and an unchecked icon.
								if ("0".equals(loginType)) {
									if (Util.getBoolean(
											"isRemeberPassword",
											Login.this)) {// 如果是记住密码
										Util.putString(PASSWD,
												mPasswdEdt.getText().toString(),
												Login.this);
										// 将自动登录状态置为自动登录
										Util.putBoolean("isSelfLogin",
												true, Login.this);
									} else {// 如果不是记住密码
										Util.putString(PASSWD, "",
												Login.this);
									}
								}

								mProgressHUD.dismiss();
								startActivity(new Intent(Login.this,
										MainActivity.class));
								finish();
							} else {
								ErrorLogUtil.memoryErrorFile(response);
								// Only code "404" gets the wrong-account-or-password message;
								// every other failure shows the generic one.
								if("404".equals(respon.optString("code"))){
									Toast.makeText(Login.this, "账户不存在或密码错误！",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(Login.this, "登录失败！",
											Toast.LENGTH_SHORT).show();
								}
								mProgressHUD.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(response);

							Toast.makeText(Login.this, "登录失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("Login fail.\n" + error.getMessage());
						Toast.makeText(Login.this, "连接服务器失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mPhoneEdt.getText().toString());
				params.put("password", mPasswdEdt.getText().toString());
				// 登录类型
				params.put("loginType", loginType);
				params.put("appversion", "android_" + getVersionCode());
				params.put("phoneOs", "android" + android.os.Build.VERSION.RELEASE);
				params.put("phoneType", android.os.Build.MODEL);
				if (openId != null) {
					params.put("openId", openId);
				}
				if (nicknameString != null) {
					params.put("nickname", nicknameString);
				}
				if (headimgurl != null) {
					params.put("avatar", headimgurl);
					LogUtil.logD("头像的图片名称路径" + headimgurl);
				}
				return params;
			}
		};
		// 请求超时
		strRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1.0f));
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * Returns 0 if the package lookup fails, in which case any server version of 1 or more counts
	 * as newer in checkUpdate.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void checkUpdate() {
		// This local spinner hides the field of the same name; the response callbacks capture it
		// and dismiss it.
		ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri
				.parse("http://app-server.example/version/check/update")
				.buildUpon();
		// Queries the update endpoint with apptype=2 and isteacherapp=2.
		uriBuild.appendQueryParameter("apptype", "2");
		uriBuild.appendQueryParameter("isteacherapp", "2");

		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mProgressHUD.dismiss();

				try {
					LogUtil.logD("login version info.\n" + response);
					JSONObject respon = new JSONObject(response);
					String state = respon.optString("state");

					// A non-success state or a parse error shows a toast and never reaches
					// Update(), so auto-login is skipped in those cases.
					if (!state.equals("success")) {
						ErrorLogUtil.memoryErrorFile(response);
						Toast.makeText(Login.this, "检查更新失败",
								Toast.LENGTH_SHORT).show();
					} else {
						VersionInfo versionInfo = new VersionInfo();
						versionInfo.setContent(respon.optJSONObject("content").optString("content"));
						versionInfo.setUrl(respon.optJSONObject("content").optString("download"));
						versionInfo.setVersionno(respon.optJSONObject("content").optString("versionno"));
						// optLong gives 0 when time is missing, but a missing createdon object
						// throws a NullPointerException here, which the catch turns into the
						// update-failed toast.
						String time = respon.optJSONObject("content").optJSONObject("createdon").optLong("time") + "";
						versionInfo.setDate(TimeUtils.millisecond2time(Long.parseLong(time), "yyyy-MM-dd HH:mm:ss"));
						// Integer.parseInt throws on "" if isforced or version is missing, which
						// also ends in the catch block.
						int isforced = Integer.parseInt(respon.optJSONObject("content").optString("isforced"));//是否强制更新
						int code = Integer.parseInt(respon.optJSONObject("content").optString("version"));
						LogUtil.logD("code : " + code + ",isforced : " + isforced);
						// Example: isforced "0" and version "12" with a local versionCode of 11
						// gives force = true and update = true.
						versionInfo.setForce(isforced == 0 ? true : false);
						versionInfo.setUpdate(code > getVersionCode() ? true: false);
						Constants.versionInfo = versionInfo;
						Update();
					}

				} catch (Exception e) {
					ErrorLogUtil.memoryErrorFile("数据解析出错"+e.toString()+" response = "+response);
					e.printStackTrace();

					Toast.makeText(Login.this, "检查更新失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("Login fail.\n" + error.getMessage());
						mProgressHUD.dismiss();

						Toast.makeText(Login.this, "连接服务器失败，请检查网络连接！",
								Toast.LENGTH_SHORT).show();

					}

				});
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * Either offers an upgrade or runs auto-login, never both. Auto-login happens only when no
	 * newer version is reported and isSelfLogin is set.
	 */
	private void Update() {
		if (Constants.versionInfo != null && Constants.versionInfo.isUpdate()) {
			LogUtil.logD("升级");
			View view = LayoutInflater.from(this).inflate(
					R.layout.upgrade_dialog, null);
			 Button CancelButton = (Button) view.findViewById(R.id.btn_upgrade);
			 Button upButton = (Button) view.findViewById(R.id.btn_cancel);
			 
			 // This button only closes the prompt and clears mDialog. It is hidden when the update
			 // is forced, so the prompt can then only proceed to the download.
			 CancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}					
				}
			});
			 
			 // isForce comes from checkUpdate, where an isforced value of 0 sets it.
			 if(Constants.versionInfo.isForce()) {
				 CancelButton.setVisibility(View.GONE);
			 }
			TextView msgTextView = (TextView) view.findViewById(R.id.tv_msg);
			msgTextView.setText(Constants.versionInfo.getContent());

			TextView tv_update_version = (TextView) view
					.findViewById(R.id.tv_update_version);
			tv_update_version.setText("v" + Constants.versionInfo.getVersionno());

			TextView tv_update_time = (TextView) view
					.findViewById(R.id.tv_update_time);
			tv_update_time.setText(Constants.versionInfo.getDate());

			upButton.requestFocus();
			upButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The prompt is closed first because showProcessDialog below reassigns mDialog
					// to the progress dialog.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}

					// 显示更新下载对话框
					View upView = LayoutInflater.from(Login.this).inflate(
							R.layout.upgrade_app_dialog, null);
					TextView rateView = (TextView) upView
							.findViewById(R.id.tv_rate);
					ProgressBar progressBar = (ProgressBar) upView
							.findViewById(R.id.pb_dialog);
					// 获得保存的文件名称，存入sd卡
					String downloadPath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/thumbup.apk";
					File destFile = new File(downloadPath);
					// If an old thumbup.apk cannot be deleted, a timestamped name such as
					// aqh_<millis>.apk is used instead, so the download never targets the
					// undeletable file.
					if (destFile.exists()) {
						if (!destFile.delete()) {
							downloadPath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/aqh_"
									+ System.currentTimeMillis() + ".apk";
						}
					}

					// This must run before downloadApp, because it creates the progress dialog
					// that mDialog passes to DownloadHelper.
					showProcessDialog(Login.this, upView);

					// The download address is a fixed prefix followed by the file path the server
					// returned in the download field.
					DownloadHelper
							.downloadApp(
									Login.this,
									"https://updates.example/iorder/"
											+ Constants.versionInfo.getUrl(),
									downloadPath, mDialog, progressBar,
									rateView);
				}
			});
			showProcessDialog(this, view);
		} else {
			LogUtil.logD("不需要升级");
			if (Util.getBoolean("isSelfLogin", this)) {// 当前为自动登录
				// 执行登录操作
				login("0", null);
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog with a custom layout and stores it in mDialog.
	 */
	public void showProcessDialog(Context mContext, View layout) {
		/**
		 * 屏蔽Home键和搜索键，返回键直接退出当前界面。
		 */
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Home and Search are consumed and do nothing. Back finishes the whole activity
				// instead of closing the dialog, and onStop then dismisses the dialog.
				boolean returnb = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					returnb = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					Login.this.finish();
					returnb = true;
					break;
				case KeyEvent.KEYCODE_SEARCH:
					returnb = true;
					break;
				}
				return returnb;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);

		// The attributes are read from the activity's window, so mContext must be an Activity or
		// this cast throws.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.x = 1;
		lp.y = 80;
		mDialog.onWindowAttributesChanged(lp);

		mDialog.show();
		// setContentView comes after show() because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		mDialog.setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes are forwarded to the QQ SDK, which delivers the result to
		// loginListener; all others go only to super.
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 定义广播接收器
	 * 
	 */
	private class wxLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The nickname and avatar from the broadcast are stored before thiedLogin so its
			// getParams sends them along with the WeChat openid as login type "2".
			nicknameString = intent.getStringExtra("nickname");
			headimgurl = intent.getStringExtra("avatar");
			thiedLogin("2", intent.getStringExtra("openid"));
		}
	}
}
