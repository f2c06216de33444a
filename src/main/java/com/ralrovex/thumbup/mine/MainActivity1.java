/*
 * Shows the current user's reservations in a list ordered by reservation state. initMine fetches
 * them from the queue service, sorts each into one of six per-state groups and rebuilds
 * resevationsData, which the adapter displays. Row clicks open detail, comment or review screens,
 * or call cancel, which posts a cancel and moves the entry into the cancelled group. A receiver
 * registered in onCreate and unregistered in onDestroy keeps the groups in step with changes made
 * on other screens, either by regrouping locally or by reloading.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity1 extends Activity {

	/**
	 * The adapter's backing list; this class only clears and refills it in place.
	 */
	protected List<MineResevation> resevationsData = new ArrayList<MineResevation>();
	protected MineAdapter adapter;
	/**
	 * The state 1 and state 2 groups; these and the four below stay null until a successful
	 * initMine response creates them, so cancel and the receiver need that load to have succeeded
	 * first.
	 */
	private List<MineResevation> resevationsData1;
	private List<MineResevation> resevationsData2;
	private List<MineResevation> handledData;
	private List<MineResevation> commentedData;
	private List<MineResevation> missedData;
	private List<MineResevation> cancelledData;

	private ListView mListView;
	private CommentBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		// initMine runs before initview creates the adapter; its response arrives in a later
		// callback, by which time the adapter exists.
		initMine();
		initview();

		// The first action reports a cancel or comment made elsewhere; the second asks for a
		// reload.
		IntentFilter filter = new IntentFilter();
		filter.addAction("aaa.bbb.ccc");
		filter.addAction("com.ralrovex.thumpup.update_me_yuyue");// 更改我的预约card状态
		receiver = new CommentBroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	/**
	 * Binds the ListView to a new MineAdapter over resevationsData and routes every row click
	 * through one listener that tells the views apart by id.
	 */
	private void initview() {
		mListView = (ListView) findViewById(R.id.lv_mine_hall);
		adapter = new MineAdapter(resevationsData, this);

		adapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail container's tag is a MineAdapter.Budder holder, while the three
				// buttons' tags are the row position as an Integer; the casts rely on that.
				int position;
				if (v.getId() == R.id.mine_container_fl) {
					// 详情
					position = ((MineAdapter.Budder) v.getTag()).position;
					Intent intent = new Intent(MainActivity1.this,
							Minredatail.class);
					intent.putExtra("title", resevationsData.get(position)
							.getTitle());
					intent.putExtra("description", resevationsData
							.get(position).getDescription());
					intent.putExtra("serialno", resevationsData.get(position)
							.getSerialno());
					intent.putExtra("handledwindow", resevationsData
							.get(position).getHandledwindow());
					intent.putExtra("state", resevationsData.get(position)
							.getState());
					intent.putExtra("businessId", resevationsData.get(position)
							.getBusinessId());
					intent.putExtra("Id", resevationsData.get(position).getId());
					intent.putExtra("handledby", resevationsData.get(position)
							.getHandledby());
					intent.putExtra("type", resevationsData.get(position)
							.getType());
					MainActivity1.this.startActivity(intent);
				} else if (v.getId() == R.id.btn_mine_comment) {
					// 去评价
					position = (Integer) v.getTag();
					Intent intent = new Intent(MainActivity1.this,
							MineComment.class);
					intent.putExtra("businessId", resevationsData.get(position)
							.getBusinessId());
					intent.putExtra("title", resevationsData.get(position)
							.getTitle());
					intent.putExtra("Id", resevationsData.get(position).getId());
					intent.putExtra("handledby", resevationsData.get(position)
							.getHandledby());
					intent.putExtra("type", resevationsData.get(position)
							.getType());
					MainActivity1.this.startActivity(intent);
				} else if (v.getId() == R.id.btn_mine_cancel) {
					position = (Integer) v.getTag();
					cancel(position);
				} else if (v.getId() == R.id.btn_look_comment) {
					// 查看评价的
					position = (Integer) v.getTag();
					Intent intent = new Intent(MainActivity1.this,
							MoreCommentActivity.class);
					intent.putExtra("businessId", resevationsData.get(position)
							.getBusinessId());
					MainActivity1.this.startActivity(intent);
				}
			}
		});
		mListView.setAdapter(adapter);
	}

	/**
	 * Posts a cancel for the reservation at the given position in resevationsData, showing a
	 * progress HUD until a response or error arrives.
	 */
	private void cancel(final int position) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://queue-service.example/app/queue/cancelOne").buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject respon;
						try {
							LogUtil.logD("MainActivity1 info.\n" + response);
							respon = new JSONObject(response);
							String code;
							if (respon.optString("state").equals("success")) {
								// On success the entry leaves its slot, gets state 0 and is
								// appended to cancelledData and to the end of resevationsData; for
								// example cancelling position 0 of [A, B, C] gives [B, C, A].
								MineResevation cancelled = resevationsData.remove(position);
								cancelled.setState("0");
								cancelledData.add(cancelled);
								resevationsData.add(cancelled);
								resevationsData1.remove(cancelled);
								resevationsData2.remove(cancelled);
								adapter.notifyDataSetChanged();
							} else {
								ErrorLogUtil.memoryErrorFile(response);
								code = respon.optString("code");
								// Code 405 shows the server's content text; any other failure
								// shows a generic message.
								if (code.equals("405")) {
									Toast.makeText(MainActivity1.this,
											respon.optString("content"),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity1.this, "取消预约失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(MainActivity1.this, "取消预约失败！",
									Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}

						mProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("MainActivity1 fail.\n"
								+ error.getMessage());
						Toast.makeText(MainActivity1.this, "连接服务器失败，请检查网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when building the form body, so the queue id is read from
				// resevationsData at that point.
				params.put("queueid", resevationsData.get(position).getId());
				return params;
			}

		};
		VolleyUtil.getInstance(MainActivity1.this).addToRequestQueue(strRequest);
	}

	/**
	 * Loads the user's reservations with a GET keyed by Constants.userid; each success replaces
	 * all six groups with new lists, so earlier group contents are dropped.
	 */
	public void initMine() {

		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://queue-service.example/app/queue/listByUser").buildUpon();
		uriBuild.appendQueryParameter("userid", Constants.userid);
		LogUtil.logD("url:" + uriBuild.toString());

		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject respon = null;

						try {
							respon = new JSONObject(response);
							LogUtil.logD("mine info.\n" + respon.toString());
							if (respon.optString("state").equals("success")) {

								MineResevation resevation;

								resevationsData1 = new ArrayList<MineResevation>();
								resevationsData2 = new ArrayList<MineResevation>();
								handledData = new ArrayList<MineResevation>();
								commentedData = new ArrayList<MineResevation>();
								missedData = new ArrayList<MineResevation>();
								cancelledData = new ArrayList<MineResevation>();

								JSONArray array = respon.optJSONArray("content");
								// If content is missing, array is null and the resulting exception
								// is caught below and reported as a load error.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									int yyState;
									Log.d("tag", obj.toString());

									resevation = new MineResevation();
									// 取出数据
									resevation.setTitle(obj
											.optString("title"));
									resevation.setId(obj.optString("id"));
									resevation.setBusinessId(obj
											.optString("businessid"));
									resevation.setHandledby(obj
											.optString("handledby"));
									resevation.setHandledate(obj
											.optString("handledate"));
									resevation.setHandledwindow(obj
											.optString("handledwindow"));
									resevation.setDescription(obj
											.optString("description"));
									// serialno uses getString, so an entry without it throws and
									// aborts the whole load, whereas the optString fields fall
									// back to an empty string.
									resevation.setSerialno(obj
											.getString("serialno"));
									resevation.setState(obj.optString("state"));
									resevation.setType(obj.optString("type"));

									// A missing or non-numeric state makes Integer.valueOf throw,
									// which also aborts the load.
									yyState = Integer.valueOf(resevation
											.getState());

									// 按预约状态分组，状态0排在最后
									switch (yyState) {

									// States outside 0 to 5 match no case, join no group and so
									// never appear in the list.
									case 0:
										cancelledData.add(resevation);
										break;
									case 1:
										resevationsData1.add(resevation);
										break;
									case 2:
										resevationsData2.add(resevation);
										break;
									case 3:
										handledData.add(resevation);
										break;
									case 4:
										commentedData.add(resevation);
										break;
									case 5:
										missedData.add(resevation);
										break;
									}
								}
								// Display order is states 1, 2, 3, 4, 5 and then 0, keeping server
								// order inside each group; states [0, 3, 1] come out as [1, 3, 0].
								resevationsData.clear();
								resevationsData.addAll(resevationsData1);
								resevationsData.addAll(resevationsData2);
								resevationsData.addAll(handledData);
								resevationsData.addAll(commentedData);
								resevationsData.addAll(missedData);
								resevationsData.addAll(cancelledData);
								adapter.notifyDataSetChanged();

							} else {
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(MainActivity1.this, "获取数据出错！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(response);
							e.printStackTrace();
							Toast.makeText(MainActivity1.this, "获取数据出错！",
									Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						LogUtil.logD("mine fail.\n" + error.getMessage());
						Toast.makeText(MainActivity1.this, "连接服务器失败，请检查网络连接！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});

		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws rows when the activity becomes visible again, so changes made to the shared list
		// while another screen was on top appear.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Only acts on the first action when type is "1": kind "1" moves the matching reservation to
	 * state 0 and the cancelled group, any other kind moves a matching handled reservation to
	 * state 4 and the commented group.
	 */
	public class CommentBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("aaa.bbb.ccc".equals(intent.getAction())) {

				String id = intent.getExtras().getString("id");

				if ("1".equals(intent.getExtras().getString("type"))) {
					if ("1".equals(intent.getExtras().getString("kind"))) {
						int i;

						// Stops at the first id match; with no match nothing changes.
						for (i = 0; i < resevationsData.size(); i++) {
							if (resevationsData.get(i).getId().equals(id)) {
								LogUtil.logD("被查询到的ID="
										+ resevationsData.get(i).getId()
										+ "传递过来的id=" + id + " i=" + i
										+ "list集合的大小="
										+ resevationsData1.size());

								// The entry is not removed by index here; instead the whole list
								// is rebuilt from the groups in initMine's order, which places it
								// among the cancelled rows.
								MineResevation cancelled = resevationsData.get(i);
								cancelled.setState("0");
								cancelledData.add(cancelled);
								resevationsData1.remove(cancelled);
								resevationsData2.remove(cancelled);

								resevationsData.clear();
								resevationsData.addAll(resevationsData1);
								resevationsData.addAll(resevationsData2);
								resevationsData.addAll(handledData);
								resevationsData.addAll(commentedData);
								resevationsData.addAll(missedData);
								resevationsData.addAll(cancelledData);
								adapter.notifyDataSetChanged();
								break;
							}

						}
					} else {
						MineResevation mineData;

						// Only handledData is searched, so a comment broadcast for an entry in
						// another group changes nothing.
						for (int i = 0; i < handledData.size(); i++) {
							mineData = handledData.get(i);
							if (mineData.getId().equals(id)) {
								handledData.get(i).setState("4");
								commentedData.add(handledData.get(i));
								handledData.remove(i);
								resevationsData.clear();
								resevationsData.addAll(resevationsData1);
								resevationsData.addAll(resevationsData2);
								resevationsData.addAll(handledData);
								resevationsData.addAll(commentedData);
								resevationsData.addAll(missedData);
								resevationsData.addAll(cancelledData);
								// initview then builds another adapter and listener, so the
								// ListView ends up with a new adapter over the same
								// resevationsData.
								adapter = new MineAdapter(resevationsData,
										MainActivity1.this);
								adapter.notifyDataSetChanged();
								initview();
							}
						}

					}
				}

			} else if ("com.ralrovex.thumpup.update_me_yuyue".equals(intent
					.getAction())) {
				// The second action carries type as a string extra; "1" triggers a full reload and
				// other values are ignored.
				int type = Integer.valueOf(intent.getStringExtra("type"));
				switch (type) {
				case 1:
					initMine();
					break;
				default:
					break;
				}
			}

		}
	}
}
