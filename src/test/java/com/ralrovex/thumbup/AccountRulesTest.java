/*
 * Checks the order in which Login, RegisterCode and RegisterInfo validate their fields, and the
 * toasts shown for the stub server's refusals, using AccountJobsTest's helpers. Each step types a
 * value, clicks and expects one toast, then fixes that field so the next rule in line is reached.
 * No screen is expected to finish or start another.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.AccountJobsTest.open;
import static com.ralrovex.thumbup.AccountJobsTest.start;
import static com.ralrovex.thumbup.AccountJobsTest.type;
import static com.ralrovex.thumbup.Screen.smsCode;
import static com.ralrovex.thumbup.Screen.toast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths the account jobs rest on: field checks and the server's 403/404 answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void loginAndCodeFormsCheckThePhoneAndTheirFields() {
		Login login = start(2);
		// Ten digits fail the phone check before the password is looked at.
		type(login, R.id.phone_edt, "1380000000");
		type(login, R.id.passwd_edt, "123456");
		login.findViewById(R.id.login_tv).performClick();
		toast("请输入正确的手机号码!");
		type(login, R.id.phone_edt, "13800000001");
		type(login, R.id.passwd_edt, "");
		login.findViewById(R.id.login_tv).performClick();
		toast("请输入登录密码!");
		assertFalse(login.isFinishing());

		RegisterCode rc = open(RegisterCode.class, new Intent());
		type(rc, R.id.phone_edt, "1390000040");
		rc.findViewById(R.id.request_code_btn).performClick();
		toast("请输入正确的手机号码!");
		// The next button checks the phone again before it looks at the code.
		rc.findViewById(R.id.next_tv).performClick();
		toast("请输入正确的手机号码!");
		type(rc, R.id.phone_edt, "13900000403");
		rc.findViewById(R.id.next_tv).performClick();
		toast("请输入短信验证码!");
		// Since no check passed, nothing was started.
		assertNull(shadowOf(rc).getNextStartedActivity());
	}

	@Test
	public void registrationChecksNicknameStudentNumberPasswordAndCollege() {
		RegisterInfo info = open(RegisterInfo.class, new Intent().putExtra("phone", "13900000404"));
		// The empty form stops at the password first, then at the nickname, then at the student
		// number.
		info.findViewById(R.id.register_tv).performClick();
		toast("请填写密码");
		type(info, R.id.passwd_edt, "abc123");
		info.findViewById(R.id.register_tv).performClick();
		toast("请填写昵称");
		type(info, R.id.name_edt, "新同学");
		// Seven digits, nine digits, three letters before seven digits, and two letters before
		// five digits are all refused.
		for (String wrong : new String[] { "2021040", "202104011", "abc1234567", "ab12345" }) {
			type(info, R.id.stuNum_edt, wrong);
			info.findViewById(R.id.register_tv).performClick();
			toast("学号输入错误");
		}
		// eight digits, two letters and seven digits, five letters/digits/underscores: on to the repeat check
		for (String right : new String[] { "20210404", "ab1234567", "a_b12", "" }) {
			type(info, R.id.stuNum_edt, right);
			info.findViewById(R.id.register_tv).performClick();
			// The repeat field is still empty, so each accepted number, the empty one included,
			// stops at the mismatch.
			toast("两次填写密码不一致!");
		}
		type(info, R.id.passwd_edt, "abc-123");
		type(info, R.id.repeat_passwd_edt, "abc-123");
		info.findViewById(R.id.register_tv).performClick();
		// The two passwords are equal but contain a hyphen, so they fail the letters-and-digits
		// rule.
		toast("密码为6-20位字母、数字组合");
		type(info, R.id.passwd_edt, "abcdefghij0123456789");
		type(info, R.id.repeat_passwd_edt, "abcdefghij0123456789");
		info.findViewById(R.id.register_tv).performClick();
		// Twenty characters is within the allowed length, so only the missing college remains.
		toast("请选择学院");
		assertFalse(info.isFinishing());
	}

	@Test
	public void serverRefusalsShowTheirToasts() throws Exception {
		// sendcode: 403 for a registered phone; sendcode4reset: 404 for an unknown one
		RegisterCode rc = open(RegisterCode.class, new Intent());
		type(rc, R.id.phone_edt, "13800000001");
		rc.findViewById(R.id.request_code_btn).performClick();
		toast("手机号码已注册！");
		// On a refusal the countdown never starts, and the button stays enabled.
		assertTrue(rc.findViewById(R.id.request_code_btn).isEnabled());
		// The forget_passwd extra switches to the reset request, which refuses a phone with no
		// account.
		RegisterCode reset = open(RegisterCode.class, new Intent().putExtra("forget_passwd", true));
		type(reset, R.id.phone_edt, "13900000499");
		reset.findViewById(R.id.request_code_btn).performClick();
		toast("帐号不存在");

		// validcode: a code that is not the one sent
		type(rc, R.id.phone_edt, "13900000403");
		rc.findViewById(R.id.request_code_btn).performClick();
		toast("验证码已发送！");
		// Whichever of the two codes differs from the issued one is typed, so the code is wrong
		// whatever the stub sent.
		type(rc, R.id.code_edt, "111111".equals(smsCode("13900000403")) ? "222222" : "111111");
		rc.findViewById(R.id.next_tv).performClick();
		toast("验证码错误！");
		assertFalse(rc.isFinishing());

		// register: 403 for a registered phone (it was registered since its code was sent)
		RegisterInfo info = open(RegisterInfo.class, new Intent().putExtra("phone", "13800000001"));
		type(info, R.id.name_edt, "重复");
		type(info, R.id.passwd_edt, "abc123");
		type(info, R.id.repeat_passwd_edt, "abc123");
		((ListView) AccountJobsTest.colleges(info).getContentView().findViewById(R.id.ll_college_person)).performItemClick(null, 0, 0);
		info.findViewById(R.id.register_tv).performClick();
		// The already-registered phone fails only at submit, and the form stays open for another
		// try.
		toast("提交数据失败1！");
		assertFalse(info.isFinishing());
	}
}
