/*
 * An ImageView holding one boolean state whose setter also swaps the image: drawable a1 when true,
 * a2 when false.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrovex.thumbup.R;

/**
 * 点评优惠的下拉控件
 * 
 */
public class XiaLaImageView extends ImageView {

	/**
	 * Starts false, but the image is not switched to a2 until setXialaState is first called, so
	 * the image from the layout shows until then.
	 */
	private boolean isXiala = false;

	public XiaLaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public XiaLaImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
	}
	// 获得下拉状态
	public boolean getXialaState(){
		return isXiala;
	}
	//设置下拉状态
	public void setXialaState(boolean state){
		isXiala = state;
		if (isXiala) {
			this.setImageResource(R.drawable.a1);
		}else{
			this.setImageResource(R.drawable.a2);
		}
	}
}
