/*
 * Lets a signed-in user edit their profile (nickname, student number, college and avatar) and bind
 * or change a phone number, starting from the values held in Constants and writing them back only
 * after the server reports success. onCreate builds the views and requests the college list; that
 * response rebuilds the college picker and then may show a completion prompt. The 完成 button
 * validates the fields and posts them as a form, and on success it updates Constants and closes
 * the screen. The avatar runs from a chooser popup to the camera or gallery, then ClipActivity,
 * then compression and upload on a worker thread, and handler shows the result on the main thread.
 * Phone binding first requests a code, which saves a session cookie and starts the 60-second
 * codeHandler countdown, then sends the bind request with that cookie.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.CollegeChoiceView;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.javabean.CollegeListBean;
import com.ralrovex.thumbup.util.CircleImageView;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.GraphicsBitmapUtils;
import com.ralrovex.thumbup.util.JSONSessionRequest;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.UploadFile;
import com.ralrovex.thumbup.util.Util;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑个人资料
 *
 */
public class ResivePerson extends Activity implements OnClickListener,Callback{
	private static final String TAG = ResivePerson.class.getSimpleName();
	private EditText tvnickname;
    /**
     * Starts from the stored college and is replaced when the user picks a row in the college
     * list; onClick rejects a save while it is empty, and getParams sends it as academy.
     */
    private String collegeId = Constants.college.getId();
	/**
	 * Shared by the avatar chooser and the phone-binding popup; each init method replaces it, so
	 * it always refers to the popup created most recently, which is what bindNewPhone dismisses on
	 * success.
	 */
	private PopupWindow popupWindow;
	private PopupWindow dialog;
	private LinearLayout nickname,mobile,stunum;
	private TextView phoneNum;
	private RelativeLayout headimage,password;
	/**
	 * Request code for ClipActivity; onActivityResult reads the cropped image's path from its
	 * result.
	 */
	public static final int IMAGE_COMPLETE=4;//剪切图片

	/**
	 * 请求识别码
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;//拍照
	/**
	 * Request codes 1 and 2 tell onActivityResult whether the image came from the camera or the
	 * gallery, which changes how the file path is found.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;//从相册中选择
	/**
	 * Set again to a timestamped .png name each time the camera is opened, so onActivityResult
	 * rebuilds the same file path that the camera wrote to.
	 */
	private String photoSaveName;//照片名
	private String photoSavePath;//保存路径 
	private String path;
	private EditText tv_person_stuNum;
	/**
	 * Captured in onClick before CommitDatainfo runs, then read by getParams when Volley builds
	 * the form body.
	 */
	private String Stunickname,StuNum;
	/**
	 * One-shot flag: the first time the nickname field gains focus its prefilled text is cleared;
	 * later focus changes keep what was typed.
	 */
	private boolean firstFocus = true;
	private CircleImageView avatarImg;
	private InputMethodManager inputMethodManager;
	/**
	 * Created while the activity is constructed on the main thread, so messages from the upload
	 * thread are handled on the UI thread through this activity's handleMessage.
	 */
	final Handler handler = new Handler(this);
	String uploadUrl = "http://thumbup-api.example/app/user/image";
	/**
	 * Passed with the image bytes to UploadFile.defaultUploadMethod for each avatar upload.
	 */
	String filename="images";//要保存的图片
	private LinearLayout layout_choice_college;//College Choice 
	private PopupWindow collegePopupWindow;
	private ImageView iv_choice_college;
	private List<CollegeListBean> list;
	private TextView tv_college;
	/**
	 * Tracks whether the college popup is showing; set when it is shown and cleared by its dismiss
	 * listener, so a tap on the row toggles it.
	 */
	private boolean popupWindow_state_college = false; 
	private EditText mobile_edit,auth_edit,psw_edit;
	private TextView get_authcode,tv_mobile_update;
	/**
	 * Seconds left in the resend countdown; codeHandler lowers it and sets it back to 60 when it
	 * runs out.
	 */
	private int count=60;//验证码时间
	/**
	 * 拍照临时存放路径
	 */
	File tempFile=new File(Environment.getExternalStorageDirectory(), getPhotoFileName());;
	/**
	 * phone holds the number that passed Util.isPhone when a code was requested and is what gets
	 * saved on a successful bind; psw is filled only for a first bind.
	 */
	private String phone,psw;
	/**
	 * Session cookie returned with the verification code; bindNewPhone sends it back so the server
	 * can link the bind request to that code.
	 */
	private String cookie;
	
