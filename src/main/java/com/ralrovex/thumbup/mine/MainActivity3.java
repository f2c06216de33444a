/*
 * Loads the current user's type-3 reservations from the server and sorts them by numeric state
 * into six static buckets. It then joins the buckets, in a fixed order, into one flat list that a
 * MineAdapter draws in the ListView. Clicks on a row or its buttons come back through
 * MyItemOnclick, which opens a detail, comment or comment-list screen with fields copied from the
 * entry, or sends a cancel request. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, either reloads everything or moves one entry between buckets through the static
 * remove. The buckets, the flat list and the adapter are static, so remove acts on whatever the
 * latest instance loaded.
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
import com.ralrovex.thumbup.util.LogUtil;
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

public class MainActivity3 extends Activity {
	/**
	 * Entries with state 6 from the last successful load; they come first in the flat list.
	 */
	private static List<MineResevation> submittedData;   //预约信息数据源
	/**
	 * State 7 entries; second group in the flat list.
	 */
	private static List<MineResevation> acceptedData;   //预约信息数据源
	/**
	 * State 8 entries; third group.
	 */
	private static List<MineResevation> handledData;   //预约信息数据源
	/**
	 * State 9 entries; fourth group.
	 */
	private static List<MineResevation> commentedData;   //预约信息数据源
	/**
	 * State 10 entries; fifth group.
	 */
	private static List<MineResevation> resevationsData5;   //预约信息数据源
	/**
	 * State 0 entries; they always come last in the flat list.
	 */
	private static List<MineResevation> cancelledData;   //预约信息数据源
	/**
	 * The flat list the adapter shows. It is created once in onCreate and afterwards only cleared
	 * and refilled, because the adapter holds this same list object.
	 */
	private static List<MineResevation> resevationsData; //预约信息数据源
	private ListView mListView;
	/**
	 * Static so the static remove method can notify it after changing the buckets.
	 */
	private static MineAdapter adapter;
	/**
	 * Replaced on each initData call; cancel reuses the latest one, so initData must have run
	 * before any cancel click.
	 */
	private HttpUtils utils;//xUtils Http请求

	// 本列表（type 3）的预约：取消、评价的广播和推送在这里更新列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose type extra is exactly "3" are handled; a missing extra is
			// null, never equals "3", and is ignored.
			if (!"3".equals(intent.getStringExtra("type"))) {
				return;
			}
			// The first registered action carries an id and a kind and patches the buckets
			// locally; the update action instead reloads the whole list from the server.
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
		// Must exist before initView hands it to the adapter; initData fills it later, inside the
		// response callback.
		resevationsData = new ArrayList<MineResevation>();
		
		// Only starts the request; its callback notifies the adapter that initView creates on the
		// next line.
		initData();
		
		initView();		
		// Listens for both the local-patch action and the full-reload action that the receiver
		// tells apart.
		IntentFilter filter = new IntentFilter("aaa.bbb.ccc");
		filter.addAction("com.ralrovex.thumpup.update_me_yuyue");// 更改我的预约card状态
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_mine_hall);
		adapter = new MineAdapter(resevationsData, this);
