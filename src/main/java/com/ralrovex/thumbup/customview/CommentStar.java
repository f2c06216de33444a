/*
 * A five-star rating row. Tapping star n fills stars 1 to n with the xing_1 image and the rest
 * with xing_2, stores n as a string, marks the rating low when n is 1 or 2, and passes n to the
 * OnSelectorStarListener. Callers read the current rating back through getStarnumber and
 * getIsLowStar.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrovex.thumbup.R;

/**
 * 点评页面和热评页面的星星评价
 * 
 */
public class CommentStar extends LinearLayout implements View.OnClickListener {

	private ImageView star_1;
	private ImageView star_2;
	private ImageView star_3;
	private ImageView star_4;
	private ImageView star_5;
	/**
	 * Defaults to 4, with isLowStar false, so the getters report 4 stars before any tap. The
	 * images shown until the first tap are whatever the inflated layout gives.
	 */
	private String starNumber = "4";
	private boolean isLowStar = false;
	private OnSelectorStarListener listener;

	public CommentStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommentStar(Context context) {
		super(context);
		initView(context);
	}

	// 初始化xml文件
	private void initView(Context context) {
		inflate(context, R.layout.customview_comment_star, this);
		star_1 = (ImageView) findViewById(R.id.star_1);
		star_2 = (ImageView) findViewById(R.id.star_2);
		star_3 = (ImageView) findViewById(R.id.star_3);
		star_4 = (ImageView) findViewById(R.id.star_4);
		star_5 = (ImageView) findViewById(R.id.star_5);
		star_1.setOnClickListener(this);
		star_2.setOnClickListener(this);
		star_3.setOnClickListener(this);
		star_4.setOnClickListener(this);
		star_5.setOnClickListener(this);

	}

	// 获得星星的个数
	public int getStarnumber() {
		// Parses the stored string, which only ever holds one of "1" to "5", so this returns 1 to
		// 5.
		return Integer.valueOf(starNumber);
	}

	// 是否1个星或者2个星
	public boolean getIsLowStar() {
		return isLowStar;
	}
	//设置状态
	public void setOnSelectStarListener(OnSelectorStarListener listener) {
		this.listener = listener;
	}
	@Override
	public void onClick(View v) {
		// Example: tapping star_3 sets stars 1 to 3 to xing_1 and stars 4 and 5 to xing_2, sets
		// starNumber to "3" and isLowStar to false, then calls starSelector("3"). Each branch
		// calls the listener without a null check, so setOnSelectStarListener must come before the
		// first tap.
		switch (v.getId()) {
		case R.id.star_1:
			star_1.setImageResource(R.drawable.xing_1);
			star_2.setImageResource(R.drawable.xing_2);
			star_3.setImageResource(R.drawable.xing_2);
			star_4.setImageResource(R.drawable.xing_2);
			star_5.setImageResource(R.drawable.xing_2);
			starNumber = "1";
			// Only the 1-star and 2-star branches set this true, and the 3 to 5 branches clear it,
			// so it always matches the last tap.
			isLowStar = true;
			// The listener runs after both fields are updated, so from inside it getStarnumber and
			// getIsLowStar already return the new rating.
			listener.starSelector(starNumber);
			break;
		case R.id.star_2:
			star_1.setImageResource(R.drawable.xing_1);
			star_2.setImageResource(R.drawable.xing_1);
			star_3.setImageResource(R.drawable.xing_2);
			star_4.setImageResource(R.drawable.xing_2);
			star_5.setImageResource(R.drawable.xing_2);
			starNumber = "2";
			isLowStar = true;
			listener.starSelector(starNumber);
			break;
		case R.id.star_3:
			star_1.setImageResource(R.drawable.xing_1);
			star_2.setImageResource(R.drawable.xing_1);
			star_3.setImageResource(R.drawable.xing_1);
			star_4.setImageResource(R.drawable.xing_2);
			star_5.setImageResource(R.drawable.xing_2);
			starNumber = "3";
			isLowStar = false;
			listener.starSelector(starNumber);
			break;
		case R.id.star_4:
			star_1.setImageResource(R.drawable.xing_1);
			star_2.setImageResource(R.drawable.xing_1);
			star_3.setImageResource(R.drawable.xing_1);
			star_4.setImageResource(R.drawable.xing_1);
			star_5.setImageResource(R.drawable.xing_2);
			starNumber = "4";
			isLowStar = false;
			listener.starSelector(starNumber);
			break;
		case R.id.star_5:
			star_1.setImageResource(R.drawable.xing_1);
			star_2.setImageResource(R.drawable.xing_1);
			star_3.setImageResource(R.drawable.xing_1);
			star_4.setImageResource(R.drawable.xing_1);
			star_5.setImageResource(R.drawable.xing_1);
			starNumber = "5";
			isLowStar = false;
			listener.starSelector(starNumber);
			break;

		default:
			break;
		}

	}
	//接口
	public interface OnSelectorStarListener {
		void starSelector(String number);
	}

}
