/*
 * Runs the service jobs end to end as student 2: the hall, an office, a college, a scanned teacher
 * code and search, each entered from the main screen as a user would. The before-method logs in
 * and builds the main screen from the intent the finished Login started. Helpers follow each
 * started intent into a real activity, wait for rows or popups holding a given text, and tap list
 * items through their visible child view. Waits poll the main looper until the stub server's
 * replies arrive, and the fixed screen size keeps layout-dependent lookups, such as the visible
 * rows, the same.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovex.thumbup.college.CollegeDetail;
import com.ralrovex.thumbup.college.CollegeMainActivity;
import com.ralrovex.thumbup.hall.HallActivity;
import com.ralrovex.thumbup.office.LeaveWords;
import com.ralrovex.thumbup.office.OfficeDetail;
import com.ralrovex.thumbup.office.OfficeDetailBusiness;
import com.ralrovex.thumbup.office.OfficeEvent;
import com.ralrovex.thumbup.office.OfficeMainActivity;
import com.ralrovex.thumbup.person.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The service jobs, run as student 2 against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceJobsTest {

	/**
	 * The main screen of the current test, built anew after each login.
	 */
	private MainActivity main;

	@Before
	public void login() {
		// Login must have started the main screen; its intent is built into a real activity so the
		// tests can click its entries.
		Login login = Screen.login("13800000002", "654321");
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clicks a main-screen entry and starts the screen it launched; follow fails if another screen
	 * was started.
	 */
	private <T extends Activity> ActivityController<T> open(int entry, Class<T> cls) {
		main.findViewById(entry).performClick();
		return follow(main, cls);
	}

	/** Starts the screen that from has just opened. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be followed once; if nothing was started, the next line fails on null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/**
	 * Starts a screen directly with one string extra, bypassing the way a user reaches it.
	 */
	static <T extends Activity> T start(Class<T> cls, String key, String value) {
		return Robolectric.buildActivity(cls, new Intent().putExtra(key, value)).setup().get();
	}

	/** What the screen shows once text is among it. */
	static List<String> shows(Activity a, String text) {
		// Waits for the text and then asserts, so a timeout still fails with every shown text in
		// the message.
		Screen.waitFor(() -> Screen.texts(Screen.root(a)).contains(text));
		List<String> shown = Screen.texts(Screen.root(a));
		assertTrue(text + " in " + shown, shown.contains(text));
		return shown;
	}

	/** The shown row or cell of the list that holds text (waiting for it). */
	static View row(AbsListView list, String text) {
		// Only attached children are searched, so a row scrolled out of view is never found and
		// the assertion fails after the wait.
		Screen.waitFor(() -> find(list, text) != null);
		View v = find(list, text);
		assertNotNull(text + " in " + Screen.texts(list), v);
		return v;
	}

	/**
	 * Matches a whole visible text, not a substring, and returns the first child that holds it.
	 */
	private static View find(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screen.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static void tap(AbsListView list, String text) {
		View v = row(list, text);
		// List children are only the visible rows, so the adapter position is the first visible
		// position plus the child's index; 0 is passed as the item id.
		list.performItemClick(v, list.getFirstVisiblePosition() + list.indexOfChild(v), 0);
	}

	/** The popup window showing now, or null. */
	static PopupWindow popup() {
		// Robolectric keeps the last popup created even after it is dismissed, so a popup counts
		// only while it is still showing.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The content of the popup window shown, once it holds text. */
	static View popup(String text) {
		Screen.waitFor(() -> popup() != null && Screen.texts(popup().getContentView()).contains(text));
		assertNotNull(popup());
		assertTrue(Screen.texts(popup().getContentView()).contains(text));
		return popup().getContentView();
	}

	/** The screen comes back twice before its list's reply: the grid empties with the list, then holds each item once. */
	static void reloadTwice(ActivityController<?> screen, GridView grid, int count) {
		screen.pause().resume();
		assertEquals(0, grid.getCount());
		screen.pause().resume();
		// no progress dialog of the screen is left open
		assertTrue(Screen.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen.get())));
		assertEquals(count, grid.getCount());
	}

	@Test
	public void hallRotatesNoticesAndReservesABusinessOnce() {
		ActivityController<HallActivity> controller = open(R.id.tv_main_hall, HallActivity.class);
		HallActivity hall = controller.get();
		GridView grid = hall.findViewById(R.id.GridView);
		ListView notices = hall.findViewById(R.id.Listview_hall);
		// Waits for the business grid to load before reading the rest of the screen.
		row(grid, "校园卡挂失");
		assertTrue(Screen.texts(Screen.root(hall)).containsAll(Arrays.asList("办事大厅", "在读证明开具", "学生证补办")));
		// The notice list scrolls by itself; waiting until position 1 is the first visible one
		// proves it rotates.
		assertTrue("the notices rotate", Screen.waitFor(() -> notices.getFirstVisiblePosition() == 1));
		// Tapping a notice opens a popup with its text, and its close button must dismiss it.
		tap(notices, "6月10日起在读证明可在大厅自助打印机打印。");
		ArrayList<View> close = new ArrayList<>();
		popup("6月10日起在读证明可在大厅自助打印机打印。").findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertNull(popup());

		// Tapping a business opens a dialog with its description; the first reservation succeeds
		// and closes the dialog, and a second one for the same business is refused as a duplicate.
		tap(grid, "学生证补办");
		Dialog dialog = Screen.dialog();
		assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains("学生证遗失补办，需一寸照片一张。"));
		dialog.findViewById(R.id.order_mydialog).performClick();
		toast("预约成功！");
		assertFalse(dialog.isShowing());
		tap(grid, "学生证补办");
		Screen.dialog().findViewById(R.id.order_mydialog).performClick();
		toast("您已预约该业务，请勿重复预约");
		// Takes the hall screen through its full shutdown at the end of the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void officeReservesWithAMessageDialsAndListsTheMessages() {
		OfficeMainActivity office = open(R.id.tv_main_office, OfficeMainActivity.class).get();
		ListView depts = office.findViewById(R.id.lv_office_main);
		View dept = row(depts, "教务处");
		// The description starts limited to 2 lines; the arrow raises the limit to 10 and a second
		// tap restores 2.
		TextView description = dept.findViewById(R.id.tv_office_describ_main);
		assertEquals("负责成绩单打印、课程重修、学籍异动等教学事务。", description.getText().toString());
		dept.findViewById(R.id.image_office_xiala).performClick();
		assertEquals(10, description.getMaxLines());
		dept.findViewById(R.id.image_office_xiala).performClick();
		assertEquals(2, description.getMaxLines());
		ImageView picture = dept.findViewById(R.id.imag_office_main);
		// The picture arrives after its own download, so it is waited for.
		assertTrue("the picture arrives", Screen.waitFor(() -> picture.getDrawable() != null));

		tap(depts, "教务处");
		ActivityController<OfficeEvent> events = follow(office, OfficeEvent.class);
		OfficeEvent event = events.get();
		GridView businesses = event.findViewById(R.id.gv_office);
		row(businesses, "课程重修申请");
		// The count after the first load is the reference that reloadTwice compares against.
		int count = businesses.getCount();
		reloadTwice(events, businesses, count);
		tap(businesses, "课程重修申请");
		OfficeDetail detail = follow(event, OfficeDetail.class).get();
		assertTrue(shows(detail, "负责老师：王建国").containsAll(Arrays.asList("办公地点：行政楼201室",
				"咨询热线：0571-88880101", "提交课程重修申请表。", "预约")));
		((EditText) detail.findViewById(R.id.edt_office_detail_message)).setText("想重修线性代数。");
		detail.findViewById(R.id.btn_office_detail_rese).performClick();
		popup("预约成功").findViewById(R.id.btn_office_puopup).performClick();
		assertNull(popup());
		List<String> shown = Screen.texts(Screen.root(detail));
		assertTrue(shown.contains("取消预约"));
		assertFalse(shown.contains("预约"));

		// The hotline view dials at once with ACTION_CALL rather than opening the dialer.
		detail.findViewById(R.id.tv_office_detail_mobile).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88880101", call.getDataString());

		// The message screen lists the message just sent along with earlier ones.
		detail.findViewById(R.id.office_layout).performClick();
		LeaveWords words = follow(detail, LeaveWords.class).get();
		assertTrue(shows(words, "想重修线性代数。").contains("申请重修高等数学。"));
	}

	@Test
	public void collegeShowsTheUsersCollegePicksAnotherAndReserves() {
		CollegeMainActivity college = open(R.id.tv_main_college, CollegeMainActivity.class).get();
		GridView grid = college.findViewById(R.id.gv_college);
		row(grid, "出国交流申请");
		// The college screen opens on the user's own college.
		assertTrue(Screen.texts(Screen.root(college)).contains("外国语学院"));
		// Waits until no dialog is showing before opening the drop-down.
		Screen.waitFor(() -> Screen.dialog() == null);
		college.findViewById(R.id.ll_drow_down_choice).performClick();
		// Picking another college in the drop-down must reload the grid with that college's
		// businesses and close the popup.
		ListView colleges = popup("经济管理学院").findViewById(R.id.ll_college);
		tap(colleges, "计算机学院");
		row(grid, "实习证明盖章");
		assertNull(popup());
		List<String> shown = Screen.texts(Screen.root(college));
		assertTrue(shown.containsAll(Arrays.asList("计算机学院", "毕业设计选题")));
		assertFalse(shown.contains("出国交流申请"));

		tap(grid, "实习证明盖章");
		CollegeDetail detail = follow(college, CollegeDetail.class).get();
		assertTrue(shows(detail, "负责老师：张伟").containsAll(Arrays.asList("学院预约", "办公地点：计算机学院楼305室",
				"实习证明材料审核盖章。")));
		// Reserving a college business answers with the same success popup as an office; the
		// message screen then holds the business's message.
		detail.findViewById(R.id.btn_office_detail_rese).performClick();
		popup("预约成功");
		detail.findViewById(R.id.office_layout).performClick();
		LeaveWords words = follow(detail, LeaveWords.class).get();
		assertTrue(shows(words, "实习证明需要盖章。").contains("学院预约"));
	}

	@Test
	public void aTeachersCodeListsHisBusinessesThatOpenTheirDetail() throws Exception {
		main.findViewById(R.id.tv_main_scan).performClick();
		// The scan entry is started for a result; handing back OK with a teacher code as
		// SCAN_RESULT must open that teacher's business screen.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// the scanner app (the host) answers with the teacher's code
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "101"));
		ActivityController<OfficeDetailBusiness> screen = follow(main, OfficeDetailBusiness.class);
		OfficeDetailBusiness teacher = screen.get();
		GridView grid = teacher.findViewById(R.id.business_gridview);
		row(grid, "课程重修申请");
		reloadTwice(screen, grid, grid.getCount());
		assertTrue(Screen.texts(Screen.root(teacher)).containsAll(Arrays.asList("业务选择", "负责老师：王建国", "成绩单打印")));
		// The server's own list of the teacher's businesses for student 2 gives the expected
		// number of cells and each cell's waiting count.
		JSONArray his = Screen.call("/app/qrcode/business?teacher=101&createdby=2", null).getJSONObject("content")
				.getJSONArray("business");
		assertEquals(his.length(), grid.getAdapter().getCount());
		for (int i = 0; i < his.length(); i++) {
			JSONObject b = his.getJSONObject(i);
			assertTrue(Screen.texts(row(grid, b.getString("title"))).contains("当前预约人数" + b.get("countnum") + "人"));
		}
		// A business on the teacher screen opens the same office detail as the office path.
		tap(grid, "成绩单打印");
		OfficeDetail detail = follow(teacher, OfficeDetail.class).get();
		assertTrue(shows(detail, "打印中英文成绩单，需本人身份证。").contains("负责老师：王建国"));
	}

	@Test
	public void searchFillsTheThreeGridsWhoseItemsOpenTheirBusiness() {
		SearchActivity search = open(R.id.tv_main_search, SearchActivity.class).get();
		EditText field = search.findViewById(R.id.edt_search_main);
		View go = search.findViewById(R.id.imag_search_main);
		// Empty input is refused with a toast and nothing is searched.
		go.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		field.setText("证");
		go.performClick();
		// A match fills three grids: hall, office and college, each under its own heading.
		GridView college = search.findViewById(R.id.gv_search_college);
		row(college, "实习证明盖章");
		assertTrue(Screen.texts(Screen.root(search)).containsAll(Arrays.asList("办事大厅", "在读证明开具", "学生证补办",
				"校机关业务", "成绩单打印", "学院业务")));
		// Office and college cells open their detail screen with the business id as the ID extra;
		// a hall cell opens the reservation dialog instead.
		tap(search.findViewById(R.id.gv_search_office), "成绩单打印");
		Intent office = shadowOf(search).getNextStartedActivity();
		assertEquals(OfficeDetail.class.getName(), office.getComponent().getClassName());
		assertEquals("21", office.getStringExtra("ID"));
		tap(college, "实习证明盖章");
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(CollegeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("32", detail.getStringExtra("ID"));
		tap(search.findViewById(R.id.gv_search_main), "在读证明开具");
		assertTrue(Screen.texts(Screen.dialog().getWindow().getDecorView()).contains("开具在读证明，请携带学生证。"));
		Screen.dialog().findViewById(R.id.cancel_mydialog).performClick();

		// With no match the screen toasts and hides all three sections, and the clear icon empties
		// the field.
		field.setText("没有这项业务");
		go.performClick();
		toast("没有搜索到相关业务");
		List<String> none = Screen.texts(Screen.root(search));
		assertFalse(none.contains("办事大厅"));
		assertFalse(none.toString(), none.contains("在读证明开具") || none.contains("实习证明盖章"));
		search.findViewById(R.id.imag_cancel_all).performClick();
		assertEquals("", field.getText().toString());
	}
}
