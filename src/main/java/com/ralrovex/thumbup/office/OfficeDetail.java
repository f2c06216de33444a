/*
 * Shows one office business's details and lets the user join its queue. onCreate builds the title
 * bar, the list adapter and a hidden confirmation popup, and initdetail fetches the business named
 * by the "ID" intent extra. On success the reply's fields are copied into the static Constants,
 * one description row is added to the list, and initview binds the views. The reserve button is
 * wired only inside initview, so postofficerese can run only after a successful load has filled
 * Constants.id, teacherid and windows, which it posts. A "200" reply shows the popup, whose button
 * hides it, clears the message box and swaps the reserve button for the cancel button.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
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

public class OfficeDetail extends Activity{
	private ProgressHUD mProgressHUD;
	private Intent intent;
	private TextView textname,textwindow,textneed,textmobile;
	private ImageView imagestatus,imaghead;
	private ImageView star1,star2,star3,star4,star5;
	private ListView mlistView;
	private List<OfficeDetailList> officeData = new ArrayList<>();
	private OfficeReAdapte adapter;
	private LinearLayout layoutleave;
	private Button reseButton,cancelButton;
	/**
	 * Queue count from the detail reply's content.count. When the teacher status is "1", zero
	 * shows the reserve button and any other value shows the cancel button.
	 */
	private int count;
	private EditText editText;
	private PopupWindow popupWindow;
	private Button sureButton;
	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_detail2);
		initTitle();
		initdetail();
		initList();
		initpopupwindow();
	}

	/**
	 * Builds the full-screen popup once; it stays hidden until a "200" reply to postofficerese
	 * shows it. Its button puts the page in the reserved state: popup closed, message cleared,
	 * reserve hidden, cancel shown. The listener reads editText, reseButton and cancelButton,
	 * which only initview sets; the popup can only appear after that, so they are set by the time
	 * it runs.
	 */
	private void initpopupwindow() {
		view = getLayoutInflater().inflate(
				R.layout.office_popup, null);
		sureButton = (Button) view.findViewById(R.id.btn_office_puopup);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				editText.setText("");
				reseButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Gives the full-screen popup a semi-transparent black backdrop behind its content.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
	/**
	 * Attaches the click listener to the reserve button only; initview calls this once reseButton
	 * has been found.
	 */
	private void initbutton() {
		reseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postofficerese();

			}
		});

	}
	/**
	 * Posts a queue entry for the loaded business, with the form fields supplied by getParams. The
	 * reply is checked in order: code "200" shows the popup, code "403" toasts the server's
	 * content text, and state "defeat" or state "405" toasts a fixed message. Any other reply
	 * changes nothing on screen but still dismisses the dialog.
	 */
	private void postofficerese(){
		// This dialog is local and separate from the field that initdetail uses, so each request
		// dismisses only its own dialog.
		final ProgressHUD mProgressHUD = ProgressHUD.show(OfficeDetail.this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://office.campus.example/app/queue/add").buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.POST, uriBuild.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("postofficerese info.\n" + response);
							JSONObject respon = new JSONObject(response);
							if (respon.optString("code").equals("200")) {
								popupWindow.showAtLocation(view,
										Gravity.BOTTOM, 0,
										0 - popupWindow.getHeight());

							}
							else if (respon.optString("code").equals("403")){
								Toast.makeText(OfficeDetail.this, respon.optString("content"), Toast.LENGTH_SHORT).show();
							}
							else if(respon.optString("state").equals("defeat")||respon.optString("state").equals("405")){
								Toast.makeText(OfficeDetail.this, "当前老师不在岗", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(response);
							Toast.makeText(OfficeDetail.this, "提交数据失败！", Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("postofficerese fail.\n" + error.getMessage());
				ErrorLogUtil.memoryErrorFile(error.getMessage());
				Toast.makeText(OfficeDetail.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();

			}
		}

		) {
			@Override
			protected Map<String, String> getParams() throws
					AuthFailureError {

				Map<String, String> params = new HashMap<>();
				// These Constants are written by initdetail's success branch before the reserve
				// button gets its listener, so they describe the business shown on this screen.
				params.put("businessid", Constants.id);
				params.put("createdby",Constants.userid);
				params.put("handledby", Constants.teacherid);
				params.put("handledwindow",Constants.windows);
				params.put("type","2");
				params.put("content", editText.getText().toString());

				return params;
			}

		};


		VolleyUtil.getInstance(OfficeDetail.this).
				addToRequestQueue(strRequest);
	}
	/**
	 * Attaches the adapter to the still-empty officeData; initdetail adds to that list later and
	 * then notifies the adapter.
	 */
	private void initList() {
		mlistView =(ListView)findViewById(R.id.lv_office_detail_need1);

		adapter=new OfficeReAdapte(officeData,OfficeDetail.this);
		mlistView.setAdapter(adapter);


	}

	/**
	 * Loads the business named by the "ID" extra and sends the user id as createdby. On state
	 * "success" it adds one row holding the business description, copies the business fields into
	 * Constants and content.count into count, then calls initview. Any other state saves the reply
	 * to the error file and toasts. A reply with no content or business object throws inside the
	 * try and ends in the catch branch.
	 */
	private void initdetail(){
		mProgressHUD = ProgressHUD.show(OfficeDetail.this, "", true, false, null);
		intent = getIntent();
		String strid = intent.getStringExtra("ID");
		Uri.Builder uriBuild=Uri.parse("http://office.campus.example/app/business/selectById").buildUpon();
		uriBuild.appendQueryParameter("id", strid);
		uriBuild.appendQueryParameter("createdby", Constants.userid);
		LogUtil.logD("url------------->:"+uriBuild.toString());
		StringRequest strRequest=new StringRequest(Request.Method.GET, uriBuild.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("initdetail info.\n"+response);
							JSONObject respon=new JSONObject(response);
							if( respon.optString("state").equals("success")){

								OfficeDetailList detailList  = new OfficeDetailList();
								detailList.setDescription(respon.optJSONObject("content").optJSONObject("business").optString("description"));
								LogUtil.logD("description"+respon.optJSONObject("content").optJSONObject("business").optString("description"));

								officeData.add(detailList);


								JSONObject content  = respon.optJSONObject("content") ;
								count = content.optInt("count");
								JSONObject business  = content.optJSONObject("business")  ;
								Constants.teachername =business.optString("teachername");
								Constants.teacherstar =business.optString("teacherstar") ;

								Constants.teacherstatus =business.optString("teacherstatus") ;
								Constants.tel = business.optString("tel");
								Constants.windows =business.optString("windows") ;
								Constants.teacheravatar = business.optString("teacheravatar");
								Constants.id = business.optString("id");
								Constants.teacherid = business.optString("teacherid");
								// initview must run after the Constants are set, because it reads
								// them to fill the texts, stars, status image and buttons.
								initview();

							}
							else {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(OfficeDetail.this,"获取数据出错！",Toast.LENGTH_SHORT).show();
							}
							// This runs after both the success and the non-success states, so the
							// list shows whatever row was added.
							adapter.notifyDataSetChanged();
							mProgressHUD.dismiss();
						}catch(Exception e){
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(response);
							Toast.makeText(OfficeDetail.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorLogUtil.memoryErrorFile(error.getMessage());
				LogUtil.logD("initdetail fail.\n" + error.getMessage());
				Toast.makeText(OfficeDetail.this, "连接服务器失败，请检查您的 网络连接！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();

			}
		}

		);
		VolleyUtil.getInstance(OfficeDetail.this).
				addToRequestQueue(strRequest);
	}
	/**
	 * Finds the views and fills them from the Constants set by initdetail, then decides whether
	 * the reserve button or the cancel button is visible.
	 */
	private void initview(){
		layoutleave = (LinearLayout)findViewById(R.id.office_layout);//留言
		reseButton = (Button)findViewById(R.id.btn_office_detail_rese);//预约
		// Runs before cancelButton is found; only reseButton is needed.
		initbutton();
		cancelButton = (Button)findViewById(R.id.btn_office_detail_unrese);//取消预约
		imaghead=(ImageView)findViewById(R.id.image_office_detail);
		star1=(ImageView)findViewById(R.id.image_office_detail_star1);
		star2=(ImageView)findViewById(R.id.image_office_detail_star2);
		star3=(ImageView)findViewById(R.id.image_office_detail_star3);
		star4=(ImageView)findViewById(R.id.image_office_detail_star4);
		star5=(ImageView)findViewById(R.id.image_office_detail_star5);
		mlistView =(ListView)findViewById(R.id.lv_office_detail_need1);
		editText = (EditText)findViewById(R.id.edt_office_detail_message);
		editText.clearFocus();
		imagestatus=(ImageView)findViewById(R.id.image_office_detail_status);
		textmobile=(TextView)findViewById(R.id.tv_office_detail_mobile);
		layoutleave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OfficeDetail.this,LeaveWords.class);
				intent.putExtra("type","2");
				startActivity(intent);
			}
		});

		textwindow=(TextView)findViewById(R.id.tv_office_detail_window);
		textneed=(TextView)findViewById(R.id.tv_office_detail_need);
		textname=(TextView)findViewById(R.id.tv_office_detail_teacher);
		textwindow.setText("办公地点："+Constants.windows);
		textname.setText("负责老师："+Constants.teachername);
		textmobile.setText("咨询热线："+Constants.tel);
		textmobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Places a call to Constants.tel directly with the CALL action rather than opening
				// the dialer; Android requires the app to hold the call permission for this.
				String phone = Constants.tel.toString();
				Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
				startActivity(intent);

			}
		});
		textneed.setText("所需资料：");


		BitmapUtils mBitmapUtils = new BitmapUtils(OfficeDetail.this);
		// The avatar URL is the upload folder plus the file name taken from the reply's
		// teacheravatar.
		mBitmapUtils.display(imaghead,"http://office.campus.example/upload/teacher/"+Constants.teacheravatar);

		// Stars are filled from left to right: xing_1 for each earned star and xing_2 for the
		// rest. For example, "3" sets star1 to star3 to xing_1 and star4 and star5 to xing_2. "0"
		// and any value outside "1" to "5" leave the images as they are.
		if(!Constants.teacherstar.equals("0")) {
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

		// Status "1" shows the zaig image, and then count decides which button shows. Count 0
		// shows reserve; count 2, for example, shows cancel. The two setVisibility calls before
		// the count check are overridden in both cases.
		if(Constants.teacherstatus.equals("1")) {  //在岗
			imagestatus.setImageResource(R.drawable.zaig);
			reseButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			if(count == 0){
				LogUtil.logD("count:"+count);
				cancelButton.setVisibility(View.GONE);
				reseButton.setVisibility(View.VISIBLE);
			}
			else {
				reseButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
			}
		}
		else if(Constants.teacherstatus.equals("3")){
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		}
		else if(Constants.teacherstatus.equals("4")){
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		}
		else if(Constants.teacherstatus.equals("2")) {
			imagestatus.setImageResource(R.drawable.lig);
			cancelButton.setVisibility(View.VISIBLE);
			reseButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the title text and makes the back image finish this activity.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("校机关业务预约");
		ImageView imageView = (ImageView) findViewById(R.id.title_back_img);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfficeDetail.this.finish();
			}
		});

	}


}
