/*
 * Shows one bookable business item and lets the user join its queue. onCreate runs initTitle, then
 * initdetail, which only sends a GET for the item named by the intent's "ID" extra, then initList
 * and initpopupwindow. Volley delivers the reply later on the main thread. A success reply adds a
 * description row to officeData, copies the teacher's details into static Constants fields and
 * calls initview to bind and fill the views. The reserve button then posts to the queue endpoint
 * with those Constants values and the typed message, and a "200" reply opens the full-screen
 * confirmation popup.
 */
package com.ralrovex.thumbup.college;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.office.LeaveWords;
import com.ralrovex.thumbup.office.OfficeDetailList;
import com.ralrovex.thumbup.office.OfficeReAdapte;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollegeDetail extends Activity {

	private ProgressHUD mProgressHUD;
	private LinearLayout layoutleave;
	private Button reseButton,cancelButton,sureButton;
	private ImageView imaghead, star1, star2, star3, star4, star5, imagestatus;
	private ListView mlistView;
	/**
	 * Queue count from the detail reply's content.count. When the teacher status is "1", zero
	 * shows the reserve button and any other value shows the cancel button.
	 */
	private int count;
	private OfficeReAdapte adapter;
	private TextView textname, textneed, textwindow, textmobile;
	private EditText editText;
	private Intent intent;
	/**
	 * Rows backing the list adapter. Each success reply appends one row holding the business
	 * description, so the list grows rather than being replaced.
	 */
	private List<OfficeDetailList> officeData = new ArrayList<OfficeDetailList>();
	private PopupWindow popupWindow;
	/**
	 * Inflated popup content, also passed as the parent view to showAtLocation when the popup
	 * opens.
	 */
	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because every later init step looks up views in this layout.
		setContentView(R.layout.activity_office_detail2);
		initTitle();
		// Returns as soon as the request is queued, so the view fields that initview assigns stay
		// null until a success reply arrives.
		initdetail();
		initList();
		// The popup is built here, before any reply can be handled, because Volley posts its
		// callbacks to the main thread and they cannot run until onCreate returns.
		initpopupwindow();
	}
	
	/**
	 * 初始化弹出窗口
	 */
	private void initpopupwindow() {
		// The confirm button's listener uses editText, reseButton and cancelButton. It can only be
		// pressed after a successful queue request, by which point initview has bound those views.
		view=getLayoutInflater().inflate(R.layout.office_popup, null);
		sureButton=(Button) view.findViewById(R.id.btn_office_puopup);
		sureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the message and swaps to the cancel button, the same state initview shows
				// when the queue count is nonzero.
				popupWindow.dismiss();
				editText.setText("");
				reseButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
			
			}
		});
		// MATCH_PARENT in both directions makes the popup cover the whole window.
		popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 // Alpha 0xb0 is 176 of 255, so the full-screen popup dims the screen with roughly 69%
		 // opaque black.
	        //设置弹出窗体的背景
	        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
	/**
	 * 点击预约
	 */
	private void initbutton() {
		// Registered from initview right after reseButton is bound, so reserving only becomes
		// possible once the detail has loaded.
		reseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postofficerese();
			}
		});
	}
	/**
	 * 提交预约请求
	 */
	private void postofficerese() {
		// This local HUD hides the field of the same name, and both the response and error
		// listeners dismiss it.
		final ProgressHUD	mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		// 创建URL
		Uri.Builder uriBuild = Uri
				.parse("http://service.example/app/queue/add")
				.buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Method.POST,
				uriBuild.toString(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("postofficerese info.\n" + response);
							JSONObject respon = new JSONObject(response);
							// optString also turns a numeric code into text, so 200 and "200" both
							// match. Codes other than 200, 403 and 405 only dismiss the HUD.
							if (respon.optString("code").equals("200")) {
								// getHeight returns the MATCH_PARENT value of -1 here, so the y
								// offset works out to 0 - (-1) = 1.
								popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0
					                    - popupWindow.getHeight());
								
							}	else if (respon.optString("code").equals("403")) {
								Toast.makeText(CollegeDetail.this, respon.optString("content"), Toast.LENGTH_SHORT).show();
							}	else if (respon.optString("code").equals("405")) {
								Toast.makeText(CollegeDetail.this, "当前老师不在岗", Toast.LENGTH_SHORT).show();
							}							
						} catch (Exception e) {
							// Reached when the reply is not valid JSON. The raw text is saved for
							// diagnosis.
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(CollegeDetail.this, "提交数据失败！", Toast.LENGTH_SHORT).show();
						}
						// Placed after the try/catch so the HUD closes on both the parsed and the
						// failed path.
						mProgressHUD.dismiss();
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("postofficerese fail.\n" + error.getMessage());
						Toast.makeText(CollegeDetail.this, "连接服务器失败，请检查网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}

				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it builds the POST body, so the Constants values and the
				// message are read at send time, not when the request object is created.
				Map<String, String> params = new HashMap<String, String>();
				params.put("businessid", Constants.id);
				params.put("createdby", Constants.userid);
				params.put("handledby", Constants.teacherid);
				params.put("handledwindow", Constants.windows);
				// The same type value "3" is sent in the detail query and passed to LeaveWords.
				params.put("type", "3");
				params.put("content", editText.getText().toString());
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	/**
	 * 初始话列表
	 */
	private void initList() {
		mlistView = (ListView) findViewById(R.id.lv_office_detail_need1);
		adapter=new OfficeReAdapte(officeData,this);
		mlistView.setAdapter(adapter);
	}

	
	
	/**
	 * 加载业务详情
	 */
	private void initdetail() {
		mProgressHUD=ProgressHUD.show(this, "", true, false, null);
		intent = getIntent();
		String strid = intent.getStringExtra("ID");
		// 创建URL
		Uri.Builder uriBuild = Uri
				.parse("http://service.example/app/business/selectById")
				.buildUpon();
		// strid comes straight from the "ID" extra that the launching screen put on the intent.
		uriBuild.appendQueryParameter("id", strid);
		uriBuild.appendQueryParameter("createdby", Constants.userid);
		uriBuild.appendQueryParameter("type", "3");
		LogUtil.logD("url------------->:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(
				Request.Method.GET, uriBuild.toString(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("initdetail info.\n" + response);
							JSONObject respon = new JSONObject(response);
							// This endpoint signals success with "state", while the queue endpoint
							// uses "code".
							if (respon.optString("state").equals("success")) {
								
								OfficeDetailList detailList=new OfficeDetailList();
								// If content or business is missing, optJSONObject returns null
								// and the chained call throws a NullPointerException. The catch
								// below handles it with the failure toast.
								detailList.setDescription(respon.optJSONObject("content").optJSONObject("business").optString("description"));
								LogUtil.logD("description"+respon.optJSONObject("content").optJSONObject("business").optString("description"));
								officeData.add(detailList);
								
								JSONObject content = respon
										.optJSONObject("content");
								count=content.optInt("count");
								JSONObject business = content
										.optJSONObject("business");
								// These static fields carry the reply into initview and into
								// postofficerese's parameters, and each success reply overwrites
								// them.
								Constants.teachername = business
										.optString("teachername");
								Constants.teacherstar = business
										.optString("teacherstar");
								Constants.teacherstatus = business
										.optString("teacherstatus");
								Constants.tel = business.optString("tel");
								Constants.windows = business
										.optString("windows");
								Constants.teacheravatar = business.optString("teacheravatar");
								Constants.id=business.optString("id");
								Constants.teacherid=business.optString("teacherid");
								initview();
							}
							else {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(CollegeDetail.this, "获取数据出错！",
										Toast.LENGTH_SHORT).show();
							}
							// Runs on both the success and the error-state path, but only the
							// success path adds a row.
							adapter.notifyDataSetChanged();
							mProgressHUD.dismiss();	
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(CollegeDetail.this, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("initdetail fail.\n" + error.getMessage());
						Toast.makeText(CollegeDetail.this, "连接服务器失败，请检查您的 网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * Called from each success reply. It binds the views and fills them from the Constants fields
	 * set just before.
	 */
	private void initview() {
		layoutleave = (LinearLayout) findViewById(R.id.office_layout);
		reseButton = (Button) findViewById(R.id.btn_office_detail_rese);
		// Only needs reseButton, which is already bound at this point.
		initbutton();
		cancelButton = (Button) findViewById(R.id.btn_office_detail_unrese);

		imaghead = (ImageView) findViewById(R.id.image_office_detail);
		star1 = (ImageView) findViewById(R.id.image_office_detail_star1);
		star2 = (ImageView) findViewById(R.id.image_office_detail_star2);
		star3 = (ImageView) findViewById(R.id.image_office_detail_star3);
		star4 = (ImageView) findViewById(R.id.image_office_detail_star4);
		star5 = (ImageView) findViewById(R.id.image_office_detail_star5);

		// Looks up the same id as initList, so it returns the ListView the adapter is already
		// attached to.
		mlistView = (ListView) findViewById(R.id.lv_office_detail_need1);
		editText = (EditText) findViewById(R.id.edt_office_detail_message);
		editText.clearFocus();
		imagestatus = (ImageView) findViewById(R.id.image_office_detail_status);
		textmobile = (TextView) findViewById(R.id.tv_office_detail_mobile);
		layoutleave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CollegeDetail.this,
						LeaveWords.class);
				// Passes the same type code "3" so the message screen matches this category.
				intent.putExtra("type", "3");
				startActivity(intent);

			}
		});
		textwindow = (TextView) findViewById(R.id.tv_office_detail_window);
		textneed = (TextView) findViewById(R.id.tv_office_detail_need);
		textname = (TextView) findViewById(R.id.tv_office_detail_teacher);

		textwindow.setText("办公地点：" + Constants.windows);
		textname.setText("负责老师：" + Constants.teachername);
		textmobile.setText("咨询热线：" + Constants.tel);
		textmobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // ACTION_CALL starts the call directly with the stored number instead of opening
                // the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + Constants.tel.toString()));
                startActivity(intent);

			}
		});
		textneed.setText("所需资料：");

		// BitmapUtils loads the avatar into imaghead in the background, building the URL from the
		// stored file name.
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.display(imaghead,
				"http://service.example/upload/teacher/"
						+ Constants.teacheravatar);

		// Values "1" to "5" fill that many leading stars with xing_1 and the rest with xing_2. For
		// example, "3" gives stars 1 to 3 xing_1 and stars 4 to 5 xing_2. "0" or any other value
		// keeps the layout's images.
		if (!Constants.teacherstar.equals("0")) {
			if (Constants.teacherstar.equals("1")) {
				star1.setImageResource(R.drawable.xing_1);
				star2.setImageResource(R.drawable.xing_2);
				star3.setImageResource(R.drawable.xing_2);
				star4.setImageResource(R.drawable.xing_2);
				star5.setImageResource(R.drawable.xing_2);
			} else if (Constants.teacherstar.equals("2")) {
				star1.setImageResource(R.drawable.xing_1);
				star2.setImageResource(R.drawable.xing_1);
				star3.setImageResource(R.drawable.xing_2);
				star4.setImageResource(R.drawable.xing_2);
				star5.setImageResource(R.drawable.xing_2);
			} else if (Constants.teacherstar.equals("3")) {
				star1.setImageResource(R.drawable.xing_1);
				star2.setImageResource(R.drawable.xing_1);
				star3.setImageResource(R.drawable.xing_1);
				star4.setImageResource(R.drawable.xing_2);
				star5.setImageResource(R.drawable.xing_2);
			} else if (Constants.teacherstar.equals("4")) {
				star1.setImageResource(R.drawable.xing_1);
				star2.setImageResource(R.drawable.xing_1);
				star3.setImageResource(R.drawable.xing_1);
				star4.setImageResource(R.drawable.xing_1);
				star5.setImageResource(R.drawable.xing_2);
			} else if (Constants.teacherstar.equals("5")) {
				star1.setImageResource(R.drawable.xing_1);
				star2.setImageResource(R.drawable.xing_1);
				star3.setImageResource(R.drawable.xing_1);
				star4.setImageResource(R.drawable.xing_1);
				star5.setImageResource(R.drawable.xing_1);
			}
		}

		// Status "1" shows zaig, and the buttons then follow count. Statuses "2", "3" and "4" show
		// lig with only the cancel button. Any other status leaves the layout's image and button
		// visibility.
		if (Constants.teacherstatus.equals("1")) {
			imagestatus.setImageResource(R.drawable.zaig);
			reseButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			if(count==0){
				LogUtil.logD("count:"+count);
				cancelButton.setVisibility(View.GONE);
				reseButton.setVisibility(View.VISIBLE);
			}
			else {
				reseButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				
			}
		} else if (Constants.teacherstatus.equals("3")) {
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		} else if (Constants.teacherstatus.equals("4")) {
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		} else if (Constants.teacherstatus.equals("2")) {
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		}
	}

	/** 标题 */
	private void initTitle() {
		// Sets the title text and makes the back image close this screen.
		TextView titletxt = (TextView) findViewById(R.id.title_tv);
		titletxt.setText("学院预约");
		ImageView imageView = (ImageView) findViewById(R.id.title_back_img);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
