/*
 * Lets a student rate a teacher's service for one queue entry and shows other students' recent
 * comments. Intent extras supply the teacher id, business id, queue id and type. Three GET
 * requests then run independently and fill the header: the teacher's name, avatar and star row;
 * one rating row per evaluation index plus the negative labels; and the list adapter for existing
 * comments. commit() checks the header inputs, posts one record per rating row, then broadcasts
 * the queue id, sets result 1 and closes the screen.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.CommentLowLabel;
import com.ralrovex.thumbup.customview.CommentStar;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.javabean.CommentCommitData;
import com.ralrovex.thumbup.javabean.CommentTeacherInfo;
import com.ralrovex.thumbup.javabean.EvaluationDataBean;
import com.ralrovex.thumbup.javabean.IndexInfo;
import com.ralrovex.thumbup.util.CircleImageView;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.SwitchDpAndPx;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineComment extends Activity implements View.OnClickListener{

	private ListView lv_commont_other;
	private View footerView;//页脚
	private HttpUtils utils;
	private NetworkImageView iv_minecomment_teacher_icon;//被我点赞老师的头像
	private Gson gson;
	private ImageView iv_back_icon;//上一页
	private TextView tv_comment_name;//评论的名字，即老师的名字
	private CommentLowLabel commentLowLabel;//评论的判别选择界面
	private LinearLayout ll_star_container;//评论星星的容器
	/**
	 * Receives the teacher's current star rating as five icons, filled ones first, built in
	 * parserUserJson.
	 */
	private LinearLayout ll_user_start_container;
	
	private String businessId;//老师的服务别的ID号
	private String handledby;//老师的id号
	private CommentTeacherInfo teacherInfo;//封装了老师的信息
	private EditText edt_mine_comment;//评论的详细信息
	private List<IndexInfo> indexStar;//星星等级的指标
	private List<IndexInfo> negativeComment;//负面评论
	/**
	 * Stays null until the evaluation request returns, so the adapter reports zero rows before
	 * that.
	 */
	private List<EvaluationDataBean.EvaluationContentBean> evaluationContentBean;
	private int totalStarCount;//指标的量
	private String Id;//某个队列的Id号,这是最晚的一个参数，是在最后的getextra中搞出来的
	/**
	 * Not used here except to be passed back in the success broadcast.
	 */
	private String type;
	
	/**
	 * Shared by the label listener and the edit box focus listener, so the default praise text is
	 * cleared at most once, by whichever happens first.
	 */
	private boolean firstFocus = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_comment);
		// The header widgets must exist before initData, because the network callbacks write into
		// them.
		initView();//初始化控件
		initData();
		
		
		
	}
	private void initView() {
		lv_commont_other = (ListView) findViewById(R.id.lv_commont_other);
		//手动新建一个部分作为头部
		View headerView = View.inflate(this, R.layout.header_listview_item, null);
		initHeaderView(headerView);//初始化头部，这个方法就是为了找到头部中的控件，并为其赋值是用的
		footerView = View.inflate(this, R.layout.footer_minecomment_listview, null);
		
		// The header and footer go in before any adapter is set; the adapter is attached only once
		// the evaluation response arrives.
		lv_commont_other.addHeaderView(headerView);
		lv_commont_other.addFooterView(footerView);
		

		iv_back_icon = (ImageView) findViewById(R.id.iv_back_icon);
		iv_back_icon.setOnClickListener(this);
	}
	
	
	private void initHeaderView(View headerView) {//初始化头部，这个方法就是为了找到头部中的控件，并为其赋值是用的
		tv_comment_name = (TextView) headerView.findViewById(R.id.tv_comment_name);
		commentLowLabel = (CommentLowLabel) headerView.findViewById(R.id.cll);
		commentLowLabel.setOnSelectListener(new CommentLowLabel.OnSelectListener() {
			//第一次选择labelTv的时候，将文字清除，不用显示了
			@Override
			public void OnSelect(int id) {
				// Choosing a negative label also counts as the first interaction, so the preset
				// text is removed and the student writes their own reason.
				if(firstFocus){
					firstFocus = false;
					edt_mine_comment.setText("");
				}
			}
		});
		ll_star_container = (LinearLayout) headerView.findViewById(R.id.ll_star_container);
		edt_mine_comment = (EditText) headerView.findViewById(R.id.edt_mine_comment);
		ll_user_start_container = (LinearLayout) headerView.findViewById(R.id.ll_user_start_container);
		iv_minecomment_teacher_icon =(NetworkImageView) headerView.findViewById(R.id.iv_minecomment_teacher_icon);
	
		
		// Adds 10 dp of space below the header, converted to pixels for the current screen
		// density.
		headerView.setPadding(0, 0, 0, SwitchDpAndPx.dip2px(this, 10));
		
		//编辑框的默认提示内容
		edt_mine_comment.setText("工作认真负责，态度友好热情，谢谢老师！！！");
		edt_mine_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a gain of focus on the first interaction clears the text; losing focus or
				// later focus changes leave what the user typed.
				if(hasFocus && firstFocus){
					firstFocus = false;
					edt_mine_comment.setText("");
				}
				
			}
		});
	}
	
	//初始化数据
	private void initData() {
	     
		// All four extras are read without null checks, so the starting Intent must carry a Bundle
		// with these keys.
		type = getIntent().getExtras().getString("type");
		handledby = getIntent().getExtras().getString("handledby");
		businessId = getIntent().getExtras().getString("businessId");
		Id = getIntent().getExtras().getString("Id");
		Log.d("tag", Id);
		Log.d("tag", businessId+111+"");
		//设置接口
		utils = new HttpUtils();
		// Gives GET responses a very short cache lifetime, so reopening the screen fetches fresh
		// data.
		utils.configCurrentHttpCacheExpiry(100);
		//解析json数据的工具类
		gson = new Gson();
		
		/*获取负责老师的相关信息*/
		Log.d("tag", "234234234234");
		// The three requests are sent back to back and their callbacks can arrive in any order;
		// each one touches only its own part of the header.
		utils.send(HttpRequest.HttpMethod.GET, "http://campus.example/app/user/findById/"+handledby,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", responseInfo.result+222222+"");
				String result = responseInfo.result;
				parserUserJson(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "访问失败，失败原因：" + msg);
				
				ErrorLogUtil.memoryErrorFile(msg);
				
				Toast.makeText(MineComment.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				
			}
			
		});
		
		utils.send(HttpRequest.HttpMethod.GET, "http://campus.example/app/index/findByBusinessId/" + businessId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", responseInfo.result+11111111+"");
				String result = responseInfo.result;
				parserInsexJson(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "访问失败，失败原因：" + msg);
				
				ErrorLogUtil.memoryErrorFile(msg);
				
				Toast.makeText(MineComment.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				
			}

		});
		
		
		// Asks only for the first page of five comments; the footer's load-more action opens the
		// full list.
		utils.send(HttpRequest.HttpMethod.GET, "http://campus.example/app/evaluation/findBybusinessId/" + businessId + "?pageNo=0&pageSize=5", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", responseInfo.result+"");
				String result = responseInfo.result;
				parserEvaluationJson(result);
				
			}



			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "访问失败，失败原因：" + msg);
				
				ErrorLogUtil.memoryErrorFile(msg);
				
				Toast.makeText(MineComment.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	//解析其他评论的数据
		private void parserEvaluationJson(String reuslt) {
			EvaluationDataBean evaluationDataBean = gson.fromJson(reuslt, EvaluationDataBean.class);
			
			// Keeps the whole content list; getView reads it directly by position.
			evaluationContentBean = evaluationDataBean.content;
			
			lv_commont_other.setAdapter(new OtherCommontAdater());
			

			
		}
	private void parserInsexJson(String result) {
		// Fresh lists are created on every call, so a failed or "defeat" response leaves them
		// empty rather than null.
		indexStar = new ArrayList<IndexInfo>();
		negativeComment = new ArrayList<IndexInfo>();
		try {
			JSONObject indexJson = new JSONObject(result);
			String state = indexJson.optString("state");
			
			// Returns before addStarView, so no rating rows are built and totalStarCount stays 0;
			// commit then sends a single unscored record.
			if ("defeat".equals(state)) {
				Toast.makeText(this, "获取数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject contentObj = indexJson.optJSONObject("content");
			JSONArray indexArr = contentObj.optJSONArray("EvaluationIndex");
			for (int i = 0; i < indexArr.length(); i++) {
				IndexInfo ii = new IndexInfo();
				JSONObject tempJson = indexArr.getJSONObject(i);
				ii.setId(tempJson.optString("id"));
				ii.setTitle(tempJson.optString("title"));
				indexStar.add(ii);
			}
			JSONArray negArr = contentObj.optJSONArray("CommonLabel");
			for (int i = 0; i < negArr.length(); i++) {
				IndexInfo ii = new IndexInfo();
				JSONObject obj = negArr.getJSONObject(i);
				ii.setId(obj.optString("id"));
				ii.setTitle(obj.optString("content"));
				negativeComment.add(ii);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//评论的指标，就是用户的服务等级的评价
		addStarView();
	}
		
		/**
		 * Fills the teacher section of the header. A JSON error returns before any view is
		 * changed, so the name, avatar and stars stay empty.
		 */
		private void parserUserJson(String result) {
			try {
				JSONObject teacherJson = new JSONObject(result);
				JSONObject teacherContent = teacherJson.optJSONObject("content");
				
				teacherInfo = new CommentTeacherInfo();
				
				teacherInfo.setStar(teacherContent.optInt("star"));
				teacherInfo.setRealname(teacherContent.optString("realname"));
				teacherInfo.setImage(teacherContent.optString("image"));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			tv_comment_name.setText("负责老师：" +teacherInfo.getRealname());
			iv_minecomment_teacher_icon.setDefaultImageResId(R.drawable.toux);
			iv_minecomment_teacher_icon.setErrorImageResId(R.drawable.toux);
			iv_minecomment_teacher_icon.setImageUrl("http://campus.example/upload/teacher/"+teacherInfo.getImage(), VolleyUtil.getInstance(this).getImageLoader());
			// One square size and left margin are shared by all five star icons.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.xing_with),getResources().getDimensionPixelOffset(R.dimen.xing_with));
			lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.xing_margin_left);
			
			//真实打星
			for (int i = 0; i <teacherInfo.getStar(); i++) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.xing_1);
				ll_user_start_container.addView(iv, lp);
				LogUtil.logD("添加星星1了2131361808");
			}
			//需要打星的值
			for (int i = 0; i <5-teacherInfo.getStar(); i++) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.xing_2);
				ll_user_start_container.addView(iv, lp);
				LogUtil.logD("添加星星2了2131361808");
			}
			
			
		}


	//创建评论的指标等级，就是星星文字的哪个东西
	private void addStarView() {
		// Fixes the number of rating rows that commit later walks; it stays 0 until the index
		// response has been parsed.
		totalStarCount = indexStar.size();
		for (int i = 0; i < totalStarCount; i++) {
			// Each row is inflated from item_score_view, and commit reads the CommentStar as child
			// 1 of the row's LinearLayout, so that layout order must stay the same.
			View view = View.inflate(this, R.layout.item_score_view, null);
			CommentStar crb = (CommentStar) view.findViewById(R.id.rb_comment_star);
			//给每个星星添加一个监听器
			crb.setOnSelectStarListener(new CommentStar.OnSelectorStarListener() {
				
				@Override
				
				
				//给单个星星添加监听器
				public void starSelector(String starNumber) {
					// Any row set to 2 or fewer shows the negative label panel; a later row at 3
					// or more hides it again, so the last selection wins.
					if (Integer.valueOf(starNumber) <= 2) {
						commentLowLabel.setVisibility(View.VISIBLE);
					} else {
						commentLowLabel.setVisibility(View.GONE);
					}
				}
			});
			TextView tv = (TextView) view.findViewById(R.id.tv_score_title);
			tv.setText(indexStar.get(i).getTitle() + " :");
			ll_star_container.addView(view);//将每个星星添加到星星的父容器里面
		}
		// The labels are added once per index response, after all rows, using the same parse pass.
		commentLowLabel.addLabel(negativeComment);//将负面评论添加到负面评论的父容器里面
	}
	
	//加载更多
	public void loadMore(View view) {
		Intent intent = new Intent(this, MoreCommentActivity.class);
		intent.putExtra("businessId", businessId);
		startActivity(intent);
	}
	
	
	/**
	 * Checks run in order and each failed check shows a toast and stops before any request. Text
	 * length, after trimming, must be between 5 and 499 characters: four characters is rejected,
	 * 500 is rejected.
	 */
	public void commit(View view) {
		
		//限制5<=评论的内容长度<500
		List<CommentCommitData> evaluationsJson = new ArrayList<CommentCommitData>();
		String content = edt_mine_comment.getText().toString().trim();
		
		if (TextUtils.isEmpty(content) || content.length() < 5) {
			Toast.makeText(this, "你的评价内容不足5个字，请添加", Toast.LENGTH_LONG).show();
			return;
		} else if (content.length() >= 500) {
			Toast.makeText(this, "你的评价内容超出了500字，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		//如果第一项星级低于3且未选择负面标签，则提示并结束
		if (totalStarCount > 0 && ((CommentStar)((LinearLayout)ll_star_container.getChildAt(0)).getChildAt(1)).getStarnumber() < 3 
				&& "".equals(commentLowLabel.getLabelId())) {
			
			Toast.makeText(this, "你还未进行负面详情选择，请选择", Toast.LENGTH_SHORT).show();
			return ;
		}

		if(totalStarCount!=0){
			// Rows are read by position, so row i is paired with indexStar.get(i); one unscored
			// row (score 0) stops the whole submission, even after earlier rows were checked.
			for (int i = 0; i < totalStarCount; i++) {
				CommentCommitData commitData = new CommentCommitData();
				
				commitData.setQueueid(Id);
				
				CommentStar rb = (CommentStar) ((LinearLayout) ll_star_container.getChildAt(i)).getChildAt(1);
				int rat = rb.getStarnumber();
				if (rat == 0) {
					Toast.makeText(this, "你还有评分项没有操作，请先评分", Toast.LENGTH_SHORT).show();
					return;
				}
				
				commitData.setIndexid(indexStar.get(i).getId());
				commitData.setScore(rat);
				commitData.setContent(content);
				commitData.setCreatedby(Constants.userid);
				
				// Every record carries the same text, user id and label id; only the index id and
				// score differ.
				commitData.setNegativeEvaId(commentLowLabel.getLabelId());
				evaluationsJson.add(commitData);
			}
		}else{
			// With no indexes loaded, a single record without index id or score is still
			// submitted.
			CommentCommitData commitData = new CommentCommitData();
			
			commitData.setQueueid(Id);
			commitData.setContent(content);
			commitData.setCreatedby(Constants.userid);
			
			commitData.setNegativeEvaId(commentLowLabel.getLabelId());
			evaluationsJson.add(commitData);
		}
		
		
		
		//提交前的json数据转换
		
		String json = gson.toJson(evaluationsJson);
		Log.d("tag", "-------------+++++++++---------____----=++="+json);
		//将json数据传输到服务器
		RequestParams params = new RequestParams();
		params.addBodyParameter("evaluationsJson", json);
		// The selected label id goes into each record and is also sent as its own form field.
		params.addBodyParameter("negativeEvaId", commentLowLabel.getLabelId());
		LogUtil.logD("cll.getLabelId() = " + commentLowLabel.getLabelId());
		
		//进度
		final ProgressHUD mProgressHUD =  ProgressHUD.show(this,"", true, false, null); 
		
		//提交评论的数据
		utils.send(HttpRequest.HttpMethod.POST, "http://campus.example/app/evaluation/addOne", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", responseInfo.statusCode + responseInfo.result);
				String result = responseInfo.result;
				
				try {
					JSONObject ratJson = new JSONObject(result);
					String state = ratJson.getString("state");
					// Only an exact "success" state counts; any other state or missing key is
					// recorded by ErrorLogUtil with the raw response.
					if ("success".equals(state)) {
						Toast.makeText(MineComment.this, "评论成功", Toast.LENGTH_SHORT).show();
							
							//直接发送广播的状态
							Intent intent = new Intent();
							// Listeners on this action get the queue id, type and kind "2" so they
							// can update that entry.
							intent.setAction("aaa.bbb.ccc");						//设置action
							intent.putExtra("id", Id);					//传递队列的id
							LogUtil.logD("Id" + Id);
							intent.putExtra("type", type);
							intent.putExtra("kind", "2");
							sendBroadcast(intent);					//发送广播
							
							// Result code 1 is set before finish so the starting activity receives
							// it.
							setResult(1);
							
							finish();
					} else {
						
						ErrorLogUtil.memoryErrorFile(result);
						
						Toast.makeText(MineComment.this, "提交不成功，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
					ErrorLogUtil.memoryErrorFile(result);
					Toast.makeText(MineComment.this, "提交不成功，请稍后重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				//结束刷新进度条
				mProgressHUD.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "失败了啊"+msg);
				//结束刷新进度条
				mProgressHUD.dismiss();
				
				ErrorLogUtil.memoryErrorFile(msg);
				
				Toast.makeText(MineComment.this, "连接服务器失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_icon:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Caches the four row views so a recycled row skips findViewById.
	 */
	private class OtnerContextHolder{
		TextView tv_other_comment_name;
		TextView tv_other_comment_time;
		TextView tv_other_comment_context;
		CircleImageView iv_other_comment_icon;
	}
	private class OtherCommontAdater extends BaseAdapter{

		/**
		 * Rebuilt on every getView call and used right away, so it never carries a value from one
		 * row to the next.
		 */
		private String url;

		@Override
		public int getCount() {
			return evaluationContentBean!=null ? evaluationContentBean.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Position and id are not needed by this list, so both return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contenView, ViewGroup parent) {
			View view;
			OtnerContextHolder holder;
			//添加部分的一种优化写法
			if(contenView != null){
				view = contenView;
				holder = (OtnerContextHolder) view.getTag();
			}else{
				view = View.inflate(MineComment.this, R.layout.item_other_comment_listview, null);
				holder = new OtnerContextHolder();
				holder.iv_other_comment_icon = (CircleImageView) view.findViewById(R.id.iv_other_comment_icon);
				holder.tv_other_comment_name = (TextView) view.findViewById(R.id.tv_other_comment_name);
				holder.tv_other_comment_time = (TextView) view.findViewById(R.id.tv_other_comment_time);
				holder.tv_other_comment_context = (TextView) view.findViewById(R.id.tv_other_comment_context);
				view.setTag(holder);
			}
			// The position is in range because getCount returned the same list's size; the header
			// and footer are not part of this adapter's positions.
			EvaluationDataBean.EvaluationContentBean bean = evaluationContentBean.get(position);
			holder.tv_other_comment_name.setText(bean.creatorname);
			holder.tv_other_comment_time.setText(bean.createdate);
			holder.tv_other_comment_context.setText(bean.content);
			
			
			// An empty image name gives a null url; otherwise the name is appended to the student
			// upload path, and the default and error images both fall back to tx_yuan.
			if(TextUtils.isEmpty(bean.creatorimg)){
				url = null;
			}else{
				url = "http://campus.example/home/upload/student/"+ bean.creatorimg;
			}
			
			holder.iv_other_comment_icon.setDefaultImageResId(R.drawable.tx_yuan);
			holder.iv_other_comment_icon.setErrorImageResId(R.drawable.tx_yuan);
			holder.iv_other_comment_icon.setImageUrl(url, VolleyUtil.getInstance(MineComment.this).getImageLoader());
			return view;
		}
		
	}
	
}
