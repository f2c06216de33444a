/*
 * An Activity that lists message-board entries for one business. onCreate reads the type extra,
 * sets the title from it and binds an OfficeWordsAdapter over the leaveDatas list. It then starts
 * a GET request whose reply turns each JSON entry into a Leave appended to that same list.
 * Failures write the response or error text through ErrorLogUtil and show a network toast. The
 * empty-state text stays visible while the list has no entries.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//留言板
public class LeaveWords extends Activity {

	private ListView mListView;
	private ProgressHUD mProgressHUD;
	private List<Leave> leaveDatas=new ArrayList<Leave>();
	OfficeWordsAdapter adapter=null;
	private TextView textView;//空数据显示
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		// getExtras returns null when the Intent has no extras, so this activity must be started
		// with a bundle holding type.
		type = getIntent().getExtras().getString("type");
		LogUtil.logD("type = " + type);
		initTitle();
		initview();
		// Runs after initview because the response callback calls adapter.notifyDataSetChanged and
		// needs the adapter to exist.
		leavemessage(0, 10);

	}
	
	/**
	 * 获取留言数据
	 */
	private void leavemessage(int pageNo,int PageSize){
		// Shown before the request is queued and dismissed in both listeners.
		mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://queue-service.example/app/queue/more/content")
				.buildUpon();
		// Constants.id selects the business and type selects the list, giving a query such as
		// ?businessid=…&type=2.
		uriBuild.appendQueryParameter("businessid", Constants.id);
		uriBuild.appendQueryParameter("type", type);
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (mProgressHUD != null) {
							mProgressHUD.dismiss();
						}
						try {
							LogUtil.logD("leavemessage info.\n" + response);
							JSONObject respon = new JSONObject(response);
							if (respon.optString("state").equals("success")) {
								// If content is missing, optJSONArray returns null and
								// array.length() throws. The catch below then logs the response
								// and shows the toast.
								JSONArray array=respon.optJSONArray("content");
								for(int i=0;i<array.length();i++){
									JSONObject obj=array.getJSONObject(i);
									Leave leave=new Leave();
									leave.setContent(obj.optString("content"));
									leave.setCreatedate(obj.optString("createdate"));
									leave.setApname(obj.optString("apname"));
									leave.setCreatorimg(obj.optString("image"));
									leaveDatas.add(leave);
								}
								// The adapter holds the same list that was just appended to, so
								// this call is enough to redraw the rows.
								adapter.notifyDataSetChanged();
							}else{
								// 记录错误
								ErrorLogUtil.memoryErrorFile(response);
								Toast.makeText(LeaveWords.this, "网络错误，请检查您的 网络连接！",
										Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogUtil.memoryErrorFile(response);
							Toast.makeText(LeaveWords.this, "网络错误，请检查您的 网络连接！",
									Toast.LENGTH_SHORT).show();

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressHUD != null) {
							mProgressHUD.dismiss();
						}
						LogUtil.logD("leavemessage fail.\n" + error.getMessage());
						ErrorLogUtil.memoryErrorFile(error.getMessage());
						Toast.makeText(LeaveWords.this, "网络错误，请检查您的 网络连接！",
								Toast.LENGTH_SHORT).show();

					}
				});

		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	private void initview(){
		//获取listview并进行设置
		textView=(TextView) findViewById(R.id.tv_office_more_leave);
		mListView=(ListView)findViewById(R.id.lv_office_leave);
		
		adapter=new OfficeWordsAdapter(this, leaveDatas);
		mListView.setAdapter(adapter);
		// The ListView shows textView instead of rows whenever the adapter reports zero items.
		mListView.setEmptyView(textView);
	}
	
	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.title_tv);
		// type 2 picks the school-office title. Any other value, including null, picks the college
		// title.
		if ("2".equals(type)) {
			textView.setText("校机关业务预约");
		} else {
			textView.setText("学院预约");
		}
		ImageView imageView = (ImageView) findViewById(R.id.title_back_img);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
