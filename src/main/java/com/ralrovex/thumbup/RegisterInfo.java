/*
 * Collects a password and, when registering, a nickname, an optional student number and a college,
 * then submits them with the phone number the caller passed in. When the "forget_passwd" extra is
 * true the same screen resets a password instead, hiding the profile inputs and skipping their
 * checks. On creation a Volley GET fills list, which backs a popup chooser whose row clicks set
 * collegeId. The register button runs the click listener's checks in order and calls register()
 * only if all pass; register() POSTs to the register or update endpoint and closes the screen on
 * success.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.customview.CollegeChoiceView;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.javabean.CollegeListBean;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写注册信息
 * 
 */
public class RegisterInfo extends Activity implements View.OnClickListener{

	/**
	 * 密码与重复密码
	 */
	private EditText mPasswdEdt,mRepeatPasswdEdt;
	/**
	 * 昵称
	 */
	private EditText mNameEdt;
	/**
	 * 学号
	 */
	private EditText mStuNumEdt;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * True in password-reset mode; read once in onCreate and used to pick the title, the hidden
	 * fields, the checks, the endpoint and the parameters.
	 */
	private boolean forgetPasswd;
	/**
	 * 注册
	 */
	private TextView mRegisterTv;
    private ImageView iv_choice_college;
    private LinearLayout layout_choice_college;
    private TextView tv_college;
	//初始化学院信息
    private List<CollegeListBean> list;
	
    /**
	 * 获取学院信息
	 */
	private void getCollegeData(){
		// Dismissed in the success, parse-failure and network-error paths.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		Uri.Builder uriBuild = Uri.parse("http://thumbup-api.example/app/academy/list").buildUpon();
		LogUtil.logD("url------------->:"+uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,uriBuild.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("initdetail info.\n" + response);
							JSONObject respon = new JSONObject(response);
							// A reply whose "state" is not "success" leaves list as it was, so
							// after a first failed load the chooser has no rows.
							if (!respon.optString("state").equals("success")) {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(RegisterInfo.this,
										"获取数据出错！", Toast.LENGTH_SHORT).show();
							} else {
								// If "content" is missing, optJSONArray returns null,
								// array.length() throws, and the catch below handles it.
								JSONArray array = respon.optJSONArray("content");
							    // A new list replaces any earlier one; each element's "id" and
							    // "name" become a CollegeListBean, with optString giving empty
							    // strings for missing keys.
							    list = new ArrayList<CollegeListBean>();
								for(int i = 0;i < array.length();i++){
									JSONObject obj = array.getJSONObject(i);
									CollegeListBean info = new CollegeListBean();
									info.setCollegeId(obj.optString("id"));
									info.setCollegeName(obj.optString("name"));
									list.add(info);
								}
							}
							mProgressHUD.dismiss();
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(RegisterInfo.this, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
						// Rebuilding the popup gives it a new adapter over the list just filled;
						// this runs whether or not parsing succeeded.
						initCollegePopupWindow();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("initdetail fail.\n" + error.getMessage());
						Toast.makeText(RegisterInfo.this, "连接服务器失败，请检查您的 网络连接！",
								Toast.LENGTH_SHORT).show();
						// Rebuilt on failure too, so the chooser still opens, with no rows while
						// list is null.
						initCollegePopupWindow();
						mProgressHUD.dismiss();
					}
				});
		// Sent asynchronously; the listeners run later on the main thread, after onCreate has
		// already built a first, empty popup.
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
    
