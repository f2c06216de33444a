/*
 * Supplies list rows for message entries, each with a round avatar loaded over the network plus
 * author name, date and content text. A row is inflated once and its four child views are cached
 * in a holder stored as the tag, which recycled rows reuse. The context is cast to Activity for
 * inflation, and the same context obtains the shared image loader.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.util.CircleImageView;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.List;

public class OfficeWordsAdapter extends BaseAdapter {
	private Context context;
	private List<Leave> leaveDatas;

	public OfficeWordsAdapter(Context context, List<Leave> leaveDatas) {
		super();
		this.context = context;
		this.leaveDatas = leaveDatas;
	}

	@Override
	public int getCount() {
		return leaveDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return leaveDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordsData wordsData = null;
		if (convertView == null) {
			wordsData = new WordsData();
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_office_leave,
					null);
			wordsData.imageView = (CircleImageView) convertView.findViewById(R.id.image_office_leave);
			wordsData.name = (TextView) convertView.findViewById(R.id.tv_office_leave_name);
			wordsData.time = (TextView) convertView.findViewById(R.id.tv_office_leave_time);
			wordsData.content = (TextView) convertView.findViewById(R.id.tv_office_leave_words);
			convertView.setTag(wordsData);
		} else {
			if (convertView != null) {
				wordsData = (WordsData) convertView.getTag();
			}
		}
		// Placeholder and error images are set on every bind, before the URL, because the same
		// view is reused for different rows.
		wordsData.imageView.setDefaultImageResId(R.drawable.tx_yuan);
		wordsData.imageView.setErrorImageResId(R.drawable.tx_yuan);
		// The avatar address is a fixed server folder plus the entry's image file name, fetched
		// through the app-wide Volley image loader.
		wordsData.imageView.setImageUrl("http://campus-server.example/home/upload/student/" + leaveDatas.get(position).getCreatorimg(), VolleyUtil.getInstance(context).getImageLoader());
		wordsData.content.setText(leaveDatas.get(position).getContent());
		wordsData.name.setText(leaveDatas.get(position).getApname());
		wordsData.time.setText(leaveDatas.get(position).getCreatedate());

		return convertView;
	}

	class WordsData {
		CircleImageView imageView;
		TextView name;
		TextView time;
		TextView content;

	}

}
