/*
 * Shows a grid of business entries for one college, with a drop-down popup for switching colleges.
 * On create it asks for the grid of the college held in Constants.college and, separately, for the
 * list of all academies. Both requests go through the shared Volley queue and expect JSON with a
 * "state" field and a "content" array. The popup is built only after the academy request finishes,
 * whatever its outcome. Picking a popup row retitles the screen and refetches the grid, and
 * tapping a grid cell opens CollegeDetail with that entry's id.
 */
package com.ralrovex.thumbup.college;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.CollegeChoiceView;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.javabean.CollegeListBean;
import com.ralrovex.thumbup.javabean.collegeBusinissbean;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学院主界面
 */
public class CollegeMainActivity extends Activity implements View.OnClickListener {
	private GridView gv_college;
	/**
	 * Backs the grid adapter index for index, so a grid click position reads its id straight from
	 * this list.
	 */
	private List<collegeBusinissbean> businissList;
	private CollegeGridAdapter adapter;
	private LinearLayout ll_drow_down_choice;
	private RelativeLayout layout;
	/**
	 * Academy rows shown in the popup; stays null until the academy request succeeds, which
	 * collegeAdapter.getCount treats as zero rows.
	 */
	private List<CollegeListBean> list;
	private PopupWindow popupWindow;
	/**
	 * True while the popup is showing; the dismiss listener sets it back to false however the
	 * popup closes.
	 */
	private boolean popupWindow_state = false;
	private TextView tv_title;
	private ImageView title_back_img;
	private ImageView iv_xiala_close, iv_xiala_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		// initView must run first because getData's response handler sets the adapter on
		// gv_college, and the popup adapter later reads tv_title set by initTitle.
		initView();
		initTitle();
		initData();
	}

	private void initData() {
		getData(Constants.college.getId());
		getCollegeData();
	}

	/**
	 * Builds the URL by appending collegeId as the last path segment, so an id of "7" requests
	 * ".../findByDeptId/7".
	 */
	private void getData(String collegeId) {
		LogUtil.logD("获取了"+collegeId+"的数据了");
		// Each call shows its own HUD, and every branch of both listeners dismisses it so it never
		// stays on screen.
		final ProgressHUD mProgressHUD = ProgressHUD.show(CollegeMainActivity.this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://college-app.example/app/business/findByDeptId/"+collegeId).buildUpon();
		LogUtil.logD("url------------->:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("initdetail info.\n" + response);

							JSONObject respon = new JSONObject(response);
							if (respon.optString("state").equals("success")) {
								JSONArray array = respon
										.optJSONArray("content");
								// The existing list is cleared rather than replaced, so a switch
								// of college empties the old entries before the new ones are
								// added.
								if(businissList!=null){
									businissList.clear();
								}else{
									businissList  = new ArrayList<collegeBusinissbean>();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									collegeBusinissbean info = new collegeBusinissbean();
									info.setId(obj.optString("id"));
									info.setName(obj.optString("title"));
									info.setCountnum(obj.optString("countnum"));
									businissList.add(info);
								}
								 // A new adapter is set on every successful reply, which redraws
								 // the grid with the freshly filled list.
								 adapter = new CollegeGridAdapter(businissList,
										CollegeMainActivity.this);
								gv_college.setAdapter(adapter);
								mProgressHUD.dismiss();
							}
							else{
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(CollegeMainActivity.this,
										"获取数据出错！", Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
							}
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							//保存错误日志
							e.printStackTrace();
							Toast.makeText(CollegeMainActivity.this,
									"获取数据失败！", Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("initdetail fail.\n"
								+ error.getMessage());
						Toast.makeText(CollegeMainActivity.this,
								"连接服务器失败，请检查您的 网络连接！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(CollegeMainActivity.this).addToRequestQueue(strRequest);
	}

	private void initView() {
		gv_college = (GridView) findViewById(R.id.gv_college);
		gv_college.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CollegeMainActivity.this,
						CollegeDetail.class);
				// The position indexes businissList because the grid adapter was built from that
				// same list.
				intent.putExtra("ID", businissList.get(position).getId());
				startActivity(intent);
			}
		});
		ll_drow_down_choice = (LinearLayout) findViewById(R.id.ll_drow_down_choice);
		ll_drow_down_choice.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.rl_college_main);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);
		iv_xiala_close = (ImageView) findViewById(R.id.iv_xiala_close);
		iv_xiala_open = (ImageView) findViewById(R.id.iv_xiala_open);
	}

	private void getCollegeData() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(CollegeMainActivity.this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://college-app.example/app/academy/list")
				.buildUpon();
		LogUtil.logD("url------------->:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.logD("initdetail info.\n" + response);
							JSONObject respon = new JSONObject(response);
							if (respon.optString("state").equals("success")) {
								JSONArray array = respon
										.optJSONArray("content");
								 // A fresh list replaces the previous one on each successful
								 // reply; on failure the old value, possibly null, is kept.
								 list = new ArrayList<CollegeListBean>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									CollegeListBean info = new CollegeListBean();
									info.setCollegeId(obj.optString("id"));
									info.setCollegeName(obj.optString("name"));
									list.add(info);
								}
							}
							else{
								//存储错误信息
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(CollegeMainActivity.this,
										"获取数据出错！", Toast.LENGTH_SHORT).show();
							}
							mProgressHUD.dismiss();
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(CollegeMainActivity.this,
									"获取数据失败！", Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}
						// Runs after both the success and the failure branches, so the popup
						// exists once any reply has been parsed.
						initPopupWindow();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.toString());
						LogUtil.logD("initdetail fail.\n"
								+ error.getMessage());
						Toast.makeText(CollegeMainActivity.this,
								"1连接服务器失败，请检查您的 网络连接！", Toast.LENGTH_SHORT).show();
						// The popup is still created on a network error, which leaves it with no
						// rows when list is null.
						initPopupWindow();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(CollegeMainActivity.this).addToRequestQueue(strRequest);
	}

	public void dropDown(View v) {
	}

	/**
	 * 布局 popupwindow
	 */
	private void initPopupWindow() {
		View view = View.inflate(CollegeMainActivity.this,
				R.layout.popupwindow_choice_college, null);
		final ListView ll_college = (ListView) view
				.findViewById(R.id.ll_college);
		ll_college.setDivider(null);
		ll_college.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title is set before getData so that the adapter's highlight, which compares
				// row names with the title, marks the newly chosen row next time the popup is
				// drawn.
				tv_title.setText(list.get(position).getCollegeName());
				getData(list.get(position).getCollegeId());
				popupWindow.dismiss();
			}
		});
		ll_college.setAdapter(new collegeAdapter());
		// Full screen width, with a fixed height from the college_popupwindow_height dimension.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.college_popupwindow_height));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_state = false;
				layout.setBackgroundColor(getResources().getColor(R.color.white));
				iv_xiala_open.setVisibility(View.VISIBLE);
				iv_xiala_close.setVisibility(View.GONE);
			}
		});
		
		
	}
	 
	 @Override
	    protected void onDestroy() {
	        // Dismissing a showing popup before the activity goes away keeps its window from
	        // outliving the activity.
	        if (popupWindow != null && popupWindow.isShowing()) {
	            popupWindow.dismiss();
	            popupWindow = null;
	        }
	        super.onDestroy();
	    }

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		// The title starts as the name of Constants.college, which the popup later uses to decide
		// which row to highlight.
		tv_title.setText(Constants.college.getName());
	}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			/** 设置item为自定义view */
			CollegeChoiceView view;
			// Rows are recycled, so a reused view must have both its text and its state reset each
			// time.
			if (convertView == null) {
				view = new CollegeChoiceView(CollegeMainActivity.this);
			} else {
				view = (CollegeChoiceView) convertView;
			}
			view.setText(list.get(position).getCollegeName());
			// A row is marked selected only when its name matches the title text exactly; two
			// academies with the same name would both be marked.
			if(tv_title.getText().toString().equals(list.get(position).getCollegeName())){
				view.setState(true);
			}
			else{
				view.setState(false);
			}
			return view;
		}

	}

	/**
	 * Takes an alpha between 0 (fully transparent) and 1 (opaque) and applies it to the whole
	 * activity window through its layout params.
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		case R.id.ll_drow_down_choice:
			// A first tap shows the popup under the drop-down bar, greys the background and swaps
			// the arrow icons; a second tap only dismisses, leaving the restoring to the dismiss
			// listener.
			if (!popupWindow_state) {
				popupWindow.showAsDropDown(ll_drow_down_choice);
				popupWindow_state = true;
				layout.setBackgroundColor(getResources().getColor(R.color.gray));
				iv_xiala_open.setVisibility(View.GONE);
				iv_xiala_close.setVisibility(View.VISIBLE);
			} else {
				popupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
