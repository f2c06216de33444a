/*
 * A ListView with a load-more footer that stays hidden, through a negative bottom padding, until
 * the user stops scrolling at the last row. Reaching the end sets isLoadMore and reveals the
 * footer. Tapping the footer's text swaps it for the loading layout and calls OnLoadMore, and the
 * caller then calls refreshFinish to hide the footer and clear the flag.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

/**
 * 自定义listview
 * 
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View footerView;
	private int footerViewHeight;
	private OnRefreshListener listener;
	private boolean isLoadMore = false;
	private TextView tv_loadmore_morecomment;
	private LinearLayout ll_start_laod;

	public LoadMoreListView(Context context) {
		super(context);
		initFooter();
		this.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
		this.setOnScrollListener(this);
	}

	private void initFooter() {
		footerView = View.inflate(getContext(),R.layout.refresh_listview_footer,null);
		tv_loadmore_morecomment = (TextView) footerView.findViewById(R.id.tv_loadmore_morecomment);
		tv_loadmore_morecomment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The footer, and so this text, is only on screen while isLoadMore is true, which
				// is the state refreshFinish needs before it will restore the text.
				tv_loadmore_morecomment.setVisibility(View.INVISIBLE);
				ll_start_laod.setVisibility(View.VISIBLE);
				if (listener!=null) {
					listener.OnLoadMore();
				}
			}
		});
		ll_start_laod = (LinearLayout) footerView.findViewById(R.id.ll_start_laod);
		// measure(0, 0) passes an UNSPECIFIED spec, so the footer reports its natural height,
		// which the negative bottom padding then cancels to hide it.
		footerView.measure(0, 0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, 0, 0, - footerViewHeight);
		this.addFooterView(footerView);
	}
	//当数据加载完成后调用这个函数
	public void refreshFinish(){
		if (isLoadMore) {
			tv_loadmore_morecomment.setVisibility(View.VISIBLE);
			ll_start_laod.setVisibility(View.INVISIBLE);
			footerView.setPadding(0, 0, 0, - footerViewHeight);
			isLoadMore = false;
		}
	}
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public interface OnRefreshListener {
		public void OnLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("scrollState了："+scrollState+"getLastVisiblePosition: "+getLastVisiblePosition()+"getCount: "+getCount()+"");
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 滑动到底了
			if (getLastVisiblePosition() == (getCount() - 1)) {
				// The flag stops repeated reveals while a load is pending; only refreshFinish
				// clears it.
				if (!isLoadMore) {
					System.out.println("滑动到最后了，");
					isLoadMore = true;
					//显示出footview
					footerView.setPadding(0, 0, 0, 0);
					this.setSelection(getCount());
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
