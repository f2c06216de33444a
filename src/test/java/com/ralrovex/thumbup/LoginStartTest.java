/*
 * Covers the first start. With no isFirst flag, Login hands over to the guide, and the guide's
 * last page sets the flag and returns to Login. The guide test swipes the pager with raw touch
 * events. It then checks the page index, the selected dot's left margin against the spacing of the
 * gray dots, and when the start button appears.
 */
package com.ralrovex.thumbup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrovex.thumbup.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

	@Test
	public void firstStartOpensTheGuideAndALaterOneTheLoginForm() {
		// With fresh preferences isFirst reads false, so Login starts SplashActivity and finishes
		// at once.
		Login first = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		Util.putBoolean("isFirst", true, RuntimeEnvironment.getApplication());
		Login later = Robolectric.buildActivity(Login.class).setup().get();
		// With the flag set, the same start shows the form with its phone and password fields.
		assertTrue(Screen.texts(Screen.root(later)).contains("登录"));
		assertTrue(later.findViewById(R.id.phone_edt).isShown());
		assertTrue(later.findViewById(R.id.passwd_edt).isShown());
	}

	/** A finger drags the pager from its right edge to its left edge and lets go. */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), slop = ViewConfiguration.get(pager.getContext()).getScaledPagingTouchSlop();
		// The finger goes down 10 px inside the right edge, then moves slop + 1 px further left so
		// the pager passes its paging slop and starts dragging, then moves to x 0 and lifts there.
		// With a width of 480 and a slop of 16, the points are 470, 453, 0 and 0.
		float[] xs = { w - 10, w - 11 - slop, 0, 0 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// All four events share the same down time, and their event times step by 100 ms.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], xs[i], 100, 0));
		}
	}

	@Test
	public void theGuideShowsThreePagesAndItsLastOneStartsLogin() {
		SplashActivity guide = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll_defaultpoint_guide);
		View dot = guide.findViewById(R.id.v_selectpoint_guide);
		View start = guide.findViewById(R.id.btn_start_guide);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// step is the distance between neighbouring gray dots; the selected dot's margin is
		// measured against it, so after one page it lies in (0, step].
		int step = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
		assertTrue(step > 0);
		assertFalse(start.isShown());

		// the selected dot follows the finger towards the next gray dot
		swipeLeft(pages);
		int margin = ((RelativeLayout.LayoutParams) dot.getLayoutParams()).leftMargin;
		assertEquals(1, pages.getCurrentItem());
		assertTrue(margin > 0 && margin <= step);
		assertFalse(start.isShown());
		swipeLeft(pages);
		margin = ((RelativeLayout.LayoutParams) dot.getLayoutParams()).leftMargin;
		assertEquals(2, pages.getCurrentItem());
		// After the second swipe the dot lies past the first step and within the second, and only
		// this last page shows the start button.
		assertTrue(margin > step && margin <= 2 * step);
		assertTrue(start.isShown());

		start.performClick();
		// The start button stores isFirst, so the Login it starts shows the form.
		assertTrue(Util.getBoolean("isFirst", guide));
		assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
