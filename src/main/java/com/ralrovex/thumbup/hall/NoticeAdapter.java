/*
 * Supplies one text row per notice, showing its name, for the hall screen's notice list. It reads
 * the list it was given, so rows follow later additions once the list is refreshed.
 */
package com.ralrovex.thumbup.hall;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	Context context;
	List<Notice> noticeData;

	public NoticeAdapter(Context context, List<Notice> noticeData) {
		this.context = context;
		this.noticeData = noticeData;
	}

	@Override
	public int getCount() {
		return noticeData.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View coverView, ViewGroup parent) {
		NoticeView notice = null;
		// Each cell is inflated once and its TextView is kept in a holder in the tag, so recycled
		// rows skip findViewById. The context must be an Activity for the cast.
		if (coverView == null) {
			notice = new NoticeView();
			coverView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_hall_notice, null);
			notice.textView = (TextView) coverView
					.findViewById(R.id.tv_hall_notice);
			coverView.setTag(notice);
		} else if (coverView != null) {
			notice = (NoticeView) coverView.getTag();
		}
		notice.textView.setText(noticeData.get(position).getName());
		return coverView;
	}

	class NoticeView {
		TextView textView;
	}
}
