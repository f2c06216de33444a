/*
 * Supplies grid cells that each show a business item's name and a reserved-people line. The count
 * inside that line is green when it is exactly "0" and red otherwise. Each cell's views are found
 * once and kept in an ItemDetail holder stored in the view's tag, so recycled views skip the
 * lookups.
 */
package com.ralrovex.thumbup.college;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.javabean.collegeBusinissbean;
import com.ralrovex.thumbup.util.LogUtil;

import java.util.List;

public class CollegeGridAdapter extends BaseAdapter{
	
	private Context context;
	private List<collegeBusinissbean>listData;
	public CollegeGridAdapter(List<collegeBusinissbean> listData,
			Context context) {
		this.listData=listData;
		this.context=context;

	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of throwing.
		if (null != listData) {
			LogUtil.logD("有多少个业务"+listData.size());
			return listData.size();
		} else {
			LogUtil.logD("有多少个业务"+0);
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemDetail detail = null;
		if (view == null) {
			detail=new ItemDetail();
			// The context is cast to Activity to reach its inflater, so the constructor must be
			// given an Activity.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_office_gridview, null);
			detail.title=(TextView) view.findViewById(R.id.tv_office_event);
			detail.countnum=(TextView) view.findViewById(R.id.tv_office_num);
			view.setTag(detail);	
		}
		else if(view!=null) {
			detail = (ItemDetail)view.getTag();
		}
		detail.title.setText(listData.get(position).getName());
		String string="当前预约人数"+listData.get(position).getCountnum()+"人";
		// 人数从第6个字符开始着色
		int start=6;
		SpannableStringBuilder style=new SpannableStringBuilder(string);
		if("0".equals(listData.get(position).getCountnum())){	
			
			// "当前预约人数" is six characters long. For a count of "12" the text is 当前预约人数12人, and the
			// span covers indexes 6 to 8, which colors exactly "12".
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green)),start,start+(listData.get(position).getCountnum()+"").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}	else {
			style.setSpan(new ForegroundColorSpan(Color.RED),start,start+(listData.get(position).getCountnum()+"").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		detail.countnum.setText(style);
		return view;
	}
	/**
	 * View holder kept in a cell's tag so getView can refill recycled cells without new
	 * findViewById calls.
	 */
	class ItemDetail {
		TextView title;
		TextView countnum;
	}

}
