package com.ralrovex.thumbup.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the old app package is still installed.
 */
public class CheckIsInstallOld {

	private static final String OLD_PACKAGE = "com.zovon.favor";

	public static boolean check(Context context) {
		try {
			context.getPackageManager().getPackageInfo(OLD_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
