/*
 * Supplies list rows that each show one entry's description text. A row layout is inflated once,
 * and its text view is cached in a holder set as the view's tag, so recycled rows skip the lookup.
 * The context must be an Activity, because inflation goes through its layout inflater.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

import java.util.List;

public class OfficeReAdapte extends BaseAdapter{
	List<OfficeDetailList> officeData;
	Context context;

	public OfficeReAdapte(List<OfficeDetailList> data, Context c) {
		this.officeData = data;
		context = c;
	}

	@Override
	public int getCount() {
		return officeData.size();
	}

	@Override
	public Object getItem(int position) {
		return officeData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Detail de = null;
		if (convertView == null) {
			 de = new Detail();
			 convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_office_detail, null);
			 de.textView = (TextView) convertView.findViewById(R.id.tv_office_need_adapter);
			convertView.setTag(de);
		} else {
			if (convertView != null) {
				de = (Detail) convertView.getTag();
			}
		}
		de.textView.setText(officeData.get(position).getDescription());
		return convertView;
	}

	class Detail {

		TextView textView;

	}
}
