/*
 * Shows a three-page image guide in a ViewPager, with a row of grey dots and a highlighted dot
 * that slides along them as the user swipes. The spacing between dots is measured after layout and
 * used by the scroll callback to place the highlight. The start button appears only on the last
 * page; tapping it stores the "isFirst" flag and opens the login screen, closing this one.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrovex.thumbup.util.Util;

/**
 * 展示启动界面，引导界面
 * 
 *
 */
public class SplashActivity extends Activity {

	/**
	 * Drawable ids of the pages; its length sets both the page count and the number of grey dots.
	 */
	private int[] pagerImageId;
	private ViewPager vp_guide;
	private LinearLayout ll_defaultpoint_guide;
	private View v_selectpoint_guide;
	private Button btn_start_guide;
	// 两圆点间距，需在布局完成后由监听器计算获得
	private int pointSpac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		initView();
		initData();
		setListener();
	}
	
	/**
	 * 初始化布局UI控件
	 */
	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		ll_defaultpoint_guide = (LinearLayout) findViewById(R.id.ll_defaultpoint_guide);
		v_selectpoint_guide = findViewById(R.id.v_selectpoint_guide);
		btn_start_guide = (Button) findViewById(R.id.btn_start_guide);
	}
	
	/**
	 * 初始化显示数据
	 */
	private void initData() {
		pagerImageId = new int[] { R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3 };
		// 添加灰色圆点
		for (int i = 0; i < pagerImageId.length; i++) {
			View view = View.inflate(this, R.layout.item_dian_guide, null);
			ll_defaultpoint_guide.addView(view);
		}
		vp_guide.setAdapter(new GuideViewPagerAdapter());
	}
	
	private void setListener() {
		
		vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * ViewPage滑动过程中调用方法
			 * position：当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比
			 * positionOffsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 两点间滑动的距离
				int moveSpac = (int) (pointSpac * positionOffset + 0.5f);
				// The highlight's left margin is whole pages passed times the spacing plus the
				// fraction of the current swipe, and adding 0.5f before the cast rounds; e.g.
				// pointSpac 40, position 1, offset 0.5 gives moveSpac 20 and leftMargin 60.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_selectpoint_guide
						.getLayoutParams();
				params.leftMargin = pointSpac * position + moveSpac;

				v_selectpoint_guide.setLayoutParams(params);
			}

			/**
			 * ViewPager某个页面被选中后的方法
			 */
			@Override
			public void onPageSelected(int position) {
				// Shown only at index length minus one, so with three pages only position 2 shows
				// the start button.
				btn_start_guide
						.setVisibility(position == pagerImageId.length - 1 ? View.VISIBLE
								: View.INVISIBLE);
			}

			/**
			 * viewPager状态变化的方法,如空闲状态，拖拽状态及setting状态
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		/**
		 * 得到控件布局之后会自动回调该方法, 当View绘制完毕（获取到宽高等数据）时候会回到该监听，计算两圆点间距
		 */
		v_selectpoint_guide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Distance between the left edges of the first two grey dots; it needs at
						// least two dots and is zero until the first layout pass, leaving the
						// highlight at margin 0.
						pointSpac = ll_defaultpoint_guide.getChildAt(1)
								.getLeft()
								- ll_defaultpoint_guide.getChildAt(0)
										.getLeft();
					}
				});
		/**
		 * 点击最后启动，发生跳转到登陆界面
		 */
		btn_start_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump();
			}
		});
	}
	
	/**
	 * 更新标识
	 * 跳转到登陆界面
	 */
	protected void jump() {
		// Stores "isFirst" as true through Util before leaving; finish() means back does not
		// return to the guide.
		Util.putBoolean("isFirst", true, this);
		startActivity(new Intent(this, Login.class));
		finish();
	}
	
	/**
	 * Builds each page as an ImageView when asked and removes it when the pager drops it; the view
	 * itself is the page key, hence the identity check.
	 */
	private class GuideViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerImageId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(SplashActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pagerImageId[position]);
			container.addView(iv);

			return iv;
		}
	}

}
