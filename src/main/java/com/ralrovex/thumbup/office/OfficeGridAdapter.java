/*
 * Binds OfficeGidJb items to grid cells that show a title and the line 当前预约人数N人, with N green when
 * the count text is exactly "0" and red otherwise. The adapter keeps the caller's list by
 * reference, so it always shows what the owning activity last added once notifyDataSetChanged is
 * called. Cells are recycled through an ItemDetail holder stored in the view tag.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.util.LogUtil;

import java.util.List;

public class OfficeGridAdapter extends BaseAdapter {

    private Context context;
    private List<OfficeGidJb> listData;

    public OfficeGridAdapter(List<OfficeGidJb> listData, Context context) {
        // listData must be non-null, because size() is called here and again in getCount.
        LogUtil.logD("" + listData.size());
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        LogUtil.logD("" + listData.size());
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemDetail {
        TextView title;
        TextView countnum;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemDetail detail = null;
        if (view == null) {
            detail = new ItemDetail();
            // context must be an Activity, since the cast throws ClassCastException for any other
            // Context.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_office_gridview, null);
            detail.title = (TextView) view.findViewById(R.id.tv_office_event);
            detail.countnum = (TextView) view.findViewById(R.id.tv_office_num);
            view.setTag(detail);
        } else if (view != null) {
            detail = (ItemDetail) view.getTag();
        }

        detail.title.setText(listData.get(position).getTitle());

        int length = "当前预约人数".length();
        SpannableStringBuilder style = new SpannableStringBuilder("当前预约人数" + listData.get(position).getCountnum() + "人");
        // The test compares text, so only "0" turns green while "00" or " 0" stay red. For "0" the
        // span covers characters 6 to 7, which is just that digit after the 6-character prefix.
        if (("0").equals(listData.get(position).getCountnum())) {
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green)), length, length + new StringBuilder(String.valueOf(listData.get(position).getCountnum())).toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new ForegroundColorSpan(Color.RED), length, length + new StringBuilder(String.valueOf(listData.get(position).getCountnum())).toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        detail.countnum.setText(style);
        return view;
    }

}
