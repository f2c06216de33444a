/*
 * Checks the rules beneath the service screens as student 2: how waiting counts are coloured, how
 * a reservation is answered, which detail buttons show, how star images follow a rating, the
 * hall's count broadcast and its push tag, and the scan entry's failure paths. Most screens are
 * started directly with an id extra rather than through the main screen. Small helpers read spans,
 * digits, drawable resources and button visibility into short strings, so each assertion compares
 * a single value.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.Screen.toast;
import static com.ralrovex.thumbup.ServiceJobsTest.popup;
import static com.ralrovex.thumbup.ServiceJobsTest.row;
import static com.ralrovex.thumbup.ServiceJobsTest.shows;
import static com.ralrovex.thumbup.ServiceJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.ralrovex.thumbup.college.CollegeDetail;
import com.ralrovex.thumbup.college.CollegeMainActivity;
import com.ralrovex.thumbup.hall.HallActivity;
import com.ralrovex.thumbup.office.OfficeDetail;
import com.ralrovex.thumbup.office.OfficeDetailBusiness;
import com.ralrovex.thumbup.office.OfficeEvent;
import com.ralrovex.thumbup.office.OfficeMainActivity;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The rules the service jobs rest on: count colours, reserve answers, buttons, stars, the push broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceRulesTest {

	/**
	 * Colours in the form Integer.toHexString gives for ARGB ints, including the alpha byte.
	 */
	private static final String RED = "ffff0000", GREEN = "ff2e9e44";

	@Before
	public void login() {
		Screen.login("13800000002", "654321");
	}

	/** The coloured part of a count text and its colour, as "digits@colour". */
	private static String span(View cell, int id) {
		// Requires exactly one foreground span and returns its characters with its colour; a red
		// count of 12 reads as 12@ffff0000.
		Spanned text = (Spanned) ((TextView) cell.findViewById(id)).getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])) + "@"
				+ Integer.toHexString(spans[0].getForegroundColor());
	}

	/** The digits of a count text such as "当前12人等待". */
	private static String digits(View cell, int id) {
		// Drops every non-digit, so a count text holding 12 gives 12 and a text without digits
		// gives an empty string.
		return ((TextView) cell.findViewById(id)).getText().toString().replaceAll("\\D", "");
	}

	/** The images of five stars and the duty status: 1 a full star, 2 an empty one, then Z on duty or L off. */
	private static String stars(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Reads the resource each drawable was created from; an unknown one gives ?, so any
			// unexpected image fails the comparison.
			int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
			out.append(res == R.drawable.xing_1 ? "1" : res == R.drawable.xing_2 ? "2" : res == R.drawable.zaig ? "Z"
					: res == R.drawable.lig ? "L" : "?");
		}
		return out.toString();
	}

	private static String teacher(Activity a) {
		return stars(Screen.root(a), R.id.image_office_detail_star1, R.id.image_office_detail_star2,
				R.id.image_office_detail_star3, R.id.image_office_detail_star4, R.id.image_office_detail_star5,
				R.id.image_office_detail_status);
	}

	private static String buttons(Activity a) {
		// isShown also checks the parents, so the result is reserve, cancel, both joined, or
		// empty.
		return (a.findViewById(R.id.btn_office_detail_rese).isShown() ? "reserve" : "")
				+ (a.findViewById(R.id.btn_office_detail_unrese).isShown() ? "cancel" : "");
	}

	@SuppressWarnings("unchecked")
	private static Set<String> pushTags() throws Exception {
		// Reads the static tags field of PushManager by reflection, so the tags the app has set
		// can be checked with no push service running.
		Field tags = PushManager.class.getDeclaredField("tags");
		tags.setAccessible(true);
		return (Set<String>) tags.get(null);
	}

	@Test
	public void officeAndCollegeCountsAreGreenAtZeroAndRedOtherwiseOverTheDigitsOnly() {
		// The business in office 2 has no one waiting, so its whole coloured part is 0 in green.
		OfficeEvent students = start(OfficeEvent.class, "id", "2");
		assertEquals("0@" + GREEN, span(row(students.findViewById(R.id.gv_office), "奖学金申请"), R.id.tv_office_num));
		OfficeEvent teaching = start(OfficeEvent.class, "id", "1");
		View cell = row(teaching.findViewById(R.id.gv_office), "课程重修申请");
		// A non-zero count must be red, with only its digits inside the span.
		assertFalse(digits(cell, R.id.tv_office_num).equals("0"));
		assertEquals(digits(cell, R.id.tv_office_num) + "@" + RED, span(cell, R.id.tv_office_num));

		// With no extra, the college screen loads the user's own college.
		CollegeMainActivity college = Robolectric.buildActivity(CollegeMainActivity.class).setup().get();
		assertEquals("0@" + GREEN, span(row(college.findViewById(R.id.gv_college), "出国交流申请"), R.id.tv_office_num));
	}

	@Test
	public void hallCountsAreRedAndTheBroadcastUpdatesOnlyItsBusinessWhilePushTagsFollowTheScreen() throws Exception {
		ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class).setup();
		// Creating the hall screen must add this tag, and destroying it must remove the tag again.
		assertTrue(pushTags().contains("HallWaitingCount"));
		GridView grid = controller.get().findViewById(R.id.GridView);
		View card = row(grid, "校园卡挂失"), proof = row(grid, "在读证明开具");
		String proofCount = digits(proof, R.id.tv_hall_waitperson);
		assertEquals(proofCount + "@" + RED, span(proof, R.id.tv_hall_waitperson));

		// Of the two messages, business 3's count must update its cell to 12 in red; business 99
		// matches no cell, and the other counts stay as they were.
		for (String message : new String[] {"{\"businessid\":\"3\",\"queuenum\":12}", "{\"businessid\":\"99\",\"queuenum\":5}"}) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent("com.ralrovex.thumpup.update_hall_waiting_count").putExtra("message", message));
		}
		assertTrue(Screen.waitFor(() -> Screen.texts(card).contains("当前12人等待")));
		assertEquals("12@" + RED, span(card, R.id.tv_hall_waitperson));
		assertEquals(proofCount, digits(row(grid, "在读证明开具"), R.id.tv_hall_waitperson));
		assertFalse(Screen.texts(grid).contains("当前5人等待"));

		controller.pause().stop().destroy();
		assertFalse(pushTags().contains("HallWaitingCount"));
	}

	@Test
	public void reserveAnswersAndTheButtonsFollowDutyAndCount() {
		// Both screens load before either reserves, so the second still offers reserve and the
		// refusal comes from the server's duplicate answer.
		OfficeDetail first = start(OfficeDetail.class, "ID", "21"), second = start(OfficeDetail.class, "ID", "21");
		shows(second, "负责老师：王建国");
		assertEquals("reserve", buttons(second));
		assertTrue(teacher(second).endsWith("Z"));
		first.findViewById(R.id.btn_office_detail_rese).performClick();
		popup("预约成功");
		second.findViewById(R.id.btn_office_detail_rese).performClick();
		toast("您已预约该业务，请勿重复预约");
		// A fresh screen for the same business shows only cancel, since the user now holds a
		// reservation.
		OfficeDetail again = start(OfficeDetail.class, "ID", "21");
		shows(again, "负责老师：王建国");
		assertEquals("cancel", buttons(again));

		// Business 23's teacher is off duty (L) and only cancel is shown; a click on the hidden
		// reserve button is still answered with the off-duty toast.
		OfficeDetail offDuty = start(OfficeDetail.class, "ID", "23");
		shows(offDuty, "负责老师：陈静");
		assertEquals("cancel", buttons(offDuty));
		assertEquals("11112L", teacher(offDuty));
		offDuty.findViewById(R.id.btn_office_detail_rese).performClick();
		toast("当前老师不在岗");

		// College details follow the same duplicate rule.
		CollegeDetail one = start(CollegeDetail.class, "ID", "31"), two = start(CollegeDetail.class, "ID", "31");
		shows(two, "负责老师：张伟");
		one.findViewById(R.id.btn_office_detail_rese).performClick();
		popup("预约成功");
		two.findViewById(R.id.btn_office_detail_rese).performClick();
		toast("您已预约该业务，请勿重复预约");
	}

	@Test
	public void starImagesFollowTheStarValue() {
		OfficeMainActivity office = Robolectric.buildActivity(OfficeMainActivity.class).setup().get();
		ListView depts = office.findViewById(R.id.lv_office_main);
		int[] ids = {R.id.image_office_star1, R.id.image_office_star2, R.id.image_office_star3, R.id.image_office_star4,
				R.id.image_office_star5};
		// Each pattern lists five images, 1 for a full star and 2 for an empty one; for example,
		// 11112 is four full stars.
		assertEquals("11112", stars(row(depts, "教务处"), ids));
		assertEquals("11122", stars(row(depts, "学生处"), ids));
		assertEquals("11111", stars(row(depts, "财务处"), ids));

		// An on-duty teacher shows Z and the reserve button; the teacher-code screen for 104 shows
		// the off-duty L.
		OfficeDetail onDuty = start(OfficeDetail.class, "ID", "24");
		shows(onDuty, "负责老师：刘洋");
		assertEquals("11111Z", teacher(onDuty));
		assertEquals("reserve", buttons(onDuty));
		OfficeDetailBusiness offDuty = start(OfficeDetailBusiness.class, "teacher", "104");
		shows(offDuty, "负责老师：陈静");
		assertEquals("11112L", teacher(offDuty));
	}

	@Test
	public void aCancelledScanOpensNothingAndAMissingScannerIsToasted() {
		// Login left its started main-screen intent on the application, and that intent is built
		// into this test's main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.tv_main_scan).performClick();
		// A cancelled scan result must start no screen.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// scan entry must handle that and show the install toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.tv_main_scan).performClick();
		toast("您还没有安装扫码应用，请先安装");
	}
}
