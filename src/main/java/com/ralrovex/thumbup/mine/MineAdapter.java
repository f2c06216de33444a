/*
 * Binds a caller-owned list of MineResevation entries to rows inflated from item_1 and reuses
 * recycled rows through a Budder holder kept in each view's tag. Each row shows the title, serial
 * number and description. The entry's state string then picks a status image and which of the
 * cancel, comment and view-comments buttons are visible. Once a click listener is set, the row and
 * those three buttons all report to it: the buttons carry their position as an Integer tag, and
 * the row carries its Budder.
 */
package com.ralrovex.thumbup.mine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

import java.util.List;

public class MineAdapter extends BaseAdapter {
	/**
	 * The caller's list object, not a copy, so the caller's changes appear after
	 * notifyDataSetChanged.
	 */
	private List<MineResevation> resevationsData; 	//预约信息数据源
	private Context context;
	private View.OnClickListener listener;
	
	public MineAdapter(List<MineResevation> resevationsData, Context context) {
		this.resevationsData = resevationsData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return resevationsData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Budder budder = null;
		
		// A new row inflates item_1 and caches its child views in a Budder stored as the row's
		// tag.
		if(convertView == null){
			budder = new Budder();
			budder.position = position;
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_1, null);
			budder.title = (TextView) convertView.findViewById(R.id.tv_mine_title_hall);
			budder.imageView = (ImageView) convertView.findViewById(R.id.imag_mine_title_hall);
            budder.detail = (TextView) convertView.findViewById(R.id.tv_mine_descreb);
			budder.resevnum = (TextView) convertView.findViewById(R.id.tv_mine_resenum);
			budder.commentButton = (Button) convertView.findViewById(R.id.btn_mine_comment);
			budder.cancelButton = (Button) convertView.findViewById(R.id.btn_mine_cancel);
			budder.lookCommentBtn = (Button) convertView.findViewById(R.id.btn_look_comment);
			budder.btn_comment_config = (Button) convertView.findViewById(R.id.btn_comment_config);
			convertView.setTag(budder);
		}else if(convertView != null){
			budder = (Budder) convertView.getTag();
			budder.position = position;
		}
		budder.title.setText(resevationsData.get(position).getTitle());
		budder.resevnum.setText("预约号："+resevationsData.get(position).getSerialno());
		budder.detail.setText(resevationsData.get(position).getDescription());
		
		
		// Each state string selects one button set and one image; states 3 and 8 show only the
		// comment button. A state that matches no branch keeps the visibility and image the
		// recycled row had before.
		if (resevationsData.get(position).getState().equals("3") || resevationsData.get(position).getState().equals("8")){
			budder.cancelButton.setVisibility(View.GONE);
			budder.commentButton.setVisibility(View.VISIBLE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.ybl);
		}else if(resevationsData.get(position).getState().equals("1") || resevationsData.get(position).getState().equals("2")){
			budder.cancelButton.setVisibility(View.VISIBLE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.yqr);
		}else if(resevationsData.get(position).getState().equals("4") || resevationsData.get(position).getState().equals("9")){
			budder.cancelButton.setVisibility(View.GONE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.VISIBLE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.ypj);
		}else if(resevationsData.get(position).getState().equals("7")){
			budder.cancelButton.setVisibility(View.GONE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.yqr);
		}else if(resevationsData.get(position).getState().equals("6")){
			budder.cancelButton.setVisibility(View.VISIBLE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.ytj);
		}else if(resevationsData.get(position).getState().equals("0") || resevationsData.get(position).getState().equals("10")){		
			budder.cancelButton.setVisibility(View.GONE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.yqx);
		}else if(resevationsData.get(position).getState().equals("5")){
			budder.cancelButton.setVisibility(View.GONE);
			budder.commentButton.setVisibility(View.GONE);
			budder.lookCommentBtn.setVisibility(View.GONE);
			budder.btn_comment_config.setVisibility(View.GONE);
			budder.imageView.setImageResource(R.drawable.ygh);
		}
		
		// Rows bound before a listener is set get no click handlers. Tags are reset on every bind,
		// so a recycled button reports its new position.
		if(listener != null){
			convertView.setOnClickListener(listener);
			budder.cancelButton.setTag(position);
			budder.cancelButton.setOnClickListener(listener);
			budder.commentButton.setTag(position);
			budder.commentButton.setOnClickListener(listener);
			budder.lookCommentBtn.setTag(position);
			budder.lookCommentBtn.setOnClickListener(listener);
		}	
		return convertView;
	}
	
	
	/**
	 * Cached child views of one row, plus the position last bound to it, which the row-container
	 * click handler reads.
	 */
	public class Budder{
		TextView detail;
		TextView title;
		TextView resevnum;
		ImageView imageView;
		Button commentButton;
		Button lookCommentBtn;
		Button btn_comment_config;
		Button cancelButton;
		int position;
	}
	
	/**
	 * Stores the one listener that getView attaches to each row and its cancel, comment and
	 * view-comments buttons; it only affects rows bound afterwards.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		this.listener = listener;
	}
}
