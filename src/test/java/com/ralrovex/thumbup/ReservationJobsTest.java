/*
 * Robolectric tests of the reservation lists, the detail screen and the comment screens, run as
 * the student who logs in before each test. Most tests first create fresh queue entries through
 * the same server calls the booking screens use, then open a list from the home screen. They click
 * rows and buttons, and check the stamp and the one visible button each row state should have, the
 * extras of the started screens, and the state the server stores afterward. Fixed entries the
 * tests do not create, such as 2003 or 3006, must already exist on the server. The helpers below
 * find rows by title and serial, open screens, drive the comment list's paging and call the
 * server.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.Screen.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.thumbup.mine.MainActivity1;
import com.ralrovex.thumbup.mine.MainActivity2;
import com.ralrovex.thumbup.mine.MainActivity3;
import com.ralrovex.thumbup.mine.MineComment;
import com.ralrovex.thumbup.mine.Minredatail;
import com.ralrovex.thumbup.mine.MoreCommentActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The reservation and comment jobs, as student 1 (who owns these reservations) does them. */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {

	@Before
	public void login() {
		// Runs before every test, so each one starts signed in as this student.
		Screen.login("13800000001", "123456");
	}

	@Test
	public void hallListCancelsAWaitingOneAndOpensItsDetailAndItsComments() throws Exception {
		JSONObject fresh = hallQueue();
		MainActivity1 list = open(MainActivity1.class);
		ListView lv = list.findViewById(R.id.lv_mine_hall);
		// Several rows share a title, so a row is found by its title and its serial together.
		int i = row(lv, "校园卡挂失", serial(fresh));
		// A new hall entry starts in state "1": confirmed stamp and a cancel button.
		assertRow(view(lv, i), "1");

		view(lv, i).findViewById(R.id.btn_mine_cancel).performClick();
		// A cancelled row moves to the end of the list, so this waits until the row's index is the
		// last one.
		assertTrue(Screen.waitFor(() -> row(lv, "校园卡挂失", serial(fresh)) == lv.getCount() - 1));
		assertRow(view(lv, lv.getCount() - 1), "0");
		// The server also holds the cancelled entry as state "0".
		assertEquals("0", state(hallList(), fresh.getString("id")));

		view(lv, row(lv, "学生证补办", "2")).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(Minredatail.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the queue id and its state as strings; this row is entry 1004
		// in state "4".
		assertEquals("1004", detail.getStringExtra("Id"));
		assertEquals("4", detail.getStringExtra("state"));
		view(lv, row(lv, "学生证补办", "2")).findViewById(R.id.btn_look_comment).performClick();
		Intent more = shadowOf(list).getNextStartedActivity();
		assertEquals(MoreCommentActivity.class.getName(), more.getComponent().getClassName());
		// The comments screen gets the business id, not the queue id.
		assertEquals("2", more.getStringExtra("businessId"));
	}

	@Test
	public void officeAndCollegeListsCancelThroughCancelId() throws Exception {
		// Business 24 goes into the type "2" office list and business 33 into the type "3" college
		// list.
		JSONObject office = officeQueue("24", "2"), college = officeQueue("33", "3");
		MainActivity2 offices = open(MainActivity2.class);
		ListView lv = offices.findViewById(R.id.lv_mine_hall);
		// A new office entry starts in state "6": submitted stamp and a cancel button.
		assertRow(view(lv, row(lv, "学费缴纳咨询", serial(office))), "6");
		view(lv, row(lv, "学费缴纳咨询", serial(office))).findViewById(R.id.btn_mine_cancel).performClick();
		assertTrue(Screen.waitFor(() -> row(lv, "学费缴纳咨询", serial(office)) == lv.getCount() - 1));
		assertRow(view(lv, lv.getCount() - 1), "0");
		assertEquals("0", state(apList("2"), office.getString("id")));
		view(lv, row(lv, "成绩单打印", "2")).findViewById(R.id.btn_mine_comment).performClick();
		Intent comment = shadowOf(offices).getNextStartedActivity();
		assertEquals(MineComment.class.getName(), comment.getComponent().getClassName());
		assertEquals("2003", comment.getStringExtra("Id"));
		// The comment screen is told the list type as well as the queue id.
		assertEquals("2", comment.getStringExtra("type"));

		MainActivity3 colleges = open(MainActivity3.class);
		ListView lv3 = colleges.findViewById(R.id.lv_mine_hall);
		view(lv3, row(lv3, "出国交流申请", serial(college))).findViewById(R.id.btn_mine_cancel).performClick();
		assertTrue(Screen.waitFor(() -> row(lv3, "出国交流申请", serial(college)) == lv3.getCount() - 1));
		assertRow(view(lv3, lv3.getCount() - 1), "0");
		assertEquals("0", state(apList("3"), college.getString("id")));
		view(lv3, row(lv3, "实习证明盖章", "1")).findViewById(R.id.btn_look_comment).performClick();
		assertEquals("32", shadowOf(colleges).getNextStartedActivity().getStringExtra("businessId"));
	}

	@Test
	public void detailShowsTheReservationCancelsAndClosesWithTheCommentResult() throws Exception {
		JSONObject office = officeQueue("24", "2"), hall = hallQueue();
		MainActivity2 offices = open(MainActivity2.class);
		ListView lv = offices.findViewById(R.id.lv_mine_hall);

		Minredatail accepted = detail(offices, lv, "课程重修申请", "2");
		List<String> shown = Screen.texts(Screen.root(accepted));
		for (String s : new String[] {"课程重修申请", "提交课程重修申请表。", "2", "行政楼201室", "2024-06-10 10:00:00",
				"请于6月10日上午10点携带学生证到行政楼201室办理。"}) {
			assertTrue(s, shown.contains(s));
		}
		// An accepted entry shows the confirmed stamp and no cancel button.
		assertEquals(R.drawable.yqr, stamp(accepted.findViewById(R.id.imag_mine)));
		assertFalse(accepted.findViewById(R.id.btn_mine_cancle).isShown());

		Minredatail submitted = detail(offices, lv, "学费缴纳咨询", serial(office));
		assertEquals(R.drawable.ytj, stamp(submitted.findViewById(R.id.imag_mine)));
		submitted.findViewById(R.id.btn_mine_cancle).performClick();
		// Cancelling from the detail closes the detail once the server answers.
		assertTrue(Screen.waitFor(submitted::isFinishing));
		assertEquals("0", state(apList("2"), office.getString("id")));
		// The list behind the detail shows the cancel as well.
		assertRow(view(lv, row(lv, "学费缴纳咨询", serial(office))), "0");

		MainActivity1 halls = open(MainActivity1.class);
		ListView lv1 = halls.findViewById(R.id.lv_mine_hall);
		Minredatail waiting = detail(halls, lv1, "校园卡挂失", serial(hall));
		waiting.findViewById(R.id.btn_mine_cancle).performClick();
		assertTrue(Screen.waitFor(waiting::isFinishing));
		assertEquals("0", state(hallList(), hall.getString("id")));
		assertRow(view(lv1, row(lv1, "校园卡挂失", serial(hall))), "0");

		Minredatail handled = detail(offices, lv, "成绩单打印", "2");
		handled.findViewById(R.id.btn_mine_comment).performClick();
		// The comment screen is opened for a result, so the detail can react when it returns.
		Intent comment = shadowOf(handled).getNextStartedActivityForResult().intent;
		assertEquals("2003", comment.getStringExtra("Id"));
		assertFalse(handled.isFinishing());
		// Result code 1 from the comment screen makes the detail close itself.
		shadowOf(handled).receiveResult(comment, 1, null);
		assertTrue(handled.isFinishing());

		Minredatail commented = detail(offices, lv, "课程重修申请", "1");
		commented.findViewById(R.id.btn_look_comment_mine).performClick();
		assertEquals("22", shadowOf(commented).getNextStartedActivity().getStringExtra("businessId"));
	}

	@Test
	public void commentOnAHandledOneWithALowStarAndALabel() throws Exception {
		MainActivity3 colleges = open(MainActivity3.class);
		ListView lv = colleges.findViewById(R.id.lv_mine_hall);
		Minredatail d = detail(colleges, lv, "实习证明盖章", "3");
		d.findViewById(R.id.btn_mine_comment).performClick();
		Intent toComment = shadowOf(d).getNextStartedActivityForResult().intent;
		MineComment c = Robolectric.buildActivity(MineComment.class, toComment).setup().get();
		ListView others = c.findViewById(R.id.lv_commont_other);
		ViewGroup stars = c.findViewById(R.id.ll_star_container);
		// The comment screen loads its index rows, others' comments and the teacher's name
		// asynchronously, so this waits for all three.
		assertTrue(Screen.waitFor(() -> others.getAdapter() != null && stars.getChildCount() == 2
				&& Screen.texts(c.findViewById(R.id.tv_comment_name)).contains("负责老师：张伟")));
		assertEquals("[服务态度 :, 办理效率 :]", Screen.texts(stars).toString());
		assertEquals(5, ((ViewGroup) c.findViewById(R.id.ll_user_start_container)).getChildCount());
		// Counts only the wrapped items, leaving out the footer.
		assertEquals(1, ((HeaderViewListAdapter) others.getAdapter()).getWrappedAdapter().getCount()); // 3004's, so far
		// The footer is the last position of the outer adapter; its second child is the submit
		// button.
		View footer = others.getAdapter().getView(others.getAdapter().getCount() - 1, null, others);

		View labels = c.findViewById(R.id.cll);
		assertEquals(View.GONE, labels.getVisibility());
		// One star on the first index reveals the three negative labels.
		stars.getChildAt(0).findViewById(R.id.star_1).performClick();
		assertEquals("[态度冷漠, 效率低下, 解释不清]", Screen.texts(labels).toString());
		((ViewGroup) footer).getChildAt(1).performClick();
		// A low score cannot be submitted until a negative label is chosen.
		assertEquals("你还未进行负面详情选择，请选择", ShadowToast.getTextOfLatestToast());
		labels.findViewById(R.id.tv_1).performClick();
		EditText text = c.findViewById(R.id.edt_mine_comment);
		assertEquals("", text.getText().toString());
		text.setText("态度不好，问了三遍");
		((ViewGroup) footer).getChildAt(1).performClick();
		assertTrue(Screen.waitFor(c::isFinishing));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A successful comment closes the screen with result code 1, the code the detail waits
		// for.
		assertEquals(1, shadowOf(c).getResultCode());
		shadowOf(d).receiveResult(toComment, shadowOf(c).getResultCode(), null);
		assertTrue(d.isFinishing());

		// After the comment, entry 3006 moves to state "9", shown with the commented stamp and the
		// look-comment button.
		assertEquals("9", state(apList("3"), "3006"));
		assertRow(view(lv, row(lv, "实习证明盖章", "3")), "9");
		assertEquals("态度不好，问了三遍", call("/app/evaluation/findBybusinessId/32?pageNo=0&pageSize=1", null)
				.getJSONArray("content").getJSONObject(0).getString("content"));
		// The chosen label is added to teacher 103's tag counts once.
		assertTrue(call("/app/user/findById/103", null).toString().contains("{\"tagName\":\"态度冷漠\",\"nums\":1}"));
	}

	@Test
	public void moreCommentsPageThroughAllOfThemAndToastAnEmptyPage() throws Exception {
		String last = null;
		// Creates 31 hall entries with one evaluation each, all on business 3, so the
		// more-comments screen needs several pages.
		for (int k = 1; k <= 31; k++) {
			JSONObject q = hallQueue();
			String id = q.getString("id");
			last = serial(q);
			// The evaluation goes in as a URL-encoded JSON array in a single form field.
			call("/app/evaluation/addOne", "evaluationsJson=" + URLEncoder.encode("[{\"queueid\":\"" + id
					+ "\",\"indexid\":\"1\",\"score\":5,\"content\":\"第" + k + "条\",\"createdby\":\"1\"}]", "UTF-8"));
		}
		MainActivity1 halls = open(MainActivity1.class);
		ListView lv = halls.findViewById(R.id.lv_mine_hall);
		view(lv, row(lv, "校园卡挂失", last)).findViewById(R.id.btn_look_comment).performClick();
		MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class,
				shadowOf(halls).getNextStartedActivity()).setup().get();
		ListView ml = more.findViewById(R.id.lv_more_comment);
		assertTrue(Screen.waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() > 1));
		// The first page holds fewer than all 31 comments.
		assertTrue(comments(ml).size() < 31);
		// The load-more footer takes no height while nothing is loading.
		assertEquals(0, footerHeight(ml));
		ShadowToast.reset();
		// At most four load-more rounds, stopping as soon as any toast appears.
		for (int n = 0; n < 4 && ShadowToast.getTextOfLatestToast() == null; n++) {
			int before = comments(ml).size();
			loadMore(ml);
			// Each round waits until either more comments arrive or the empty-page toast shows.
			assertTrue(Screen.waitFor(() -> comments(ml).size() > before || ShadowToast.getTextOfLatestToast() != null));
		}
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, footerHeight(ml));
		List<String> all = comments(ml);
		assertEquals(31, all.size());
		for (int k = 0; k < 31; k++) {
			// Comments come newest first: index 0 is "第31条" and index 30 is "第1条".
			assertEquals("第" + (31 - k) + "条", all.get(k));
		}
	}

	// ---- helpers (also used by ReservationRulesTest) ----

	/** Opens the reservation list from the home screen, as the user does. */
	static <T extends Activity> T open(Class<T> screen) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Any class other than MainActivity1 or MainActivity2 is opened through the college entry.
		home.findViewById(screen == MainActivity1.class ? R.id.tv_main_mine_hall
				: screen == MainActivity2.class ? R.id.tv_main_mine_office : R.id.tv_main_mine_college).performClick();
		T a = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView lv = a.findViewById(R.id.lv_mine_hall);
		// Waits until rows have loaded and no dialog is showing; the result of the wait is not
		// checked here.
		Screen.waitFor(() -> lv.getCount() > 0 && Screen.dialog() == null);
		return a;
	}

	static View view(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The row showing that title and "预约号：" + serial, or -1. */
	static int row(ListView lv, String title, String serial) {
		for (int i = 0; i < lv.getCount(); i++) {
			List<String> t = Screen.texts(view(lv, i));
			// The title must be the row's first text, and the serial must appear with its "预约号："
			// prefix.
			if (t.get(0).equals(title) && t.contains("预约号：" + serial)) {
				return i;
			}
		}
		return -1;
	}

	static Minredatail detail(Activity list, ListView lv, String title, String serial) {
		view(lv, row(lv, title, serial)).performClick();
		return Robolectric.buildActivity(Minredatail.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static int stamp(View image) {
		// Gives the resource id the shown drawable was made from, so stamps can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The row's stamp and buttons are those of its state. */
	static void assertRow(View row, String state) {
		// The cancelled stamp with no button is the default, used for "0" and for any state not
		// listed. For example, "8" expects the handled stamp and only the comment button.
		int stamp = R.drawable.yqx, button = 0;
		switch (state) {
		case "1": case "2": stamp = R.drawable.yqr; button = R.id.btn_mine_cancel; break;
		case "6": stamp = R.drawable.ytj; button = R.id.btn_mine_cancel; break;
		case "7": stamp = R.drawable.yqr; break;
		case "3": case "8": stamp = R.drawable.ybl; button = R.id.btn_mine_comment; break;
		case "4": case "9": stamp = R.drawable.ypj; button = R.id.btn_look_comment; break;
		case "5": stamp = R.drawable.ygh; break;
		}
		assertEquals(state + " " + Screen.texts(row), stamp, stamp(row.findViewById(R.id.imag_mine_title_hall)));
		// Checks all four buttons, so exactly the expected one is visible; the config button is
		// never expected.
		for (int b : new int[] {R.id.btn_mine_cancel, R.id.btn_mine_comment, R.id.btn_look_comment, R.id.btn_comment_config}) {
			assertEquals(state + " " + Screen.texts(row), b == button, row.findViewById(b).getVisibility() == View.VISIBLE);
		}
	}

	static void loadMore(ListView lv) {
		// Selecting the last row brings the footer into view before the list is laid out.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		view(lv, lv.getCount() - 1).findViewById(R.id.tv_loadmore_morecomment).performClick();
	}

	/** The load-more footer's height as the list measures it. */
	static int footerHeight(ListView lv) {
		View footer = view(lv, lv.getCount() - 1);
		// A plain 0 as the height spec measures with no height limit, so a collapsed footer
		// reports 0.
		footer.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), 0);
		return footer.getMeasuredHeight();
	}

	static List<String> comments(ListView lv) {
		List<String> out = new ArrayList<>();
		// Reads the outer adapter from position 0, which matches the wrapped items only while the
		// list has no header views.
		for (int i = 0; i < ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount(); i++) {
			out.add(((TextView) view(lv, i).findViewById(R.id.tv_other_comment_context)).getText().toString());
		}
		return out;
	}

	static String serial(JSONObject queue) {
		// Gives "" when the entry has no serial.
		return queue.optString("serialno");
	}

	// ---- the server's own calls, as the booking screens make them ----

	static JSONObject hallQueue() throws Exception {
		// Creates a hall entry for business 3 as user 1 and returns the server's content object,
		// which holds its id and serialno.
		return call("/app/queue/addOne", "businessid=3&createdby=1").getJSONObject("content");
	}

	static JSONObject officeQueue(String business, String type) throws Exception {
		// The handling window is left empty, and the message is URL-encoded because it is sent as
		// form data.
		return call("/app/queue/add", "businessid=" + business + "&createdby=1&handledby=105&handledwindow=&type=" + type
				+ "&content=" + URLEncoder.encode("测试留言", "UTF-8")).getJSONObject("content");
	}

	static JSONArray hallList() throws Exception {
		return call("/app/queue/listByUser?userid=1", null).getJSONArray("content");
	}

	static JSONArray apList(String type) throws Exception {
		return call("/app/queue/myApList?createdbyid=1&type=" + type, null).getJSONArray("content");
	}

	/**
	 * Matches ids as strings and gives null when the id is not in the list.
	 */
	static String state(JSONArray list, String id) {
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString("id").equals(id)) {
				return list.optJSONObject(i).optString("state");
			}
		}
		return null;
	}
}