	/**
	 * 获取验证码
	 */
	final Handler codeHandler = new Handler() {
		// Each what==1 message is one tick of about a second. requestCode shows "(60)" and posts
		// the first tick; ticks show 59 down to 1, and the 60th tick brings count to 0, which
		// re-enables the button, so the button is locked for about a minute.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				count--;
				if (count > 0) {
					codeHandler.sendMessageDelayed(codeHandler.obtainMessage(1), 1000);
					get_authcode.setText("获取验证码(" + count + ")");
				} else {
					// Restored to 60 here so the next successful code request starts a full
					// countdown again.
					count = 60;
					get_authcode.setEnabled(true);
					get_authcode.setTextColor(getResources().getColor(
							R.color.request_code));
					get_authcode.setText("获取验证码");
				}
			}
		}
	};
	/**
	 * Runs on the main thread for messages sent by setPicToView's upload thread: what 0 means the
	 * upload succeeded and -1 (the default branch) means it failed, and both carry the compressed
	 * bitmap, so the new image is shown either way. Returning false lets the Handler go on to its
	 * own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			avatarImg.setImageBitmap((Bitmap) msg.obj);
			Log.e(TAG, msg.obj + "");
			Toast.makeText(this, "头像上传成功", 3).show();
			break;
		case 1:
			avatarImg.setImageBitmap((Bitmap) msg.obj);
			break;
		default:
			avatarImg.setImageBitmap((Bitmap) msg.obj);
			Toast.makeText(this, "获得图片，但是头像上传失败", 3).show();
			break;
		}
		return false;
	}
	
	/**
	 * Reloads the network avatar every time the activity becomes visible, including on return from
	 * the camera, the gallery or the password screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initDataAvatarImg();
	}

	/**
	 * initView has to run before any server callback, because the college response handler and
	 * isCheck use views that it looks up. initCollegePopupWindow runs here while list is still
	 * null, giving an empty picker until getCollegeData's response builds it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resive);
		initTitle();
		getCollegeData();
		initView();
		initCollegePopupWindow();
		//头像更换时存储路径
		File file=new File(Environment.getExternalStorageDirectory(), "ThumbupForMe/cache");
		// Creates the cache directory on external storage that the camera writes new avatar photos
		// into.
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory()+"/ThumbupForMe/cache/";
		photoSaveName = System.currentTimeMillis()+".jpg";
		
	}
	/**
	 * Shows a full-screen prompt, closed by its OK button, only when the launching intent has
	 * isCheck equal to 1. Every outcome of getCollegeData (success, parse failure or network
	 * error) calls it, so the prompt appears only once that request has finished.
	 */
	private void isCheck() {
		boolean check=getIntent().getIntExtra("isCheck", 0)==1?true:false;
		if (check) {
		   dialog=new PopupWindow(this);
		   View view=View.inflate(this, R.layout.prefect_userinfo, null);
		   Button btn_ok=(Button) view.findViewById(R.id.btn_ok);
		   btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		  });
		dialog=new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.showAtLocation(view, Gravity.CENTER,0,0);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (collegePopupWindow!=null&&collegePopupWindow.isShowing()) {
			collegePopupWindow.dismiss();
		}else {
			super.onBackPressed();
		}
	}
	
   /**
    * Uses the server's stored student image when Constants.userimage is non-empty, otherwise
    * Constants.avatar. The tx_yuan drawable is shown while loading and on failure, and the shared
    * ImageLoader from VolleyUtil fetches the image.
    */
   private void initDataAvatarImg(){
	    String imageUrl;
		if (!Constants.userimage.isEmpty()) {
			imageUrl = "http://thumbup-api.example/home/upload/student/" + Constants.userimage;

		} else {
			imageUrl = Constants.avatar;
		}
		/* 设置网络头像 */
		avatarImg.setDefaultImageResId(R.drawable.tx_yuan);
		avatarImg.setErrorImageResId(R.drawable.tx_yuan);
		avatarImg.setImageUrl(imageUrl,
				VolleyUtil.getInstance(this).getImageLoader());
   }
	/**
	 * 临时存放图片名
	 * @return
	 */
	private String getPhotoFileName() {  
        // The quoted 'IMG' is a literal, so the name is IMG_ followed by eight date digits, an
        // underscore and six time digits, then ".jpg".
        Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
        Log.e(TAG, "dateFormat.format(date)---------->"+dateFormat.format(date)+".jpg");
        return dateFormat.format(date)+".jpg";  
    } 
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		// Fills each field from Constants and sends clicks on all editable rows to this activity's
		// onClick, which switches on the view id.
		avatarImg = (CircleImageView) findViewById(R.id.image_update_image);
		avatarImg.setOnClickListener(this);

		tvnickname=(EditText) findViewById(R.id.tv_person_nickname);
		tvnickname.setText(Constants.nickname);
		tvnickname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvnickname.setFocusable(true);
				tvnickname.setFocusableInTouchMode(true);
				tvnickname.requestFocus();
				tvnickname.requestFocusFromTouch();
			}
		});
		// Clears the prefilled nickname the first time the field gains focus so the user types a
		// new one; firstFocus stops it from clearing again.
		tvnickname.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && firstFocus) {
					firstFocus = false;
					tvnickname.setText("");
				}
			}
		});
		tvnickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only shows a toast once the text reaches 8 characters or more; the text itself
				// is left as typed.
				if(s.toString().length()>=8){
					Toast.makeText(ResivePerson.this, "昵称只能输入8位", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.logD(s.toString());	
			}
		});
		layout_choice_college = (LinearLayout) findViewById(R.id.layout_choice_college);
		iv_choice_college = (ImageView) findViewById(R.id.iv_choice_college);
		tv_college = (TextView) findViewById(R.id.tv_college);
		// The college label keeps its layout text unless a stored college name exists.
		if (!TextUtils.isEmpty(Constants.college.getName())) {
			tv_college.setText(Constants.college.getName());
		}
		tv_person_stuNum = (EditText)findViewById(R.id.tv_person_stuNum);
		tv_person_stuNum.setText(Constants.stunumber);
		
		headimage=(RelativeLayout) findViewById(R.id.layout_headimage);
		nickname=(LinearLayout) findViewById(R.id.layout_nickname);
		stunum=(LinearLayout) findViewById(R.id.layout_stunum);
		mobile = (LinearLayout) findViewById(R.id.layout_mobile);
		phoneNum = (TextView) findViewById(R.id.tv_person_mobile);
		phoneNum.setText(Constants.mobile);
		password=(RelativeLayout) findViewById(R.id.layout_password);
		
		headimage.setOnClickListener(this);
		nickname.setOnClickListener(this);
		stunum.setOnClickListener(this);
		mobile.setOnClickListener(this);
		password.setOnClickListener(this);
		layout_choice_college.setOnClickListener(this);
		
		tv_mobile_update = (TextView) findViewById(R.id.tv_mobile_update);
		// A user whose utype is not "0" and who has no bound mobile gets a disabled password row
		// and the action label 绑定 (bind) instead of change; bindNewPhone reverses this after a
		// successful first bind.
		if (!"0".equals(Constants.utype)&&TextUtils.isEmpty(Constants.mobile)) {
			password.setBackgroundResource(R.drawable.item_edit_bg);
			password.setClickable(false);
			tv_mobile_update.setText("绑定");
		}
	}
 
	/**
	 * 标题名称栏
	 */
	private void initTitle(){
		// The 完成 (done) text on the right triggers the save path in onClick; the back arrow only
		// finishes without saving.
		TextView textView=(TextView) findViewById(R.id.title_tv);
		TextView rightTextView=(TextView) findViewById(R.id.right_tv);
		textView.setText("编辑资料");
		rightTextView.setText("完成");
		rightTextView.setOnClickListener(ResivePerson.this);
		
		ImageView backImageView=(ImageView) findViewById(R.id.title_back_img);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				finish();
				
			}
		});
	}

	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_tv:
			// Save path: nickname must be non-empty after trimming, the student number is checked
			// only when one is entered, and a college id is required before CommitDatainfo posts
			// the form.
			Stunickname=tvnickname.getText().toString().trim();
			if (Stunickname.equals("")||Stunickname==null) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			StuNum=tv_person_stuNum.getText().toString();
			if (StuNum.length()>0) {
				// matches() must cover the whole string, so a number passes when it fits one
				// alternative: 8 digits ("12345678"), 2 letters and 7 digits ("ab1234567"), any 5
				// word characters ("ab_12"), or 1 letter and 7 digits ("a1234567"). "1234567" fits
				// none and is rejected.
				if (!StuNum.matches("^\\d{8}|[a-zA-Z]{2}\\d{7}|\\w{5}|[[a-z][A-Z]]\\d{7}")) {
					Toast.makeText(this, "学号输入错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(collegeId)) {
				Toast.makeText(this, "请选择学院", Toast.LENGTH_SHORT).show();
				return;
			}
			CommitDatainfo();
			Log.e(TAG, "Stunickname-->"+Stunickname+"\r\nStuNum---->>"+StuNum);
			
			break;
		case R.id.layout_choice_college:
			// Hides the keyboard before the picker appears over the screen.
			inputMethodManager = (InputMethodManager) headimage.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(headimage.getWindowToken(), 0);
			// Shows the picker centred, dims the window to half opacity and flips the arrow icon;
			// the popup's dismiss listener undoes all three, whichever way it is closed.
			if (!popupWindow_state_college) {
				collegePopupWindow.showAtLocation(layout_choice_college, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
				popupWindow_state_college = true;
				iv_choice_college.setImageResource(R.drawable.sshen);
			} else {
				collegePopupWindow.dismiss();
			}
			break;
		case R.id.layout_headimage:
			inputMethodManager = (InputMethodManager) headimage.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(headimage.getWindowToken(), 0);
			initPopupWindow();
			break;
		// Tapping the avatar image opens the same chooser as the avatar row, without hiding the
		// keyboard.
		case R.id.image_update_image:
			initPopupWindow();
			break;
		case R.id.layout_mobile:
			// Hides the keyboard using the nickname field's window token, then opens the
			// phone-binding popup.
			inputMethodManager = (InputMethodManager) mobile.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(tvnickname.getWindowToken(), 0);
			initmobile_popupwindows();
			break;
		case R.id.layout_password:
			startActivity(new Intent(this,UpdatePsw.class));
			break;
		case R.id.get_authcode_tv:  
			// The validated number is kept in phone so a later successful bind can store it; on an
			// invalid number focus goes back to the input and no request is sent.
			phone = mobile_edit.getText().toString().trim();
			if (!Util.isPhone(phone)) {
				Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
				mobile_edit.requestFocus();
				return;
			}
			requestCode();
			break;
		case R.id.binding:
			// A code is always required. The password is asked for only on a first bind (utype not
			// "0" and no stored mobile), where it must be 6 to 20 word characters, for example
			// "abc123" passes while "abc12" or "abc 123" fails.
			if (TextUtils.isEmpty(auth_edit.getText().toString())) {
				Toast.makeText(this, "验证码不能为空 ！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!"0".equals(Constants.utype)&&TextUtils.isEmpty(Constants.mobile)) {
				psw = psw_edit.getText().toString().trim();
				if (TextUtils.isEmpty(psw)) {
					Toast.makeText(this, "请设置6-20位数字，字母组合密码！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!psw.matches("^\\w{6,20}")) {
					Toast.makeText(this, "密码为6-20位字母、数字组合", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			bindNewPhone();
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * 弹出框背景设置
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
	    // Used to dim the screen behind the college picker with 0.5 and to restore it with 1.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
    /**
     * 新绑定手机
     */
	public void bindNewPhone(){
		// 在加载框显示数据之前显示 Progress Dialog
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false,
				null);
		// Every value goes in the query string: code, mobile, user id, and password only when psw
		// is non-empty.
		Builder uriBuild = Uri.parse("https://thumbup-api.example/app/user/mobile").buildUpon();
		uriBuild.appendQueryParameter("code", auth_edit.getText().toString());
		uriBuild.appendQueryParameter("mobile", mobile_edit.getText()
				.toString().trim());
		uriBuild.appendQueryParameter("id", Constants.userid);
		if (!TextUtils.isEmpty(psw)) {
			uriBuild.appendQueryParameter("password", psw);
		}
		// 不记录查询参数（含验证码和密码）
		LogUtil.logD("url:" + uriBuild.build().buildUpon().clearQuery().toString());

		// The URL is logged with its query removed, so the code and password never reach the log.
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject respon) {
						try {
							LogUtil.logD("response info.\n" + respon.toString());
							if (respon.optString("state").equals("success")) {
								Toast.makeText(ResivePerson.this, "绑定成功！", Toast.LENGTH_SHORT).show();
								// Checked before Constants.mobile is updated below; afterwards the
								// mobile would no longer be empty and the first-bind unlock of the
								// password row would never run.
								if (!"0".equals(Constants.utype)&&TextUtils.isEmpty(Constants.mobile)) {
									password.setBackgroundResource(R.drawable.item_bg);
									password.setClickable(true);
									tv_mobile_update.setText("更换");
								}
								// Stores the number validated in onClick, not a fresh read of the
								// input, and shows it on the profile.
								Constants.mobile = phone;
								phoneNum.setText(phone);
								// Closes the binding popup, which is the most recent use of the
								// shared popupWindow field.
								popupWindow.dismiss();
							} else {
								ErrorLogUtil.memoryErrorFile(respon.toString());
								Toast.makeText(ResivePerson.this, "验证码错误！", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(respon.toString());
							Toast.makeText(ResivePerson.this, "验证码错误！", Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(ResivePerson.this, "验证码错误！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		// Attaches the cookie returned by requestCode; when no code was requested, or the response
		// had no Cookie (optString gives ""), the request goes without one.
		if (cookie != null && cookie.length() > 0) {
			jsonRequest.setSendCookie(cookie);
		}
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}
	/**
	 * Asks the server to text a code to the entered number. The response sets cookie for
	 * bindNewPhone, and on success the button is locked and the countdown starts.
	 */
	private void requestCode(){
		
		// 在加载框显示数据之前显示 Progress Dialog
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "正在获取验证码...", true,
				false, null);
		Builder uriBuild = Uri.parse("http://thumbup-api.example/app/user/sendcode").buildUpon();
		uriBuild.appendQueryParameter("mobile", mobile_edit.getText().toString());

		LogUtil.logD("url:" + uriBuild.toString());

		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject respon) {
						try {
							LogUtil.logD("code info.\n" + respon.toString());
							// optString returns "" for a missing key, so a response without a
							// Cookie leaves cookie empty rather than null.
							String state = respon.optString("state");
							String code = respon.optString("code");
							cookie = respon.optString("Cookie");
							if (state.equals("success")) {
								Toast.makeText(ResivePerson.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
								// Disabling the button stops a second countdown from starting
								// while one is running; codeHandler re-enables it when count
								// reaches zero.
								get_authcode.setEnabled(false);
								get_authcode.setTextColor(getResources().getColor(
										R.color.gray));
								get_authcode.setText("获取验证码" + "(" + count + ")");
								codeHandler.sendMessageDelayed(codeHandler.obtainMessage(1), 1000);
							} else {
								ErrorLogUtil.memoryErrorFile(respon.toString());
								// Server codes on failure: 403 means the number is already
								// registered, 404 means the account does not exist, anything else
								// gives a generic failure toast.
								if (code.equals("403")) {
									Toast.makeText(ResivePerson.this, "手机号码已注册！", Toast.LENGTH_SHORT).show();
								} else if (code.equals("404")){
									Toast.makeText(ResivePerson.this, "帐号不存在", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ResivePerson.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(respon.toString());
							Toast.makeText(ResivePerson.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("code fail.\n" + error.getMessage());
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						Toast.makeText(ResivePerson.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});

		// A 20-second timeout with one retry means at most two attempts; with the default
		// multiplier of 1 the second attempt waits 40 seconds.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}
	
	/**
	 * Posts the profile as form fields built in getParams when the request is sent, so the values
	 * come from Stunickname, StuNum and collegeId as they stand at that moment.
	 */
	private void CommitDatainfo()
    {
        // 在加载框显示数据之前显示 Progress Dialog
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
                false, null);

        Builder uriBuild = Uri.parse("http://thumbup-api.example/app/user/update").buildUpon();
        LogUtil.logD("url:" + uriBuild.toString());
        StringRequest strRequest = new StringRequest(Method.POST,
                uriBuild.toString(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                    	
                        try
                        {
                            LogUtil.logD("postofficerese info.\n" + response);
                            JSONObject respon = new JSONObject(response);
                            // Branches are checked in order: code 405 shows the server's own
                            // message; otherwise a state other than success is a failure;
                            // otherwise code 200 applies the saved profile.
                            if (respon.optString("code").equals("405"))
                            {
                                Toast.makeText(ResivePerson.this, respon.optString("content") , Toast.LENGTH_SHORT).show();
                                mProgressHUD.dismiss();
                            }else if (!respon.optString("state").equals("success"))
                            {
                                ErrorLogUtil.memoryErrorFile(response);
                                Toast.makeText(ResivePerson.this, "上传失败", Toast.LENGTH_SHORT).show();
                                mProgressHUD.dismiss();
                            }else if (respon.optString("code").equals("200")) {
                                Toast.makeText(ResivePerson.this, "保存成功", Toast.LENGTH_SHORT).show();
                                JSONObject user=respon.optJSONObject("content");
                                Constants.nickname=user.optString("nickname");
                                tvnickname.setText(Constants.nickname);
                                //添加学院上传功能
        						Constants.college.setName(tv_college.getText().toString());
        						tvnickname.setText(Constants.nickname);
        						Constants.college.setId(user.optString("academy"));
        						Constants.stunumber=user.optString("ucode");
        						tv_person_stuNum.setText(Constants.stunumber);
        						mProgressHUD.dismiss();
        						// Closes the screen only after a save the server confirmed; every
        						// failure branch leaves it open so the user can correct and retry.
        						ResivePerson.this.finish();
							}
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            ErrorLogUtil.memoryErrorFile(response);
                            Toast.makeText(ResivePerson.this, "提交数据失败！", Toast.LENGTH_SHORT).show();
                            mProgressHUD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	ErrorLogUtil.memoryErrorFile(error.getMessage());
                        LogUtil.logD("postofficerese fail.\n" + error.getMessage());
                        Toast.makeText(ResivePerson.this, "提交数据失败！", Toast.LENGTH_SHORT).show();
                        mProgressHUD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Uses collegeId when set, otherwise the stored college id, so an academy value is
                // always present in the form.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Constants.userid);
                params.put("nickname", Stunickname);
                params.put("ucode", StuNum);
                if (!TextUtils.isEmpty(collegeId)) {
                	params.put("academy", collegeId);
				}else {
					params.put("academy", Constants.college.getId());
				}

                return params;
            }
        };
        Log.e(TAG, "Stunickname-->"+Stunickname+"\r\nStuNum---->>"+StuNum);
        VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
    }	

	
	
	/**
	 * 选择头像方式
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each result by request code: camera and gallery both send the chosen file to
		// ClipActivity, and the cropped result from ClipActivity is compressed and uploaded.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case PHOTO_REQUEST_TAKEPHOTO: {
			//从照相中获取
				if (resultCode != RESULT_OK) {
					break;
				}
				// Rebuilds the exact file the camera was told to write, because photoSaveName was
				// fixed when the camera was opened; a cancelled capture skips the crop.
				path = photoSavePath + photoSaveName;        
				Uri.fromFile(new File(path));
				Intent intent = new Intent(ResivePerson.this, ClipActivity.class);
				intent.putExtra("path", path);
				ResivePerson.this.startActivityForResult(intent,IMAGE_COMPLETE);
			break;
		}
		case PHOTO_REQUEST_GALLERY:
			//从相册中获取
			if (data != null){
				Uri uri = data.getData();
				if(uri!=null){
				// Resolves the gallery content URI to a file path by reading the MediaStore DATA
				// column of the first row, because ClipActivity receives a path rather than a URI.
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				path=actualimagecursor.getString(actual_image_column_index);
				Intent intent = new Intent(ResivePerson.this, ClipActivity.class);
				intent.putExtra("path", path);
				ResivePerson.this.startActivityForResult(intent,IMAGE_COMPLETE);
				}else{
					return;
				}
			}
			break;
		case IMAGE_COMPLETE:
			if (data != null) {
				 // ClipActivity sends back the path of the cropped file, which setPicToView
				 // decodes, compresses and uploads.
				 String temppath = data.getStringExtra("path");
				 Log.e(TAG, temppath);
				 Log.e(TAG, "asdasdasdasd"+getLoacalBitmap(temppath));
					setPicToView(temppath);//拿到全路径名	

			}
			break;
		default: 
			break;
	} 
	super.onActivityResult(requestCode, resultCode, data);
	}
	  /**
	   * Reads a file path into a bitmap; the stream is closed by try-with-resources, and a missing
	   * or unreadable file returns null.
	   */
	  public static Bitmap getLoacalBitmap(String url) {  
		  Bitmap bitmap=null;
	       try (FileInputStream in = new FileInputStream(url)) {
	                bitmap = BitmapFactory.decodeStream(in);
	                // 把流转化为Bitmap图片         

	       } catch (IOException e) {  
	           e.printStackTrace();  
	           return null;  
	        } 
			return bitmap;  
	    } 

	/**
	 * 压缩图片并上传
	 * @param temp 图片路径
	 */
	private void setPicToView(String temp) {
		// Decoding and compressing happen on the calling UI thread; only the upload is moved to a
		// background thread, since network I/O is not allowed on the main thread.
		final Bitmap photo = GraphicsBitmapUtils.compressImage(GraphicsBitmapUtils
				.comp(getLoacalBitmap(temp)));//压缩图片
		new Thread() {
			public void run() {
				byte[] photodata = GraphicsBitmapUtils
						.Bitmap2Bytes(photo);
				UploadFile uploadFile = new UploadFile(
						uploadUrl);
				Log.e(TAG, "-----userid---------->"+Constants.userid);
				Log.e(TAG, "------->>>>>" + photodata.length);
				boolean isUploadSuccess = false;
				try {
					isUploadSuccess = uploadFile.defaultUploadMethod(photodata,filename);//上传图片到服务器
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "isUploadSuccess--->"+isUploadSuccess);
				Log.e(TAG, "filename--->"+filename.toString());
				// Posts what 0 or -1 together with the bitmap to handler, so the UI update and
				// toast happen on the main thread.
				if (isUploadSuccess) {
					handler.obtainMessage(0, photo).sendToTarget();
				} else {
					handler.obtainMessage(-1, photo).sendToTarget();
				}
			};
		}.start();

	}
	 // 设置popupWindow要显示的界面的参数
		private void SetPopupWindowLayout(View view, PopupWindow popupWindow) {
			// The background is a partly transparent black (alpha 0xb0 of 0xff). Together with
			// focusable and outside-touchable it lets the popup close on the back key or a tap
			// outside it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			popupWindow.setContentView(view);

			// 设置popupWindow的布局
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);

			popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);// 添加弹出、弹入的动画
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
		    popupWindow.setOutsideTouchable(true);
		}
		/**
		 * College choice dialog
		 */
		private void initCollegePopupWindow() {
			// Builds the college picker from whatever list holds right now; it is called once at
			// start with no data and again when getCollegeData finishes.
			View view = View.inflate(this, R.layout.popup_choice_college_person,
					null);
			ListView ll_college_person = (ListView) view
					.findViewById(R.id.ll_college_person);
			ll_college_person.setDivider(null);
			ll_college_person.setAdapter(new collegeAdapter());
			// Updates the label and closes the picker first, then records the chosen id that
			// onClick and getParams read.
			ll_college_person.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
				 tv_college.setText(list.get(position).getCollegeName());
				 collegePopupWindow.dismiss();
				 collegeId = list.get(position).getCollegeId();
				}
			});
			// Full width, with a fixed height taken from the college_popupwindow_height dimension.
			collegePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(
							R.dimen.college_popupwindow_height));
			collegePopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
			collegePopupWindow.setOutsideTouchable(true);
			collegePopupWindow.setFocusable(true);
			// Runs on every close (item pick, outside tap, back key or the toggle) and restores
			// full opacity, the state flag and the down-arrow icon.
			collegePopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
					popupWindow_state_college = false;
					iv_choice_college.setImageResource(R.drawable.xial);
				}
			});
		}
		private void initPopupWindow() {
			// A new chooser popup is built on each call, and its buttons open the camera, open the
			// gallery or cancel.
			popupWindow = new PopupWindow(this);

			// 获取自定义布局文件的视图
			View view = LayoutInflater.from(this).inflate(R.layout.popup_layout, null);

			Button takePhoto = (Button) view.findViewById(R.id.take_photo);
			Button Album_photo = (Button) view.findViewById(R.id.Album_photo);
			Button cancel = (Button) view.findViewById(R.id.cancel);

			takePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// A fresh timestamped name for each capture, so onActivityResult finds the new
					// photo instead of an older one.
					photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
					
					//下面这句指定调用相机拍照后的照片存储的路径
					openCameraIntent.putExtra("orientation", 0);
					// EXTRA_OUTPUT makes the camera write the full image to this file instead of
					// returning a thumbnail in the result intent.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent,PHOTO_REQUEST_TAKEPHOTO);
				}
			});

			/*
			 * 点击图片库的消息时，触发此事件
			 */
			Album_photo .setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					//调用相册
					Intent intent=new Intent(Intent.ACTION_PICK,null);
					// Picks from the external image store, and the result arrives under
					// PHOTO_REQUEST_GALLERY.
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");			       
					
					startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
				}
			});

			/*
			 * 点击返回按钮时，触发此事件
			 */
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();// 返回按钮
				}
			});
			SetPopupWindowLayout(view,popupWindow);
			// 实现点击布局之外时，弹出窗口消失的功能
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Child buttons take their own taps first, so this listener sees touches on
					// the dimmed area. A release above the top of pop_layout closes the popup; for
					// example, with the panel's top at 900 px a tap at y=400 closes it and one at
					// y=1000 does not.
					int height = view.findViewById(R.id.pop_layout).getTop(); // 得到id为pop_layout的这一块的顶部距离

					int y = (int) event.getY(); // 得到点击时，触屏时Y轴的距离
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) { // 如果触屏时Y轴的距离小于顶部距离，弹出窗口消失。
							popupWindow.dismiss();
						}
					}
					// Consumes every touch so nothing passes through to the activity underneath.
					return true;
				}
			});
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
		/**
		 * bind_mobile初始化
		 */
		public void initmobile_popupwindows(){
			// Builds a new binding popup each time and rebinds mobile_edit, auth_edit, psw_edit
			// and get_authcode to its views, which onClick, requestCode and bindNewPhone then
			// read.
			popupWindow = new PopupWindow(this);

			// 获取自定义布局文件的视图
			View view = LayoutInflater.from(this).inflate(R.layout.mobile_popup_layout, null);
			mobile_edit = (EditText) view.findViewById(R.id.bind_mobile_edit);
			auth_edit = (EditText) view.findViewById(R.id.auth_code_edit);
			psw_edit = (EditText) view.findViewById(R.id.bind_password_edit);
			// The password input and its divider appear only on a first bind, matching the
			// password check in onClick.
			if (!"0".equals(Constants.utype)&&TextUtils.isEmpty(Constants.mobile)) {
				psw_edit.setVisibility(View.VISIBLE);
				view.findViewById(R.id.line_first_bind).setVisibility(View.VISIBLE);
			}else {
				psw_edit.setVisibility(View.GONE);
				view.findViewById(R.id.line_first_bind).setVisibility(View.GONE);
			}
			get_authcode = (TextView) view.findViewById(R.id.get_authcode_tv);		
			get_authcode.setOnClickListener(this);
			Button binding_mobile=(Button) view.findViewById(R.id.binding);
			binding_mobile.setOnClickListener(this);
			SetPopupWindowLayout(view,popupWindow);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			
			// Cleared so a number validated in an earlier popup is not reused by this bind.
			phone = null;
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
		
	    /**
	     * Loads the college list into list, then rebuilds the picker and runs isCheck whether the
	     * request succeeded, failed to parse or failed on the network.
	     */
	    private void getCollegeData()
	    {
	        // 在加载框显示数据之前显示 Progress Dialog
			final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
	                false, null);

	        Builder uriBuild = Uri.parse("http://thumbup-api.example/app/academy/list").buildUpon();
	        LogUtil.logD("url------------->:" + uriBuild.toString());
	        StringRequest strRequest = new StringRequest(Method.GET,
	                uriBuild.toString(),
	                new Response.Listener<String>()
	                {
	                    @Override
	                    public void onResponse(String response)
	                    {
	                    	
	                        try
	                        {
	                            LogUtil.logD("initdetail info.\n" + response);
	                            JSONObject respon = new JSONObject(response);
	                            if (!respon.optString("state").equals("success"))
	                            {
	                                ErrorLogUtil.memoryErrorFile(response);
	                                Toast.makeText(ResivePerson.this, "获取数据出错！", Toast.LENGTH_SHORT).show();
	                            } else
	                            {
	                                // If content is missing, optJSONArray returns null and
	                                // array.length() throws, so the catch block shows the failure
	                                // toast.
	                                JSONArray array = respon.optJSONArray("content");
	                                 list = new ArrayList<CollegeListBean>();
	                                for (int i = 0; i < array.length(); i++)
	                                {
	                                    JSONObject obj = array.getJSONObject(i);
	                                    CollegeListBean info = new CollegeListBean();
	                                    info.setCollegeId(obj.optString("id"));
	                                    info.setCollegeName(obj.optString("name"));
	                                    list.add(info);
	                                }
	                            }
	                            mProgressHUD.dismiss();
	                            isCheck();
	                        } catch (Exception e)
	                        {
	                            e.printStackTrace();
	                            ErrorLogUtil.memoryErrorFile(response);
	                            Toast.makeText(ResivePerson.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
	                            mProgressHUD.dismiss();
	                            isCheck();
	                        }
	                        // Rebuilding the picker gives a new list view and adapter that read
	                        // the freshly loaded list.
	                        initCollegePopupWindow();
	                    }
	                },
	                new Response.ErrorListener()
	                {
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                    	ErrorLogUtil.memoryErrorFile(error.getMessage());
	                        LogUtil.logD("initdetail fail.\n" + error.getMessage());
	                        Toast.makeText(ResivePerson.this, "连接服务器失败，请检查您的 网络连接！", Toast.LENGTH_SHORT).show();
	                        initCollegePopupWindow();
	                        mProgressHUD.dismiss();
	                        isCheck();
	                    }
	                });
	        VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	    }	

		/**
		 * Row views read the shared list directly, and getCount gives 0 while list is still null.
		 */
		private class collegeAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return list != null ? list.size() : 0;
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
			public View getView(int position, View v, ViewGroup parent) {
				CollegeChoiceView view;
				if (v == null) {
					view = new CollegeChoiceView(ResivePerson.this);
				} else {
					view = (CollegeChoiceView) v;
				}
				view.setText(list.get(position).getCollegeName());
				// Rows are matched to the current selection by name, so the row whose name equals
				// the label text is drawn as selected.
				if (tv_college.getText().toString()
						.equals(list.get(position).getCollegeName())) {
					view.setState(true);
				} else {
					view.setState(false);
				}
				return view;
			}
		}
		@Override
		protected void onDestroy() {
			// Dismisses any popup still showing before the window goes away, so no popup window is
			// left behind.
			if (collegePopupWindow != null && collegePopupWindow.isShowing()) {
				collegePopupWindow.dismiss();
				collegePopupWindow = null;
			}
			if (popupWindow != null&& popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow=null;
			}
			// Drops any pending countdown tick so codeHandler does not change views after the
			// activity is destroyed.
			codeHandler.removeMessages(1);
			super.onDestroy();
		}
		
}
