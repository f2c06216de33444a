/*
 * Robolectric tests of the checks on the profile, phone-binding, password, feedback and update
 * screens, each asserting the exact toast a wrong form gets. Each test logs in or starts the
 * screen through PersonJobsTest and Screen helpers, fills fields with type, then clicks. Checks
 * made in the app are read at once through clickToast, while answers that need the server are
 * awaited with Screen.toast. Where the server is involved, the test then asks it directly to prove
 * nothing changed.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.PersonJobsTest.loginNewAccount;
import static com.ralrovex.thumbup.PersonJobsTest.newMobile;
import static com.ralrovex.thumbup.PersonJobsTest.openProfile;
import static com.ralrovex.thumbup.PersonJobsTest.popup;
import static com.ralrovex.thumbup.PersonJobsTest.start;
import static com.ralrovex.thumbup.PersonJobsTest.type;
import static com.ralrovex.thumbup.Screen.call;
import static com.ralrovex.thumbup.Screen.smsCode;
import static com.ralrovex.thumbup.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrovex.thumbup.info.VersionInfo;
import com.ralrovex.thumbup.person.MessageActivity;
import com.ralrovex.thumbup.person.PersonActivity;
import com.ralrovex.thumbup.person.ResivePerson;
import com.ralrovex.thumbup.person.UpdatePsw;
import com.ralrovex.thumbup.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the person jobs rest on: the checks of the forms and the answers they give. */
@RunWith(RobolectricTestRunner.class)
public class PersonRulesTest {

