/*
 * Scales dip by screen density and adds 0.5 before truncating, to round: 3 dip at density 1.5
 * gives 4.5 + 0.5, so 5 px.
 */
package com.ralrovex.thumbup.util;

import android.content.Context;

/**
 * Converts dip to pixels.
 */
public class SwitchDpAndPx {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