	/**
	 * Handles the back arrow and the register button; the college row goes to the activity's own
	 * onClick instead.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_back_img:
				finish();
				break;

			/**
			 * 填写注册信息界面
			 */
			case R.id.register_tv: {
				// Checks run top to bottom, and each failure shows a toast and breaks out of the
				// switch, so only the first problem is reported and register() runs only when
				// every check passes.
				String passwd = mPasswdEdt.getText().toString();
				String repeatPasswd = mRepeatPasswdEdt.getText().toString();
				String name = mNameEdt.getText().toString();
				String stuNum = mStuNumEdt.getText().toString();
				
				if(passwd==null||passwd.length()==0){
					Toast.makeText(RegisterInfo.this, "请填写密码", Toast.LENGTH_SHORT).show();
					mPasswdEdt.requestFocus();
					break;
				}
				// In reset mode the nickname and student number fields are hidden, so their checks
				// are skipped.
				if(!forgetPasswd){
					//昵称不能为空，为空弹窗提示
					if(name==null||name.length()==0){
						Toast.makeText(RegisterInfo.this, "请填写昵称", Toast.LENGTH_SHORT).show();
						mNameEdt.requestFocus();
						break;
					}
					//学号可以为空，输入错误提示
					if(stuNum.length()>0){
						/*
						 * 学号规定八位纯数字或前两位为英文字母后7位为数字或5位英文字母、数字、下划线的组合
						 */
						 if(!stuNum.matches("^\\d{8}|[a-zA-Z]{2}\\d{7}|\\w{5}|[[a-z][A-Z]]\\d{7}")){
							 // Reached when a non-empty student number fits none of the
							 // alternatives; matches() needs the whole input to fit one, e.g.
							 // "12345678" is eight digits, "ab1234567" is two letters plus seven
							 // digits, "a_b12" is five word characters, while "1234567" fits none.
							 Toast.makeText(RegisterInfo.this, "学号输入错误", Toast.LENGTH_SHORT).show();
							 mStuNumEdt.requestFocus();
							 break;
						 }
					}
				}
					
				//两次密码不一致，弹窗提示
				if(repeatPasswd==null||!passwd.equals(repeatPasswd)){
					// A null or different repeat entry is rejected before the format check, so a
					// mismatch is reported even when the password itself is malformed.
					Toast.makeText(RegisterInfo.this, "两次填写密码不一致!", Toast.LENGTH_SHORT).show();
					mPasswdEdt.requestFocus();
					break;
				}
				 /*
				 * 密码规定6-20位数字，字母，下划线或组合
				 */
				if(!passwd.matches("^\\w{6,20}")){
					// matches() requires the whole password to be 6 to 20 letters, digits or
					// underscores, e.g. "abc_123" passes, while "abc12" (five characters) and "abc
					// 1234" (a space) fail.
					Toast.makeText(RegisterInfo.this, "密码为6-20位字母、数字组合", Toast.LENGTH_SHORT).show();
					 break;
				}
				// collegeId stays null until a popup row is picked, and TextUtils.isEmpty treats
				// null as empty; reset mode needs no college.
				if(!forgetPasswd&&TextUtils.isEmpty(collegeId)){
					Toast.makeText(RegisterInfo.this, "请选择学院", Toast.LENGTH_SHORT).show();
					break;
				}
				// 提交注册信息
				register();
				break;
			}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		
		// Both extras are read before initView(), which relies on forgetPasswd to set the title
		// and hide fields.
		phone = getIntent().getStringExtra("phone");
		forgetPasswd = getIntent().getBooleanExtra("forget_passwd", false);
		initView();
		getCollegeData();
		// Built now so the chooser opens before the college list arrives; the request's listeners
		// build it again once a reply comes.
		initCollegePopupWindow();
	}


	/**
	 * 初始化标题，添加返回按钮
	 */
	private void initTitle(){
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		if (forgetPasswd) {
			titleTv.setText("重设密码");
		} else {
			titleTv.setText("注册");
		}
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(listener);
	}
	
	private void initView() {
		initTitle();
		mPasswdEdt = (EditText) findViewById(R.id.passwd_edt);
		mRepeatPasswdEdt = (EditText) findViewById(R.id.repeat_passwd_edt);
		mNameEdt = (EditText) findViewById(R.id.name_edt);
		mStuNumEdt = (EditText) findViewById(R.id.stuNum_edt);
		iv_choice_college = (ImageView) findViewById(R.id.iv_choice_college);
		tv_college = (TextView) findViewById(R.id.tv_college);
		layout_choice_college = (LinearLayout) findViewById(R.id.layout_choice_college);
		layout_choice_college.setOnClickListener(this);
		// Reset mode leaves only the two password fields by hiding the profile inputs, the college
		// row and its divider line.
		if (forgetPasswd) {
			mNameEdt.setVisibility(View.GONE);
			mStuNumEdt.setVisibility(View.GONE);
			layout_choice_college.setVisibility(View.GONE);
			findViewById(R.id.login_line_college).setVisibility(View.GONE);
		}
		mRegisterTv = (TextView) findViewById(R.id.register_tv);
		mRegisterTv.setOnClickListener(listener);
	}

	/**
	 * 用户注册或重设密码
	 */
	public void register() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		Uri.Builder uriBuild  = null ;
		// Both endpoints receive mobile and password; only registration adds the profile fields.
		if (forgetPasswd) {
			uriBuild = Uri.parse("https://thumbup-api.example/app/user/updateByMobile").buildUpon();
		} else {
			uriBuild = Uri.parse("https://thumbup-api.example/app/user/register").buildUpon();
		}
		LogUtil.logD("url:" + uriBuild.toString());

		StringRequest strRequest = new StringRequest(Request.Method.POST,uriBuild.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("next info.\n" + response);
							JSONObject json = new JSONObject(response);
							// On "success" the activity finishes and returns to the screen that
							// started it; any other state or an unparsable body keeps the user
							// here with the values still entered.
							if (!json.optString("state").equals("success")) {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(RegisterInfo.this,
										"提交数据失败1！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RegisterInfo.this, "提交数据成功，请先登陆！",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(RegisterInfo.this, "提交数据失败2！",
									Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(RegisterInfo.this, "提交数据失败3！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}) {
			// Volley calls this when it builds the form body, so the field values are read at send
			// time.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				params.put("password", mPasswdEdt.getText().toString());
				if(!forgetPasswd){
					params.put("nickname", mNameEdt.getText().toString());
					if(mStuNumEdt.getText().toString()!= null)
					params.put("ucode", mStuNumEdt.getText().toString());
					// When reached from the register button, collegeId has already been checked
					// non-empty.
					params.put("academy", collegeId);
				}
				return params;
			};
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	
	/**
	 * Id of the chosen college, set only by a popup row click and sent as "academy".
	 */
	private String collegeId;
	/*
	 * 学校学院选择
	 */
	private boolean popupWindow_state_college=false;
	/**
	 * Replaced on each initCollegePopupWindow() call, so onClick shows or dismisses the latest
	 * instance.
	 */
	private PopupWindow collegePopupWindow;
	private void initCollegePopupWindow() {
		// A row click copies the college name into tv_college and its id into collegeId, then
		// dismisses, which fires the dismiss listener below.
		View view = View.inflate(this, R.layout.popup_choice_college_person, null);
		ListView ll_college_person = (ListView) view.findViewById(R.id.ll_college_person);
		ll_college_person.setDivider(null);
		ll_college_person.setAdapter(new collegeAdapter());
		ll_college_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tv_college.setText(list.get(position).getCollegeName());;
				collegeId = list.get(position).getCollegeId();
				collegePopupWindow.dismiss();
			}
		});
		collegePopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(
						R.dimen.college_popupwindow_height));
		collegePopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		// Outside touches and focus let a tap elsewhere or the back key close the popup, and each
		// of these closes goes through onDismiss.
		collegePopupWindow.setOutsideTouchable(true);
		collegePopupWindow.setFocusable(true);
		collegePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes what onClick did on show: full alpha, the open flag cleared and the
				// down-arrow icon back.
				backgroundAlpha(1f);
				popupWindow_state_college=false;
				iv_choice_college.setImageResource(R.drawable.xial);
			}
		});
	}
	
	/**
	 * Sets the alpha of the whole activity window; 0.5f while the popup shows dims the form behind
	 * it, and 1f restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择学院
		case R.id.layout_choice_college:// 显示学院PopupWindow
			// popupWindow_state_college records whether the popup is open, so a second tap on the
			// row closes it.
			if (!popupWindow_state_college) {
				collegePopupWindow.showAtLocation(layout_choice_college, Gravity.CENTER,
						0, 0);
				backgroundAlpha(0.5f);
				popupWindow_state_college=true;
				iv_choice_college.setImageResource(R.drawable.sshen);
			} else {
				collegePopupWindow.dismiss();
			}
			break;
		
		default:
			break;
		}
	}
	
	//学院数据适配器
	private class collegeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// list is null until the first successful fetch, giving an empty chooser.
			return (list!=null) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is passed, and marks a row selected when its name
			// equals tv_college's text, so the last choice is highlighted when the popup reopens.
			CollegeChoiceView view = null;
			if (convertView == null) {
				view = new CollegeChoiceView(RegisterInfo.this);
			} else {
				view = (CollegeChoiceView) convertView;
			}
			view.setText(list.get(position).getCollegeName());

			if (tv_college.getText().toString().equals(list.get(position).getCollegeName())) {
				view.setState(true);
			} else {
				view.setState(false);
			}
			
			return view;
		}
	}

}
