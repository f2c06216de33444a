/*
 * Lets the signed-in user change their password. The complete button validates three fields
 * locally, and when they pass it posts the old and new passwords with the user's id and nickname
 * from Constants. The reply's state and code decide the outcome: success closes the screen, code
 * 404 reports a wrong old password, and anything else reports a generic failure.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePsw extends Activity implements View.OnClickListener{
	private Button complete_btn;
	/**
	 * Set in onClick and read later by getParams when Volley builds the request body.
	 */
	private String oldPassword,newPassword,newAgainPassword;
	private EditText et_old_password,et_new_password,et_agin_new_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepsw_layout);
		initView();
		initTitle();
	}
	private void initView() {
		complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		// This must come after setOnClickListener, because setting a listener makes a view
		// clickable again; the button stays disabled until a field is typed in.
		complete_btn.setClickable(false);
		
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		EditTextChange(et_old_password);
		
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		EditTextChange(et_new_password);
		
		et_agin_new_password = (EditText) findViewById(R.id.et_agin_new_password);
		EditTextChange(et_agin_new_password);
	}
	
	/**
	 * Each watcher looks only at its own field, so the button follows whichever field changed
	 * last. For example, typing in one field enables it while the other two are still empty, which
	 * is why onClick rechecks all three.
	 */
	private void EditTextChange(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length()>0){
					complete_btn.setBackgroundResource(R.drawable.login_bg);
					complete_btn.setClickable(true);
					complete_btn.setTextColor(Color.WHITE);
				}else{
					complete_btn.setBackgroundResource(R.drawable.item_edit_bg);
					complete_btn.setClickable(false);	
					complete_btn.setTextColor(getResources().getColor(R.color.update_psd_complete));

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.complete_btn:
			oldPassword = et_old_password.getText().toString().trim();
			newPassword = et_new_password.getText().toString().trim();
			newAgainPassword = et_agin_new_password.getText().toString().trim();
			// Checks run in order and stop at the first failure, which shows a toast and breaks
			// without sending anything.
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(this, "请设置6-20位组合密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (TextUtils.isEmpty(newAgainPassword)) {
				Toast.makeText(this, "再次输入6-20位组合密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (!newPassword.matches("^\\w{6,20}")) {
				Toast.makeText(this, "密码为6-20位字母、数字组合", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (!newPassword.equals(newAgainPassword)) {
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			updatePasswodr();
			break;
		default :
			break;
		}
	}
	private void updatePasswodr() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("https://favor.university.example/app/user/update").buildUpon();

		StringRequest strRequest = new StringRequest(Method.POST, uriBuild.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				LogUtil.logD("update result.\n" + response);
                try {
                	JSONObject respon = new JSONObject(response);
					String state = respon.optString("state");
					String code = respon.optString("code");
					// Success needs both state "success" and code "200". Code "404" is treated as
					// a wrong old password whatever the state is.
					if(state.equals("success") && code.equals("200")){
						Toast.makeText(UpdatePsw.this,"密码修改成功",Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
						finish();
					}else if(code.equals("404")){
						Toast.makeText(UpdatePsw.this,"原密码错误！",Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}else{
						ErrorLogUtil.memoryErrorFile(response);
						Toast.makeText(UpdatePsw.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				} catch (JSONException e) {
					ErrorLogUtil.memoryErrorFile(response);
					mProgressHUD.dismiss();
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("Login fail.\n" + error.getMessage());
				ErrorLogUtil.memoryErrorFile(error.getMessage());
				Toast.makeText(UpdatePsw.this, "修改失败，未能连接服务器！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("newpassword", newPassword);
				params.put("nickname", Constants.nickname);
				params.put("id", Constants.userid);
				params.put("password", oldPassword);
				return params;
			};

		};
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	/**
	 * Sets the screen title and lets the back icon close the activity without saving.
	 */
	private void initTitle() {
		((TextView)findViewById(R.id.title_tv)).setText("修改密码");
		ImageView imageView = (ImageView)findViewById(R.id.title_back_img);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
