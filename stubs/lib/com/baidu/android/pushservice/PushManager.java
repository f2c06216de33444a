// Stand-in for the Baidu push service (com.baidu.android.pushservice), written for this project;
// not the maker's code. No push server here: it keeps the tags in memory.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	private static final Set<String> tags = new HashSet<String>();

	public static boolean isPushEnabled(Context context) {
		return true;
	}

	public static void setTags(Context context, List<String> list) {
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}
}
