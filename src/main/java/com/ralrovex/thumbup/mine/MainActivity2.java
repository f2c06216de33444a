/*
 * Shows the signed-in user's type-2 reservations in one list, fetched over HTTP and grouped by
 * numeric state. initData sorts each item into one of six static per-state lists, then rebuilds
 * the shared resevationsData list in a fixed order: 6, 7, 8, 9, 10, then 0. One click listener
 * handles taps in the adapter's rows and buttons, opening the detail, comment or comment-list
 * screens or starting cancel. A broadcast receiver either moves a single item between state lists
 * through remove or fetches everything again. The state lists are static so that the static remove
 * can reach them, and they exist only after the first successful fetch.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends Activity {
	private ListView  mListView;
	/**
	 * Static so that the static remove can notify it after moving items between state lists.
	 */
	private static MineAdapter adapter;
	/**
	 * The list the adapter displays; it is refilled in place with clear and addAll, so the adapter
	 * keeps the same reference.
	 */
	private static List<MineResevation>resevationsData;
	private static List<MineResevation>submittedData;//预约中
	private static List<MineResevation>acceptedData;
	private static List<MineResevation>handledData;
	private static List<MineResevation>commentedData;
	private static List<MineResevation>resevationsData5;
	private static List<MineResevation>cancelledData;//已取消
	/**
	 * Created in initData and reused by cancel, so cancel depends on initData having run first,
	 * which onCreate ensures.
	 */
	private HttpUtils utils;
	
	// 本列表（type 2）的预约：取消、评价的广播和推送在这里更新列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents whose "type" extra is "2" are handled; a missing extra gives null,
			// which also fails this check.
			if (!"2".equals(intent.getStringExtra("type"))) {
				return;
			}
			// The first registered action carries an id and a kind and updates one item in place;
			// any other registered action triggers a full refetch.
			if ("aaa.bbb.ccc".equals(intent.getAction())) {
				remove(intent.getStringExtra("id"), intent.getStringExtra("kind"));
			} else {
				initData();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		// Must exist before initView hands it to the adapter and before the fetch callback clears
		// and refills it.
		resevationsData =new ArrayList<MineResevation>();
		initData();
		initView();
		// Registered here and unregistered in onDestroy, so updates arrive only while this screen
		// exists.
		IntentFilter filter = new IntentFilter("aaa.bbb.ccc");
		filter.addAction("com.ralrovex.thumpup.update_me_yuyue");// 更改我的预约card状态
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_mine_hall);
		adapter = new MineAdapter(resevationsData,this);
		// One listener serves every clickable view in the rows; the view id picks the action.
		adapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position;
				if (v.getId()==R.id.mine_container_fl) {
					// The row container's tag is a holder with a position, while each button's tag
					// is a plain Integer position.
					position = ((MineAdapter.Budder)v.getTag()).position;
					Intent intent=new Intent(MainActivity2.this,Minredatail.class);
					// The extras are copied from the item at that position in the displayed,
					// state-ordered list.
					intent.putExtra("title", resevationsData.get(position).getTitle());
					intent.putExtra("description",resevationsData.get(position).getDescription());				
					intent.putExtra("serialno",resevationsData.get(position).getSerialno());
					intent.putExtra("handledwindow", resevationsData.get(position).getHandledwindow());
					intent.putExtra("state", resevationsData.get(position).getState());
					intent.putExtra("businessId", resevationsData.get(position).getBusinessId());
					intent.putExtra("Id",resevationsData.get(position).getId());
					intent.putExtra("handledate", resevationsData.get(position).getHandledate());
					intent.putExtra("handledby", resevationsData.get(position).getHandledby());
					intent.putExtra("type", resevationsData.get(position).getType());
					intent.putExtra("answer",resevationsData.get(position).getAnswer());
					startActivity(intent);
					
				} else if (v.getId() == R.id.btn_mine_comment) {
					position=(Integer) v.getTag();
					Intent intent=new Intent(MainActivity2.this,MineComment.class);
					intent.putExtra("businessId", resevationsData.get(position).getBusinessId());					
					intent.putExtra("title", resevationsData.get(position).getTitle());
					intent.putExtra("Id", resevationsData.get(position).getId());
					intent.putExtra("handledby",resevationsData.get(position).getHandledby());
					intent.putExtra("type", resevationsData.get(position).getType());
					startActivity(intent);
					
				} else if (v.getId() == R.id.btn_mine_cancel) {
					 position = (Integer) v.getTag();
					cancel(position);
					
				}else if (v.getId()==R.id.btn_look_comment) {
					position=(Integer)v.getTag();
					Intent intent=new Intent(MainActivity2.this,MoreCommentActivity.class);
					intent.putExtra("businessId", resevationsData.get(position).getBusinessId());
					startActivity(intent);
				}
				
				
			}
		});
		mListView.setAdapter(adapter);

		
	}
	
	
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		utils = new HttpUtils();
		// Sets the cache lifetime of GET responses to 100 (milliseconds in xUtils).
		utils.configCurrentHttpCacheExpiry(100);
		utils.send(HttpRequest.HttpMethod.GET,
				"http://queue.example/app/queue/myApList?createdbyid="+Constants.userid+"&type=2",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONArray array;
						try {
							String result=responseInfo.result;
							JSONObject respon = new JSONObject(result);
							String state1 = respon.optString("state");
							Log.d("tag","------------------"+result);
							// Only a "success" state leads to parsing; any other state logs the
							// raw body and shows an error toast.
							if (state1.equals("success")) {
								array = respon.optJSONArray("content");
								// Every successful fetch recreates all six lists, so the previous
								// grouping is replaced completely.
								submittedData=new ArrayList<MineResevation>();
								acceptedData=new ArrayList<MineResevation>();
								handledData=new ArrayList<MineResevation>();
								commentedData=new ArrayList<MineResevation>();
								resevationsData5=new ArrayList<MineResevation>();
								cancelledData=new ArrayList<MineResevation>();

								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									MineResevation resevation = new MineResevation();
									resevation.setTitle(obj.optString("title"));
									resevation.setId(obj.optString("id"));
									resevation.setBusinessId(obj.optString("businessid"));
									resevation.setHandledby(obj.optString("handledby"));
									resevation.setHandledate(obj.optString("handledate"));
									resevation.setHandledwindow(obj.optString("handledwindow"));
									resevation.setDescription(obj.optString("description"));
									// getString throws a JSONException when "serialno" is missing,
									// which aborts the whole parse; the other fields use optString
									// and fall back to an empty string.
									resevation.setSerialno(obj.getString("serialno"));
									resevation.setState(obj.optString("state"));
									resevation.setType(obj.optString("type"));
									resevation.setAnswer(obj.optString("answer"));
									// A non-numeric or empty state throws NumberFormatException,
									// which the catch below reports as a fetch error. For example,
									// "7" sends the item to the accepted list.
									int yyState=Integer.valueOf(resevation.getState());
									switch (yyState) {
									case 0:
										cancelledData.add(resevation);
										break;
									case 6:
										submittedData.add(resevation);
										break;
									case 7:
										acceptedData.add(resevation);
										break;
									case 8:
										handledData.add(resevation);
										break;
									case 9:
										commentedData.add(resevation);
										break;
									// State 10 reaches the break under default; any state outside
									// 0 and 6–10, such as 5, is parsed but never shown.
									case 10:
										resevationsData5.add(resevation);
									default:
										break;
									}
									
								}
								
								// The display order is fixed by state, not by server order: items
								// with states 0, 6 and 8 are shown as 6, 8, 0.
								resevationsData.clear();
								resevationsData.addAll(submittedData);
								resevationsData.addAll(acceptedData);
								resevationsData.addAll(handledData);
								resevationsData.addAll(commentedData);
								resevationsData.addAll(resevationsData5);
								resevationsData.addAll(cancelledData);
								adapter.notifyDataSetChanged();
							} else {
								ErrorLogUtil.memoryErrorFile(result);
								Toast.makeText(MainActivity2.this, "获取数据出错！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							ErrorLogUtil.memoryErrorFile(responseInfo.result);
							e.printStackTrace();
							Toast.makeText(MainActivity2.this, "获取数据出错！",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ErrorLogUtil.memoryErrorFile(msg);
						Toast.makeText(MainActivity2.this, "连接服务器失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
	}


	/**
	 * 取消预约
	 */
	private void cancel(int position) {

		// Shown before the request and dismissed in each callback.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		
		// The reservation id is taken from the displayed list at the tapped position.
		utils.send(HttpRequest.HttpMethod.GET,
				"http://queue.example/app/queue/cancel/"+ resevationsData.get(position).getId(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							JSONObject respon = new JSONObject(
									responseInfo.result);
							String state = respon.optString("state");
							Log.d("tag", 2223 + state);
							if (state.equals("success")) {
								// 刷新列表移除当前取消的预约
								resevationsData.remove(position);
								// 移入已取消列表
								submittedData.get(position).setState("0");
								// The update relies on submitted items being the first block of
								// the displayed list, so a submitted row's display index equals
								// its index in submittedData. The item is marked "0" and appended
								// to the end, where the cancelled block sits.
								cancelledData.add(submittedData.get(position));
								resevationsData.add(submittedData.get(position));
								submittedData.remove(position);
								adapter.notifyDataSetChanged();

							} else {
								ErrorLogUtil.memoryErrorFile(responseInfo.result);
								// For code "405" the server's content text is shown; any other
								// failure code gets a generic message.
								if (respon.optString("code").equals("405")) {
									Toast.makeText(MainActivity2.this,
											respon.optString("content"),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity2.this, "取消预约失败！",
											Toast.LENGTH_SHORT).show();
								}
								Log.d("tag", "111");
							}
						} catch (JSONException e) {
							ErrorLogUtil.memoryErrorFile(responseInfo.result);
							mProgressHUD.dismiss();
							Toast.makeText(MainActivity2.this, "取消预约失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

						mProgressHUD.dismiss();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						mProgressHUD.dismiss();
						ErrorLogUtil.memoryErrorFile(msg);
						Toast.makeText(MainActivity2.this, "连接服务器失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		
	}
	
	/**
	 * With kind "1", moves the item with the given id from submitted to cancelled; any other kind
	 * moves it from handled to commented. It needs a prior successful fetch, because the state
	 * lists are null until then, and a null kind throws at the equals call.
	 */
	public static void remove(String id,String kind){
		if(kind.equals("1")){
			for (int i = 0; i < resevationsData.size(); i++) {
				MineResevation mineData = resevationsData.get(i);
				Log.d("tag", "mainactivity111111");
				if(mineData.getId().equals(id)){
					// Index i found in the displayed list is used for submittedData, which relies
					// on submitted items coming first in the display.
					submittedData.get(i).setState("0");
					cancelledData.add(submittedData.get(i));
					submittedData.remove(i);
					// Rebuilding the display list in the same order as initData keeps the state
					// grouping consistent after the move.
					resevationsData.clear();
					resevationsData.addAll(submittedData);
					resevationsData.addAll(acceptedData);
					resevationsData.addAll(handledData);
					resevationsData.addAll(commentedData);
					resevationsData.addAll(resevationsData5);
					resevationsData.addAll(cancelledData);
					adapter.notifyDataSetChanged();
					// Stops at the first matching id.
					break;
				}
			}
		}else {
			for (int i = 0; i < handledData.size(); i++) {
				MineResevation mineData = handledData.get(i);
				Log.d("tag", "mainactivity111111");
				if(mineData.getId().equals(id)){
					// "9" is the state that initData's switch assigns to the commented list, so a
					// later refetch agrees with this local move.
					handledData.get(i).setState("9");
					commentedData.add(handledData.get(i));
					handledData.remove(i);
					resevationsData.clear();
					resevationsData.addAll(submittedData);
					resevationsData.addAll(acceptedData);
					resevationsData.addAll(handledData);
					resevationsData.addAll(commentedData);
					resevationsData.addAll(resevationsData5);
					resevationsData.addAll(cancelledData);
					adapter.notifyDataSetChanged();
					Log.d("tag", "mainactivity2");
				}
			}
		}
	}

}
