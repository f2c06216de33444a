/*
 * Shows the service hall screen: a notice list that scrolls by itself, and a grid of business
 * items with live waiting counts. Startup runs in a fixed order: the push tag is set, the views
 * are bound, and the notices are fetched. Only a successful notice response starts the hall fetch,
 * and that fetch in turn registers the broadcast receiver for count updates. The hallData list is
 * shared with GridAdapter, so both the first load and pushed updates change it in place and then
 * call notifyDataSetChanged. onDestroy undoes the tag, timer, popup and receiver setup.
 */
package com.ralrovex.thumbup.hall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.myview.DialogLayout;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 办事大厅
 * 
 */
public class HallActivity extends Activity  {

	private NoticeAdapter adapter;
	// 活动公告
	private ListView Listview_hall;
	private TextView tv_hall_not;
	/**
	 * Filled once by loadNoticeData. Its positions match the notice list rows, so initNoticePup
	 * and the scrolling timer index into it directly.
	 */
	private List<Notice> noticeData = new ArrayList<Notice>();
	/**
	 * This is the same list object handed to GridAdapter. It is appended to and edited in place
	 * but never reassigned, so the adapter always sees the current entries.
	 */
	private List<Hall> hallData = new ArrayList<Hall>();
	/**
	 * Created in initNotice only when at least one notice arrived, so both can still be null when
	 * onDestroy checks them.
	 */
	private Timer timer;
	private TimerTask task;
	private RelativeLayout rl_hall ;
	/**
	 * Holds the notice popup that is open, if any. noticeCancel and onDestroy dismiss it through
	 * this field.
	 */
	private PopupWindow popup;
	private AlertDialog alertDialog;

	private ProgressHUD mProgressHUD;
	
	private GridView gridview;
	private GridAdapter gridAdapter;
	
