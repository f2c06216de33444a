package com.ralrovex.thumbup.util;

import android.content.Context;

/**
 * Converts pixels to dip.
 */
public class SwitchDpAndPx {

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
