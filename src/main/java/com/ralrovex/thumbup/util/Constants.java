package com.ralrovex.thumbup.util;

import java.util.ArrayList;
import java.util.List;

import com.ralrovex.thumbup.info.VersionInfo;
import com.ralrovex.thumbup.javabean.CommentLabelInfo;
import com.ralrovex.thumbup.javabean.collegeBusinissbean;

/**
 * Values the screens share: the logged-in user, the release record and the business on show.
 */
public class Constants {

	// the logged-in user
	public static String nickname;
	public static String userid;
	public static String userimage = "";
	public static String mobile;
	public static String utype;
	public static String stunumber;
	public static String avatar;
	public static int star;
	public static collegeBusinissbean college;
	public static List<CommentLabelInfo> labelList = new ArrayList<CommentLabelInfo>();

	// the newest release
	public static VersionInfo versionInfo;

	// the business detail on show
	public static String id;
	public static String teacherid;
	public static String windows;
	public static String teachername;
	public static String teacherstar;
	public static String teacherstatus;
	public static String tel;
	public static String teacheravatar;
}
