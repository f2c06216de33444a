/*
 * Checks, against the stub server as student 1, the rules behind the three reservation lists and
 * the comment screen. These rules are that rows are grouped by state in a fixed order, that a
 * cancel works from a row or from a detail screen, how the reload and move broadcasts act, and
 * what the comment form refuses. Each test starts logged in through the before-method. It opens
 * list screens with helpers from the jobs test and compares what they show with the server's own
 * lists, fetched directly. Tests reserve and cancel on the server, so later checks read fresh
 * server data rather than fixed rows.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.ReservationJobsTest.apList;
import static com.ralrovex.thumbup.ReservationJobsTest.assertRow;
import static com.ralrovex.thumbup.ReservationJobsTest.detail;
import static com.ralrovex.thumbup.ReservationJobsTest.hallList;
import static com.ralrovex.thumbup.ReservationJobsTest.hallQueue;
import static com.ralrovex.thumbup.ReservationJobsTest.officeQueue;
import static com.ralrovex.thumbup.ReservationJobsTest.open;
import static com.ralrovex.thumbup.ReservationJobsTest.row;
import static com.ralrovex.thumbup.ReservationJobsTest.serial;
import static com.ralrovex.thumbup.ReservationJobsTest.state;
import static com.ralrovex.thumbup.ReservationJobsTest.view;
import static com.ralrovex.thumbup.Screen.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralrovex.thumbup.mine.MainActivity1;
import com.ralrovex.thumbup.mine.MainActivity2;
import com.ralrovex.thumbup.mine.MainActivity3;
import com.ralrovex.thumbup.mine.MineComment;
import com.ralrovex.thumbup.mine.Minredatail;
import com.ralrovex.thumbup.mine.MoreCommentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the reservation and comment jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReservationRulesTest {

	/**
	 * Runs before each test, so every screen opened afterwards belongs to the same logged-in
	 * student; the login helper returns only once the Login screen is finishing or its wait has
	 * run out.
	 */
	@Before
	public void login() {
		Screen.login("13800000001", "123456");
	}

	@Test
	public void listsGroupByStateWithEachStatesStampAndButtons() throws Exception {
		// All three screens share one list view id; hall states are expected in the order 1 2 3 4
		// 5 0, office and college states in 6 7 8 9 10 0, so cancelled rows (state 0) come last in
		// both.
		grouped(open(MainActivity1.class), hallList(), "1 2 3 4 5 0");
		grouped(open(MainActivity2.class), apList("2"), "6 7 8 9 10 0");
		grouped(open(MainActivity3.class), apList("3"), "6 7 8 9 10 0");
	}

	/**
	 * Builds the expected list from the server's rows sorted by where their state stands in order,
	 * then checks each shown row against it: count, the first three visible texts, and the state's
	 * stamp and buttons.
	 */
	private static void grouped(Activity a, JSONArray server, String order) {
		List<String> groups = Arrays.asList(order.split(" "));
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < server.length(); i++) {
			rows.add(server.optJSONObject(i));
		}
		// Collections.sort is stable, so rows of one state keep the server's order; for example,
		// in 1 2 3 4 5 0 a state-2 row has index 1 and a state-0 row index 5, so the state-2 row
		// sorts first, while a state missing from order gets -1 and sorts ahead of all.
		Collections.sort(rows, (x, y) -> groups.indexOf(x.optString("state")) - groups.indexOf(y.optString("state")));
		ListView lv = a.findViewById(R.id.lv_mine_hall);
		// Equal counts mean no server row is hidden or shown twice.
		assertEquals(rows.size(), lv.getCount());
		for (int i = 0; i < rows.size(); i++) {
			View v = view(lv, i);
			// Screen.texts skips views that are not visible, so hidden views cannot shift the
			// title, description and serial line out of the first three places.
			assertEquals(Arrays.asList(rows.get(i).optString("title"), rows.get(i).optString("description"),
					"预约号：" + serial(rows.get(i))), Screen.texts(v).subList(0, 3));
			assertRow(v, rows.get(i).optString("state"));
		}
	}

	@Test
	public void cancelSucceedsForBothWaitingStatesAndShowsTheServersRefusal() throws Exception {
		// state 2 (1002 is student 1's only one): the detail's broadcast, then the row's own cancel
		MainActivity1 first = open(MainActivity1.class);
		ListView lv1 = first.findViewById(R.id.lv_mine_hall);
		// Before the broadcast, the row with serial 3 must carry the state-2 stamp.
		assertRow(view(lv1, row(lv1, "学生证补办", "3")), "2");
		// A broadcast with id 1002, type 1 and kind 1 must take effect after a single looper pass,
		// with no server reply waited for: the row moves to the last position with the state-0
		// stamp.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("aaa.bbb.ccc").putExtra("id", "1002").putExtra("type", "1").putExtra("kind", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lv1.getCount() - 1, row(lv1, "学生证补办", "3"));
		assertRow(view(lv1, lv1.getCount() - 1), "0");

		// A new hall reservation gives a fresh row for the refusal case below; the second screen
		// is opened after it so its list is loaded with that row.
		JSONObject fresh = hallQueue();
		MainActivity1 second = open(MainActivity1.class);
		ListView lv = second.findViewById(R.id.lv_mine_hall);
		// Resetting first lets the null check below prove that a successful row cancel shows no
		// toast at all.
		ShadowToast.reset();
		view(lv, row(lv, "学生证补办", "3")).findViewById(R.id.btn_mine_cancel).performClick();
		assertTrue(Screen.waitFor(() -> row(lv, "学生证补办", "3") == lv.getCount() - 1));
		assertRow(view(lv, lv.getCount() - 1), "0");
		// The row cancel must reach the server, whose list now reports reservation 1002 in state
		// 0.
		assertEquals("0", state(hallList(), "1002"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Cancelling the fresh reservation on the server beforehand makes the row's own cancel
		// fail; the screen must show the server's refusal as a toast and leave the row in state 1.
		call("/app/queue/cancelOne", "queueid=" + fresh.getString("id"));
		view(lv, row(lv, "校园卡挂失", serial(fresh))).findViewById(R.id.btn_mine_cancel).performClick();
		assertTrue(Screen.waitFor(() -> "该预约当前不能取消".equals(ShadowToast.getTextOfLatestToast())));
		assertRow(view(lv, row(lv, "校园卡挂失", serial(fresh))), "1");

		// The same refusal through an office detail screen: the reservation is cancelled on the
		// server while the detail is open, and the detail must stay open after the refused cancel.
		JSONObject office = officeQueue("24", "2");
		MainActivity2 offices = open(MainActivity2.class);
		Minredatail d = detail(offices, offices.findViewById(R.id.lv_mine_hall), "学费缴纳咨询", serial(office));
		call("/app/queue/cancel/" + office.getString("id"), null);
		ShadowToast.reset();
		d.findViewById(R.id.btn_mine_cancle).performClick();
		assertTrue(Screen.waitFor(() -> "该预约当前不能取消".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(d.isFinishing());
	}

	@Test
	public void broadcastsReloadAListOrMoveACommentedOne() throws Exception {
		MainActivity1 halls = open(MainActivity1.class);
		MainActivity2 offices = open(MainActivity2.class);
		JSONObject hall = hallQueue(), office = officeQueue("24", "2");
		ListView lv1 = halls.findViewById(R.id.lv_mine_hall), lv2 = offices.findViewById(R.id.lv_mine_hall);
		// Reservations made on the server after both lists loaded are absent until a reload.
		assertEquals(-1, row(lv1, "校园卡挂失", serial(hall)));
		assertEquals(-1, row(lv2, "学费缴纳咨询", serial(office)));
		// Both broadcasts are sent before any waiting; type 1 must reload the hall list and type 2
		// the office list, where the new rows show states 1 and 6.
		for (String type : new String[] {"1", "2"}) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent("com.ralrovex.thumpup.update_me_yuyue").putExtra("type", type));
		}
		assertTrue(Screen.waitFor(() -> row(lv1, "校园卡挂失", serial(hall)) >= 0 && row(lv2, "学费缴纳咨询", serial(office)) >= 0));
		assertRow(view(lv1, row(lv1, "校园卡挂失", serial(hall))), "1");
		assertRow(view(lv2, row(lv2, "学费缴纳咨询", serial(office))), "6");
		// Both new reservations are cancelled on the server so they no longer wait there.
		call("/app/queue/cancelOne", "queueid=" + hall.getString("id"));
		call("/app/queue/cancel/" + office.getString("id"), null);

		// The row with serial 8 starts in state 3; a broadcast with kind 2 for id 1003 must
		// restamp it as state 4 after one looper pass.
		int handled = row(lv1, "在读证明开具", "8");
		assertRow(view(lv1, handled), "3");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("aaa.bbb.ccc").putExtra("id", "1003").putExtra("type", "1").putExtra("kind", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(view(lv1, row(lv1, "在读证明开具", "8")), "4");
	}

	@Test
	public void commentNeedsFiveTo499CharactersAndALabelForALowFirstStar() throws Exception {
		MainActivity3 colleges = open(MainActivity3.class);
		ListView lv = colleges.findViewById(R.id.lv_mine_hall);
		// The comment button starts the comment screen, and that started intent is built into a
		// real activity.
		view(lv, row(lv, "毕业设计选题", "2")).findViewById(R.id.btn_mine_comment).performClick();
		MineComment c = Robolectric.buildActivity(MineComment.class, shadowOf(colleges).getNextStartedActivity()).setup().get();
		ListView others = c.findViewById(R.id.lv_commont_other);
		ViewGroup stars = c.findViewById(R.id.ll_star_container);
		// Waits for the other-comments adapter and for two star rows; the wrapped adapter then
		// holds no comments, so the list's last item is its footer.
		assertTrue(Screen.waitFor(() -> others.getAdapter() != null && stars.getChildCount() == 2));
		assertEquals(0, ((HeaderViewListAdapter) others.getAdapter()).getWrappedAdapter().getCount());
		ViewGroup footer = (ViewGroup) others.getAdapter().getView(others.getAdapter().getCount() - 1, null, others);
		EditText text = c.findViewById(R.id.edt_mine_comment);
		View labels = c.findViewById(R.id.cll);

		// Each case pairs an input with the expected toast. The first is 7 characters but only 4
		// without its spaces, so spaces are trimmed before counting. The second is 6 + 494 = 500
		// characters and is refused as too long. Inputs of 5 and 499 characters pass the length
		// check and stop at the missing label.
		String[][] cases = {{"  很好很好 ", "你的评价内容不足5个字，请添加"}, {"很好很好很好" + "好".repeat(494), "你的评价内容超出了500字，请重新输入"},
				{"很好很好好", "你还未进行负面详情选择，请选择"}, {"好".repeat(499), "你还未进行负面详情选择，请选择"}};
		// Two stars on the first star row show the labels panel, and a label must then be picked.
		stars.getChildAt(0).findViewById(R.id.star_2).performClick();
		assertEquals(View.VISIBLE, labels.getVisibility());
		for (String[] k : cases) {
			text.setText(k[0]);
			ShadowToast.reset();
			footer.getChildAt(1).performClick();
			// The input length is the assertion message, so a failing case can be told apart.
			assertEquals(k[0].length() + "", k[1], ShadowToast.getTextOfLatestToast());
		}
		// Three stars hide the labels panel again.
		stars.getChildAt(0).findViewById(R.id.star_3).performClick();
		assertEquals(View.GONE, labels.getVisibility());
		// No case submitted a comment: the screen is still open and the server still has
		// reservation 3003 in state 8.
		assertFalse(c.isFinishing());
		assertEquals("8", state(apList("3"), "3003"));

		// The footer's first child opens more comments for business 31; that screen must show its
		// text view and not show the list.
		footer.getChildAt(0).performClick();
		Intent more = shadowOf(c).getNextStartedActivity();
		assertEquals("31", more.getStringExtra("businessId"));
		MoreCommentActivity m = Robolectric.buildActivity(MoreCommentActivity.class, more).setup().get();
		ListView ml = m.findViewById(R.id.lv_more_comment);
		assertTrue(Screen.waitFor(() -> ml.getAdapter() != null));
		assertTrue(m.findViewById(R.id.tv_more_comment).isShown());
		assertNotEquals(View.VISIBLE, ml.getVisibility());
	}
}