	/** Clicks the view and gives the toast it shows at once (null when none). */
	static String clickToast(View v) {
		// Clears earlier toasts so a click that shows none gives null rather than an older text.
		ShadowToast.reset();
		v.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void profileChecksNicknameStudentNumberAndCollege() throws Exception {
		loginNewAccount("abc123", "");
		ResivePerson r = openProfile();
		View root = Screen.root(r), done = r.findViewById(R.id.right_tv);
		type(root, R.id.tv_person_nickname, "  ");
		// A nickname of only spaces counts as empty, so it is checked after trimming.
		assertEquals("昵称不能为空", clickToast(done));
		type(root, R.id.tv_person_nickname, "小新");
		// Four digits, nine digits, one letter with eight digits, and a dash each fail the student
		// number rule.
		for (String wrong : new String[] {"1234", "123456789", "A12345678", "12-4567"}) {
			type(root, R.id.tv_person_stuNum, wrong);
			assertEquals(wrong, "学号输入错误", clickToast(done));
		}
		// eight digits, two letters and seven digits, five word characters, one letter and seven digits, or none
		for (String right : new String[] {"20230001", "AB1234567", "ab_12", "a1234567", ""}) {
			type(root, R.id.tv_person_stuNum, right);
			// Once the student number passes, the next check is the college, which shows that the
			// checks run in order: nickname, student number, then college.
			assertEquals(right, "请选择学院", clickToast(done));
		}
		// No input passed every check, so the profile screen stays open.
		assertFalse(r.isFinishing());
	}

	@Test
	public void phoneBindingChecksTheNumberAndTheCode() throws Exception {
		// The returned value is the mobile the account was created with, kept to prove later that
		// binding changed nothing.
		String mine = loginNewAccount("abc123", "11");
		ResivePerson r = openProfile();
		r.findViewById(R.id.layout_mobile).performClick();
		View pop = popup().getContentView(), send = pop.findViewById(R.id.get_authcode_tv), bind = pop.findViewById(R.id.binding);
		type(pop, R.id.bind_mobile_edit, "1380000000");
		// Ten digits are one short of a valid mobile, so the app refuses before asking the server.
		assertEquals("请输入正确的手机号码!", clickToast(send));
		type(pop, R.id.bind_mobile_edit, "13800000001");
		send.performClick();
		// A number already used by another account is refused by the server.
		toast("手机号码已注册！");
		String m = newMobile();
		type(pop, R.id.bind_mobile_edit, m);
		send.performClick();
		toast("验证码已发送！");
		// After a code is sent, the send button stays disabled.
		assertFalse(send.isEnabled());
		assertEquals("验证码不能为空 ！", clickToast(bind));
		String code = smsCode(m);
		// Changes only the first digit of the real code so the typed code is surely wrong:
		// "123456" becomes "923456" and "912345" becomes "012345".
		type(pop, R.id.auth_code_edit, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
		bind.performClick();
		toast("验证码错误！");
		assertTrue(popup().isShowing());
		// The failed binding leaves the stored mobile as it was.
		assertEquals(mine, call("/app/user/findById/" + Constants.userid, null).getJSONObject("content").getString("mobile"));
	}

	@Test
	public void firstPhoneOfAQqAccountNeedsAGoodPassword() throws Exception {
		ResivePerson r = PersonJobsTest.qqNewAccountProfile();
		r.findViewById(R.id.layout_mobile).performClick();
		View pop = popup().getContentView(), bind = pop.findViewById(R.id.binding);
		type(pop, R.id.bind_mobile_edit, newMobile());
		type(pop, R.id.auth_code_edit, "123456");
		// With no password typed, the QQ account is asked to set one before binding.
		assertEquals("请设置6-20位数字，字母组合密码！", clickToast(bind));
		type(pop, R.id.bind_password_edit, "abc-123");
		// A dash is outside letters and digits, so this password fails even at seven characters.
		assertEquals("密码为6-20位字母、数字组合", clickToast(bind));
	}

	@Test
	public void passwordChangeChecksTheFieldsAndTheOldPassword() throws Exception {
		String m = loginNewAccount("old123", "11");
		UpdatePsw u = start(UpdatePsw.class, new Intent());
		View root = Screen.root(u), done = u.findViewById(R.id.complete_btn);
		String[][] cases = {
				{"", "new456", "new456", "请输入当前密码"},
				{"old123", "", "new456", "请设置6-20位组合密码"},
				{"old123", "new456", "", "再次输入6-20位组合密码"},
				{"old123", "new45", "new45", "密码为6-20位字母、数字组合"},
				{"old123", "new456", "new457", "两次输入密码不一致！"}};
		// Each case leaves exactly one thing wrong: a blank field, a five-character password, or
		// two passwords that differ.
		for (String[] c : cases) {
			type(root, R.id.et_old_password, c[0]);
			type(root, R.id.et_new_password, c[1]);
			type(root, R.id.et_agin_new_password, c[2]);
			assertEquals(c[3], clickToast(done));
		}
		type(root, R.id.et_old_password, "wrong1");
		type(root, R.id.et_new_password, "new456");
		type(root, R.id.et_agin_new_password, "new456");
		done.performClick();
		toast("原密码错误！");
		assertFalse(u.isFinishing());
		// The old password still logs in, so the refused change left it untouched.
		assertEquals("success", call("/app/user/login", "mobile=" + m + "&password=old123").getString("state"));
	}

	@Test
	public void feedbackTakesFiveToFiveHundredCharacters() {
		MessageActivity msg = start(MessageActivity.class, new Intent());
		View send = msg.findViewById(R.id.right_tv);
		// "  abcd " is seven characters but four after trimming, and 501 is one over the limit, so
		// both fall outside 5 to 500.
		for (String wrong : new String[] {"  abcd ", "a".repeat(501)}) {
			type(Screen.root(msg), R.id.edt_search_message, wrong);
			assertEquals("请输入意见或建议(5-500)", clickToast(send));
		}
		assertFalse(msg.isFinishing());
	}

	@Test
	public void checkUpdateAnswersWithoutVersionInfoAndWhenUpToDate() {
		VersionInfo before = Constants.versionInfo;
		try {
			// as after a failed check at the start, and after a check that found no newer release
			Constants.versionInfo = null;
			PersonActivity p = start(PersonActivity.class, new Intent());
			ListView rows = p.findViewById(R.id.lv_main_person);
			// Position 2, the third row of the person list, is the update check.
			rows.performItemClick(null, 2, 2);
			toast("没有检测到版本信息，请退出重新登录");
			Constants.versionInfo = new VersionInfo();
			rows.performItemClick(null, 2, 2);
			toast("已是最新版本，无需升级");
			// Neither answer opens an update dialog.
			assertEquals(null, Screen.dialog());
		} finally {
			// Restores the shared static so later tests see the version info they started with.
			Constants.versionInfo = before;
		}
	}
}