//设置适配器中的控件的点击监听
		adapter.setOnClickListener(new MyItemOnclick());
		mListView.setAdapter(adapter);
	} 
	
	class MyItemOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Stays 0 for any view id not matched below, and that 0 is what gets logged.
			int position = 0;
			if (v.getId()== R.id.mine_container_fl){
//点击跳转到预约详情界面
				position = ((MineAdapter.Budder)v.getTag()).position;
				Intent intent = new Intent(MainActivity3.this, Minredatail.class);
				intent.putExtra("title", resevationsData.get(position).getTitle());
				intent.putExtra("description", resevationsData.get(position).getDescription());
				intent.putExtra("serialno", resevationsData.get(position).getSerialno());
				intent.putExtra("handledwindow",resevationsData.get(position).getHandledwindow());
				intent.putExtra("state",resevationsData.get(position).getState());
				intent.putExtra("businessId", resevationsData.get(position).getBusinessId());
				intent.putExtra("Id", resevationsData.get(position).getId());
				intent.putExtra("handledate", resevationsData.get(position).getHandledate());
				intent.putExtra("handledby", resevationsData.get(position).getHandledby());
				intent.putExtra("type",resevationsData.get(position).getType());
				intent.putExtra("answer", resevationsData.get(position).getAnswer());
				startActivity(intent);
			}else if (v.getId()==R.id.btn_mine_comment){
				position = (Integer) v.getTag();
				Intent intent = new Intent(MainActivity3.this, MineComment.class);
				intent.putExtra("businessId", resevationsData.get(position).getBusinessId());
				intent.putExtra("title", resevationsData.get(position).getTitle());
				intent.putExtra("Id", resevationsData.get(position).getId());
				intent.putExtra("handledby", resevationsData.get(position).getHandledby());
				intent.putExtra("type",resevationsData.get(position).getType());
				startActivity(intent);
			}else if(v.getId() == R.id.btn_mine_cancel){
				position = (Integer) v.getTag();
				cancel(position);
			}else if(v.getId() == R.id.btn_look_comment){
				position = (Integer) v.getTag();
				Intent intent = new Intent(MainActivity3.this, MoreCommentActivity.class);
				intent.putExtra("businessId", resevationsData.get(position).getBusinessId());
				startActivity(intent);
			}
			LogUtil.logD("position : "+position);				
		}	
	}
	
	//从网络获取数据
		public void initData(){
			// Each call builds a new HttpUtils that later cancel requests also use.
			utils = new HttpUtils();//创建httpUtils对象
			utils.configCurrentHttpCacheExpiry(100);//设置缓存
			// Asks for reservations created by Constants.userid with type 3; the reply is a JSON
			// object with a state field and a content array.
			utils.send(HttpRequest.HttpMethod.GET, "http://api.example/app/queue/myApList" + "?createdbyid=" + Constants.userid + "&type=" + 3, new RequestCallBack<String>() {
				//请求成功的回调方法
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				     LogUtil.logD("http://api.example/app/queue/myApList" + "?createbyid=" + Constants.userid + "&type=" + 2);
					try {  
						String jsonData = responseInfo.result;
						JSONObject respon = new JSONObject(jsonData);
						String state1= respon.optString("state");
						Log.d("tag", "------------------" +jsonData);
						// Any state other than success, including a missing one, shows the error
						// toast and leaves the shown list as it was.
						if(state1.equals("success")){ 
						 JSONArray array = respon.optJSONArray("content");
						 // The buckets are replaced with new lists on every successful load, not
						 // cleared.
						 submittedData = new ArrayList<MineResevation>();
						 acceptedData = new ArrayList<MineResevation>();
						 handledData = new ArrayList<MineResevation>();
						 commentedData = new ArrayList<MineResevation>();
						 resevationsData5 = new ArrayList<MineResevation>();
						 cancelledData = new ArrayList<MineResevation>();
						 for(int i = 0; i < array.length(); i++){							  
							   JSONObject obj = array.getJSONObject(i);
							   MineResevation resevation = new MineResevation();
							   resevation.setTitle(obj.optString("title"));
							   resevation.setId(obj.optString("id"));
							   resevation.setBusinessId(obj.optString("businessid"));
							   resevation.setHandledby(obj.optString("handledby"));
							   resevation.setHandledate(obj.optString("handledate"));
							   resevation.setHandledwindow(obj.optString("handledwindow"));
							   resevation.setDescription(obj.optString("description"));
							   // getString, unlike the optString calls, throws when serialno is
							   // absent; the catch below then shows the error toast and the list
							   // is not rebuilt.
							   resevation.setSerialno(obj.getString("serialno"));
							   resevation.setState(obj.optString("state"));
							   resevation.setType(obj.optString("type"));
							   resevation.setAnswer(obj.optString("answer"));
						
							   // A state that is not a number throws NumberFormatException, which
							   // the catch below also handles. Numeric states outside 0 and 6 to
							   // 10 hit default and are left out of the list.
							   int  yyState = Integer.valueOf(resevation.getState());
								switch (yyState){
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
								case 10:
								   resevationsData5.add(resevation);
								   break;
								default:
								   break;
								}
							}
						 // Refilled in place so the adapter keeps its list. Group order is 6, 7,
						 // 8, 9, 10, then 0; a reply with states 0, 8, 6 is shown as 6, 8, 0.
						 MainActivity3.resevationsData.clear();
						 MainActivity3.resevationsData.addAll(submittedData);
					     MainActivity3.resevationsData.addAll(acceptedData);
					     MainActivity3.resevationsData.addAll(handledData);
					     MainActivity3.resevationsData.addAll(commentedData);
					     MainActivity3.resevationsData.addAll(resevationsData5);
					     MainActivity3.resevationsData.addAll(cancelledData);
						 adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MainActivity3.this, "获取数据出错！", Toast.LENGTH_SHORT).show();
					}
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainActivity3.this, "获取数据出错！", Toast.LENGTH_SHORT).show();
					}
						
					
				}
				//请求失败的回调方法
				@Override
			public void onFailure(HttpException error, String msg) {
					// Transport failure: only a toast; the list keeps its previous contents.
					Toast.makeText(MainActivity3.this, "连接服务器失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
		});
	}
	private void cancel(int position){
		// Final copy so the callback can read the clicked position.
		final int pos = position;
	   // Progress indicator shown while the cancel request runs; both callbacks dismiss it.
	   ProgressHUD mProgressHUD = ProgressHUD.show(MainActivity3.this, "", true, false, null);
		// Cancels by the entry's server id taken from the flat list at the clicked position.
		utils.send(HttpRequest.HttpMethod.GET, "http://api.example/app/queue/cancel/" + resevationsData.get(position).getId(), new RequestCallBack<String>(){
		@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			try { //取消预约
				JSONObject respon = new JSONObject(responseInfo.result);
				String state = respon.optString("state");
				Log.d("tag", 2223+ state);
				if (state.equals("success")){
				 		// The same pos indexes the flat list and submittedData. For a state-6 row
				 		// the two agree, because state-6 entries are the first group. The entry
				 		// goes from the flat list into the cancelled bucket with state 0 and is
				 		// appended at the end of the flat list, where cancelled entries sit.
				 		resevationsData.remove(pos);
						submittedData.get(pos).setState("0");
						cancelledData.add(submittedData.get(pos));
						resevationsData.add(submittedData.get(pos));
						submittedData.remove(pos);
						adapter.notifyDataSetChanged();
				}else{
					String code = respon.optString("code");
					// For code 405 the server's own content text is shown; any other failure gets
					// the generic message.
					if(code.equals("405")){
						Toast.makeText(MainActivity3.this,respon.optString("content"), Toast.LENGTH_SHORT).show();
					}else{
					 Toast.makeText(MainActivity3.this, "取消预约失败！", Toast.LENGTH_SHORT).show();}
				}
			} catch (JSONException e) {
				mProgressHUD.dismiss();
				Toast.makeText(MainActivity3.this, "取消预约失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
		}
			mProgressHUD.dismiss();
	}
		@Override
			public void onFailure(HttpException error, String msg) {
				mProgressHUD.dismiss();
			Toast.makeText(MainActivity3.this, "连接服务器失败，请检查网络连接", Toast.LENGTH_SHORT).show();
	}});
	}
		
	//删除
			public static void remove(String id,String kind){
			
			   // Static so the receiver can call it; it works only on the static buckets and
			   // adapter, and kind must not be null. Kind "1" moves the entry with this id from
			   // the state-6 bucket to cancelled with state 0. Any other kind moves state-8
			   // entries with this id to the commented bucket with state 9. Both branches then
			   // rebuild the flat list in the initData group order.
			   LogUtil.logD("传递过来kind的值"+kind);
			
			   if(kind.equals("1")){
			   LogUtil.logD("开始循环删除了"+resevationsData.size());
				// The id is searched in the flat list, but index i is then used in submittedData;
				// the two line up for entries in the leading state-6 group.
				for(int i = 0; i < resevationsData.size(); i++){
					 MineResevation mineData = resevationsData.get(i);
			
					 if(mineData.getId().equals(id)){
						 submittedData.get(i).setState("0");
						 cancelledData.add(submittedData.get(i));
					     submittedData.remove(i);
					 	 MainActivity3.resevationsData.clear();
					     MainActivity3.resevationsData.addAll(submittedData);
						 MainActivity3.resevationsData.addAll(acceptedData);
						 MainActivity3.resevationsData.addAll(handledData);
						 MainActivity3.resevationsData.addAll(commentedData);
						 MainActivity3.resevationsData.addAll(resevationsData5);
						 MainActivity3.resevationsData.addAll(cancelledData);
						 adapter.notifyDataSetChanged();
						// Stops after the first match.
						break;
				  }
			 }
		   }else{
			   LogUtil.logD("没有进入删除我的预约记录的方法");
			   // This branch searches the state-8 bucket itself, so i indexes handledData
			   // directly.
			   for(int i = 0; i <handledData.size(); i++){
				     MineResevation mineData = handledData.get(i);
					 if(mineData.getId().equals(id)){
						 // Setting state 9 makes the adapter show the view-comments button for
						 // this row.
						 handledData.get(i).setState("9");
					     commentedData.add(handledData.get(i));
					     handledData.remove(i);
						 MainActivity3.resevationsData.clear();
						 MainActivity3.resevationsData.addAll(submittedData);
						 MainActivity3.resevationsData.addAll(acceptedData);
						 MainActivity3.resevationsData.addAll(handledData);
						 MainActivity3.resevationsData.addAll(commentedData);
						 MainActivity3.resevationsData.addAll(resevationsData5);
						 MainActivity3.resevationsData.addAll(cancelledData);
						 adapter.notifyDataSetChanged();
			         }
				  }
		   	 }
	      }
}
