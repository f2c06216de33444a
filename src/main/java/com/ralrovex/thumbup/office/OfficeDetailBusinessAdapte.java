/*
 * Renders each business entry of the detail model as a list row that shows its title and a booking
 * line, with only the count digits tinted red. Rows are recycled through a ViewHolder stored in
 * the view tag, so findViewById runs only when a row is first inflated and reused rows just get
 * new text.
 */
package com.ralrovex.thumbup.office;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

import java.util.List;

public class OfficeDetailBusinessAdapte extends BaseAdapter {
    Context context;
    private List<OfficeDetailBusinessModel.ContentEntity.BusinessEntity> data;
    private LayoutInflater inflater;

    public OfficeDetailBusinessAdapte(Context context, List<OfficeDetailBusinessModel.ContentEntity.BusinessEntity> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of throwing; getItem and getView still assume
        // the list is non-null once the count is above zero.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_business_detail, null);
            holder = new ViewHolder();
            holder.tv_business_event = (TextView) convertView.findViewById(R.id.tv_business_event);
            holder.tv_business_num = (TextView) convertView.findViewById(R.id.tv_business_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title must be non-null, because toString is called on it directly.
        holder.tv_business_event.setText(data.get(position).getTitle().toString());//业务标题

        SpannableStringBuilder style = new SpannableStringBuilder("当前预约人数" + this.data.get(position).getCountnum() + "人");
        int length = "当前预约人数".length();
        // The span starts right after the fixed prefix and covers only the digits. For countnum 15
        // the text is 当前预约人数15人 and the prefix is 6 characters long, so characters 6 up to 8 turn
        // red and the trailing 人 keeps the default color.
        style.setSpan(new ForegroundColorSpan(Color.RED), length, length + new StringBuilder(String.valueOf(this.data.get(position).getCountnum())).toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_business_num.setText(style);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_business_event;
        TextView tv_business_num;
    }
}
