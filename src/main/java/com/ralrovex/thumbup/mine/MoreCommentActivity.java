/*
 * Lists the evaluations for one business id in a list that loads more pages on demand. onCreate
 * finds the views, reads businessId and sends the first page request, then wires the back button.
 * Each reply is parsed with Gson and appended to evaluationContentBean, the single list the inner
 * adapter reads. The first reply attaches the adapter; replies to load-more requests notify it
 * instead. current counts successful replies and supplies the next page number.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.LoadMoreListView;
import com.ralrovex.thumbup.javabean.EvaluationDataBean;
import com.ralrovex.thumbup.util.CircleImageView;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MoreCommentActivity extends Activity implements LoadMoreListView.OnRefreshListener {

	private String businessId;

	/**
	 * Only successful replies increment this value, so after a failed load-more the next attempt
	 * asks for the same page again.
	 */
	private int current = 1;

	private TextView textView;

	private LoadMoreListView lv_more_comment;

	/**
	 * The adapter's only data source. It is only ever appended to, never cleared.
	 */
	private List<EvaluationDataBean.EvaluationContentBean> evaluationContentBean;

	private ImageView iv_back_icon;

	private MoreCommentAdapter adapter;

	private HttpUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment);

		initView();

		initData();

		initListener();
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.tv_more_comment);

		lv_more_comment = (LoadMoreListView) findViewById(R.id.lv_more_comment);
		
		// The empty view shows whenever the list has no rows, including before the adapter is
		// attached.
		lv_more_comment.setEmptyView(textView);

		iv_back_icon = (ImageView) findViewById(R.id.iv_back_icon);

		lv_more_comment.setOnRefreshListener(this);
	}

	private void initData() {
		businessId = getIntent().getExtras().getString("businessId");

		evaluationContentBean = new ArrayList<EvaluationDataBean.EvaluationContentBean>();

		// A single HttpUtils instance is reused for every page request.
		utils = new HttpUtils();

		// The first request is page 0 with 30 rows (pages 0 and 1 of 15). Each later load-more uses
		// pageNo=current with 15 rows. After the first reply, current is 2, so the first load-more
		// asks for page 2.
		httpGetCommentData(0, 30, 0);

		// Created here but attached to the list only when the first reply is parsed with state 0.
		adapter = new MoreCommentAdapter();
	}

	/**
	 * Mode 0 is the first load and mode 1 is a load-more; it is passed through to the parser. For
	 * example, businessId "b7" with page 2 and size 15 requests
	 * findBybusinessId/b7?pageNo=2&pageSize=15.
	 */
	private void httpGetCommentData(int pageNo, int pageSize, final int state) {

		utils.send(HttpRequest.HttpMethod.GET,
				"http://service.example/app/evaluation/findBybusinessId/"
						+ businessId + "?pageNo=" + pageNo + "&pageSize="
						+ pageSize, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", responseInfo.result);
						String result = responseInfo.result;
						MoreCommentActivity.this.parserEvaluationJson(result,
								state);
						current++;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure leaves both the list and current unchanged.
						Log.d("tag", "访问失败，失败原因：" + msg);
						ErrorLogUtil.memoryErrorFile(msg);
						Toast.makeText(MoreCommentActivity.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void parserEvaluationJson(String reuslt, int state) {
		Gson gson = new Gson();

		EvaluationDataBean evaluationDataBean = gson.fromJson(reuslt,
				EvaluationDataBean.class);

		// On the first load, rows are added only when the reply's state is "success". The adapter
		// is attached either way, so an empty result falls back to the empty view.
		if (state == 0) {
			if ("success".equals(evaluationDataBean.state)) {
				evaluationContentBean
						.addAll(evaluationDataBean.content);
			}
			lv_more_comment.setAdapter(adapter);
		} else if (state == 1) {
			// Load-more appends without checking the reply's state. Empty content only shows a
			// toast, and refreshFinish still runs to take the list out of its loading state.
			if (evaluationDataBean.content.size() == 0) {
				Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
			evaluationContentBean.addAll(evaluationDataBean.content);
			lv_more_comment.refreshFinish();
			adapter.notifyDataSetChanged();
		}
	}

	private void initListener() {
		iv_back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void OnLoadMore() {
		httpGetCommentData(current, 15, 1);
	}

	private class MoreCommentAdapter extends BaseAdapter {

		private String url;

		@Override
		public int getCount() {
			// Returns the size of the shared list, or 0 if the list is null.
			return evaluationContentBean != null ? evaluationContentBean.size()
					: 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView already carries the holder that was stored as its tag when it
			// was inflated.
			OtnerContextHolder holder = null;
			if (convertView != null) {
				holder = (OtnerContextHolder) convertView.getTag();
			} else {
				new OtnerContextHolder();
				convertView = View.inflate(MoreCommentActivity.this,
						R.layout.item_other_comment_listview, null);
				holder = new OtnerContextHolder();
				holder.iv_other_comment_icon = (CircleImageView) convertView
						.findViewById(R.id.iv_other_comment_icon);
				holder.tv_other_comment_name = (TextView) convertView
						.findViewById(R.id.tv_other_comment_name);
				holder.tv_other_comment_time = (TextView) convertView
						.findViewById(R.id.tv_other_comment_time);
				holder.tv_other_comment_context = (TextView) convertView
						.findViewById(R.id.tv_other_comment_context);
				convertView.setTag(holder);
			}

			EvaluationDataBean.EvaluationContentBean bean = evaluationContentBean
					.get(position);

			holder.tv_other_comment_name.setText(bean.creatorname);

			holder.tv_other_comment_time.setText(bean.createdate);

			holder.tv_other_comment_context.setText(bean.content);

			LogUtil.logD(bean.creatorimg);
			// When creatorimg is empty, no URL: the image view shows its default picture.
			// Otherwise the file name is appended to the upload path.
			if(TextUtils.isEmpty(bean.creatorimg)){
				url = null;
			}else{
				url = "http://service.example/home/upload/student/"+bean.creatorimg;
			}
			// The placeholder and error images are set on every bind, before the URL, so a
			// recycled row cannot keep the previous row's settings.
			holder.iv_other_comment_icon.setDefaultImageResId(R.drawable.tx_yuan);
			holder.iv_other_comment_icon.setErrorImageResId(R.drawable.tx_yuan);
			holder.iv_other_comment_icon.setImageUrl(url,
					VolleyUtil.getInstance(MoreCommentActivity.this)
							.getImageLoader());
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView does not repeat the findViewById lookups for recycled
	 * rows.
	 */
	private class OtnerContextHolder {
		CircleImageView iv_other_comment_icon;

		TextView tv_other_comment_name;

		TextView tv_other_comment_time;

		TextView tv_other_comment_context;
	}
}
