/*
 * Fills each grid cell with a hall's title and a waiting-count line whose number is drawn in red.
 * It reads from the list it is given, so the owner changes Hall entries in that same list and then
 * calls notifyDataSetChanged to redraw.
 */
package com.ralrovex.thumbup.hall;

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

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	
		public List<Hall> hallData = new ArrayList<Hall>();
		public Context context;
		
		/**
		 * Keeps the caller's list itself, not a copy. getView casts the context to Activity, so an
		 * Activity must be passed.
		 */
		public GridAdapter(List<Hall> hallData,Context context){
			this.hallData = hallData;
			this.context = context;
		}
	
		@Override
		public int getCount() {
				return hallData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

	
		@Override
		public View getView(int position, View coverView, ViewGroup parent) {
			Buddler buddler = null;
			// Recycled cells carry their holder in the tag, so each layout is inflated and
			// searched for its text views only once.
			if(coverView==null){
				buddler = new Buddler();
				coverView = ((Activity)context).getLayoutInflater().inflate(
						R.layout.item_hall, null);
				buddler.textView_queueCounter = (TextView)coverView.findViewById(R.id.tv_hall_waitperson);
				buddler.textView_title = (TextView)coverView.findViewById(R.id.tv_hall_busniss);
				 coverView.setTag(buddler);
			}else if(coverView!=null){
				buddler = (Buddler)coverView.getTag();
			}
			buddler.textView_queueCounter.setText("当前"+hallData.get(position).getQueueCounter()+"人等待");
			// The plain text set above is replaced by the spanned text below, and the gray color
			// stays on every character outside the red span.
			buddler.textView_queueCounter.setTextColor(context.getResources().getColor(R.color.gray));
			buddler.textView_title.setText(hallData.get(position).getTitle());
			int start = 2;
			SpannableStringBuilder builder = new SpannableStringBuilder("当前"+hallData.get(position).getQueueCounter()+"人等待");  
			// 等待人数显示为红色
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
			// The span starts after the two-character prefix and covers only the count's digits.
			// For a count of 12, the span runs from 2 to 4, so just "12" turns red.
			builder.setSpan(redSpan, start, String.valueOf(hallData.get(position).getQueueCounter()).length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			buddler.textView_queueCounter.setText(builder);
			return coverView;
		}
		
		class Buddler{
			TextView textView_queueCounter;
			TextView textView_title;
		}
}