	//推送
	private List<String> hallTags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall);

		// PushManager gets the tag only if push is already enabled. onDestroy removes the same tag
		// list either way.
		hallTags.add("HallWaitingCount");
		if (PushManager.isPushEnabled(getApplicationContext())) {
			PushManager.setTags(getApplicationContext(), hallTags);
		}

		// 初始化标题
		initTitle();
		// 初始化view
		initView();
		loadNoticeData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		Listview_hall = (ListView) findViewById(R.id.Listview_hall);
		tv_hall_not = (TextView) findViewById(R.id.tv_hall_not);
		rl_hall = (RelativeLayout) findViewById(R.id.rl_hall);
		gridview = (GridView)findViewById(R.id.GridView);
		// The grid starts empty and fills only after loadHallData appends items and notifies the
		// adapter.
		gridAdapter = new GridAdapter(hallData,this);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PopupDialog(position, hallData);
			}
		});
		
		Listview_hall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.logD("被点击了，通知");
				// The position indexes noticeData directly, because the ListView's adapter is
				// built over that list.
				initNoticePup(position);

			}

		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha 透明度 0.0-1.0
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Adds FLAG_DIM_BEHIND and sets the alpha of the whole window, so 0.5f fades the activity
		// behind the popup and 1f restores it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 初始化通知的内容
	private void initNoticePup(int position) {
		LogUtil.logD("调用了弹出对话框方法");
		View view = View.inflate(this, R.layout.popup_notice, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_notice_detail);
		tv.setText(noticeData.get(position).getName());

		// popupwindow的宽,高
		popup = new PopupWindow(view,
				getResources().getDimensionPixelOffset(R.dimen.commentdialog_with),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.mydiaolog_shape_bg));
		popup.setOutsideTouchable(false);
		// A focusable popup takes key and touch input while it is open, and outside touches do not
		// close it.
		popup.setFocusable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 关闭后恢复背景透明度
				backgroundAlpha(1f);
			}
		});
		// The popup is shown first and the screen dimmed after. The dismiss listener restores full
		// alpha however the popup closes.
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		backgroundAlpha(0.5f); // 0.0-1.0
	}

	// 设置公告内容
	private void initNotice() {
		adapter = new NoticeAdapter(this, noticeData);
		Listview_hall.setAdapter(adapter);
		// The first tick comes after 1 second, then one every 3 seconds. Each tick posts its list
		// change to the UI thread.
		timer = new Timer();
		task = new TimerTask() {
			int index = 0;

			@Override
			public void run() {
				// With three notices, the ticks select rows 0, 1 and 2. On the fourth tick the
				// index equals the size, so it is reset to 0 and row 0 is selected. The next tick
				// selects row 0 again before moving on to 1.
				if (index != noticeData.size()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.logD("11111==="
									+ Listview_hall
											.getFirstVisiblePosition() + "   "
									+ Listview_hall
											.getLastVisiblePosition() + "    "
									+ noticeData.size());

							Listview_hall.setSelection(index);
							index++;

						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.logD("else 11111===11111="
									+ Listview_hall
											.getFirstVisiblePosition()
									+ "   "
									+ Listview_hall
											.getLastVisiblePosition()
									+ "    "
									+ (noticeData.size() - 1));
							index = 0;
							Listview_hall.setSelection(index);

						}
					});
				}

			}
		};
		timer.schedule(task, 1000, 3000);
	}

	// 取消通知弹出框
	public void noticeCancel(View v) {
		// Expects a popup to be open. Clearing the field lets onDestroy skip it.
		popup.dismiss();
		popup = null;
	}

	private void loadNoticeData() {
		// The same HUD is dismissed by this request's callbacks and by those of the hall request
		// queued from it.
		mProgressHUD = ProgressHUD.show(HallActivity.this, "", true, false,
				null);
		// Construct Volley Url
		Uri.Builder uriBuild = Uri.parse("http://favor.hall.example/app/notice/findAll")
				.buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("HallActivity info.\n" + response);
							JSONObject respon = new JSONObject(response);
							// A good response has state "success" and a "content" array. The
							// "content" field of each object becomes a notice name, and the array
							// position is stored as its index.
							if (respon.optString("state").equals("success")) {
								JSONArray array = respon
										.optJSONArray("content");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Notice notice = new Notice();
									notice.setName(obj.optString("content"));
									notice.setIndex(i);
									noticeData.add(notice);

								}
								// With no notices the notice area is hidden and no timer is
								// started.
								if (noticeData.size() == 0) {
									rl_hall.setVisibility(View.GONE);
								} else {
									rl_hall.setVisibility(View.VISIBLE);
									initNotice();
								}
								
								// The hall list is requested only from here. A failed or
								// non-success notice response therefore leaves the grid empty and
								// the receiver unregistered.
								loadHallData();		
								mProgressHUD.dismiss();
								
							} else {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(HallActivity.this, "获取数据失败！",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(HallActivity.this, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
						mProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("HallActivity fail.\n" + error.getMessage());
						Toast.makeText(HallActivity.this, "网络错误，请检查您的 网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(HallActivity.this).addToRequestQueue(strRequest);
	}
	
	private void loadHallData (){
		// Construct Volley Url
		Uri.Builder uriBuild = Uri.parse("http://favor.hall.example/app/business/listAll")
				.buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("HallActivity hall info.\n" + response);
							JSONObject respon = new JSONObject(response);
							// Each object gives title, id, countnum as the queue counter, and
							// description. Missing fields fall back to an empty string or 0
							// through the opt calls.
							if (respon.optString("state").equals("success")) {
								JSONArray array = respon
										.optJSONArray("content");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Hall hall = new Hall();
									hall.setTitle(obj.optString("title"));
									hall.setId(obj.optString("id"));
									hall.setQueueCounter(obj.optInt("countnum"));
									hall.setDescription(obj.optString("description"));
									
									
									
									
									hallData.add(hall);
								}
								// An empty result shows the no-data text in place of the grid.
								if(hallData.size() == 0){
									tv_hall_not.setVisibility(View.VISIBLE);
								}else{
									tv_hall_not.setVisibility(View.GONE);
								}
								gridAdapter.notifyDataSetChanged();
							
								//注册广播（界面已关闭则不注册）
								if (!isFinishing()) {
									registerRecv();
								}
							}else{
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(HallActivity.this, "获取数据失败！",
										Toast.LENGTH_SHORT).show();
							}	
							mProgressHUD.dismiss();
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(HallActivity.this, "数据异常错误！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("HallActivity hall fail.\n" + error.getMessage());
						Toast.makeText(HallActivity.this, "网络错误,未能连接服务器，请检查您的 网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(HallActivity.this).addToRequestQueue(strRequest);
	}
	
	private void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText("办事大厅");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * A pushed message is JSON with businessid and queuenum. The first Hall whose id matches gets
	 * the new count and the grid is redrawn. An unknown id changes nothing, and a missing or
	 * malformed message is caught and only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.logD("HallActivity broadcastReceiver");
			if(intent.getAction().equals("com.ralrovex.thumpup.update_hall_waiting_count")){
				String message = intent.getStringExtra("message");
				try{
					JSONObject obj = new JSONObject(message);
					String id = obj.optString("businessid");
					int count = obj.optInt("queuenum");
					for(Hall h:hallData){
						if (h.getId().equals(id)) {
							h.setQueueCounter(count);
							gridAdapter.notifyDataSetChanged();
							break;
						}
					}
				}catch(Exception e){
					LogUtil.logD("push receiver exception : " + e.toString());
				}
			}
		}	
	};
	
	private void registerRecv(){
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the one checked in the receiver.
		intentFilter.addAction("com.ralrovex.thumpup.update_hall_waiting_count");
		registerReceiver(receiver, intentFilter);
	}
	
	private void unregisterRecv(){
		unregisterReceiver(receiver);
	}
	
	private void PopupDialog(int position ,List<Hall> hallData){
		// The dialog is shown before its window's content is replaced, so that the window exists.
		// The size is set last, after the data.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		alertDialog = builder.create();
		alertDialog.show();
		
		DialogLayout dialogLayout = new DialogLayout(this,alertDialog);
		alertDialog.getWindow().setContentView(dialogLayout.getView());
		dialogLayout.setData(position,hallData);
		alertDialog.getWindow().setLayout(
				getResources().getDimensionPixelSize(
						R.dimen.alert_dialog_width),
				getResources().getDimensionPixelSize(
						R.dimen.alert_dialog_height));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		PushManager.delTags(getApplicationContext(), hallTags);
		
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}

		if (timer != null) {
			timer.cancel();
		}

		if (task != null) {
			task.cancel();
		}
		
		// unregisterReceiver throws if the receiver was never registered, as happens when the hall
		// load did not succeed. That exception is swallowed here.
		try{
			unregisterRecv();
		}catch(Exception e){}
		
		
	}
	

	
}
