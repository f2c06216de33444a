/*
 * Drives login, registration, password reset, third-party sign-in, the update check and the home
 * screen through real activities under Robolectric, with the stub server answering. launch writes
 * the installed versionCode and the isFirst flag before Login is built, so each test starts at the
 * login form and chooses whether the update check finds a newer release. Screens are followed by
 * reading the intent one screen started and building the next activity from it. next and waitNext
 * consume that intent, so each start is taken once, in order. Asynchronous answers are awaited
 * with Screen.waitFor.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.Screen.smsCode;
import static com.ralrovex.thumbup.Screen.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrovex.thumbup.college.CollegeMainActivity;
import com.ralrovex.thumbup.hall.HallActivity;
import com.ralrovex.thumbup.mine.MainActivity1;
import com.ralrovex.thumbup.mine.MainActivity2;
import com.ralrovex.thumbup.mine.MainActivity3;
import com.ralrovex.thumbup.office.OfficeMainActivity;
import com.ralrovex.thumbup.person.PersonActivity;
import com.ralrovex.thumbup.person.ResivePerson;
import com.ralrovex.thumbup.person.SearchActivity;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs run as a user runs them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Starts Login after the guide, the installed app having the given versionCode (the server's release is 2). */
	static ActivityController<Login> launch(int versionCode) {
		Context c = RuntimeEnvironment.getApplication();
		// The update check compares this versionCode with the server's release 2: passing 1 brings
		// up the upgrade dialog, and passing 2 does not.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).setLongVersionCode(versionCode);
		// With isFirst set, Login shows its form instead of handing over to the guide.
		Util.putBoolean("isFirst", true, c);
		// setup runs create, start and resume, so Login's start-up work, including the update
		// check, has already begun when this returns.
		return Robolectric.buildActivity(Login.class).setup();
	}

	static Login start(int versionCode) {
		return launch(versionCode).get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class names are compared, so a missing start fails with the expected name against null;
		// the intent is consumed either way.
		assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** Waits until the activity starts another screen (of that class, unless null), and gives its intent. */
	static Intent waitNext(Activity a, Class<?> screen) {
		// peek leaves the intent queued, so the get below still returns it.
		Screen.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// A null screen accepts any intent, as needed for the installer and uninstaller intents,
		// which carry an action rather than a component.
		return screen == null ? shadowOf(a).getNextStartedActivity() : next(a, screen);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// The target is built from the intent the previous screen started, so extras such as the
		// phone reach it exactly as the app sent them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** RegisterCode as the user fills it: asks the code for the mobile, types it and goes on to RegisterInfo. */
	static RegisterInfo passCode(RegisterCode rc, String mobile) throws Exception {
		type(rc, R.id.phone_edt, mobile);
		rc.findViewById(R.id.request_code_btn).performClick();
		// The code must be requested and its toast seen before smsCode is asked for the code the
		// stub server issued to this mobile.
		toast("验证码已发送！");
		type(rc, R.id.code_edt, smsCode(mobile));
		rc.findViewById(R.id.next_tv).performClick();
		return open(RegisterInfo.class, waitNext(rc, RegisterInfo.class));
	}

	/** Opens RegisterInfo's college picker once the server's college list has come (its progress closed). */
	static PopupWindow colleges(RegisterInfo info) {
		// Clicking before the progress closes would open an empty picker; once loaded it must hold
		// the stub's three colleges.
		Screen.waitFor(() -> Screen.dialog() == null);
		info.findViewById(R.id.layout_choice_college).performClick();
		// The popup is taken from the application's record of the latest popup window, since the
		// picker is not a child of the activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(3, ((ListView) popup.getContentView().findViewById(R.id.ll_college_person)).getAdapter().getCount());
		return popup;
	}

	@Test
	public void updateCheckShowsTheForcedReleaseAndDownloadsIt() throws Exception {
		Login login = start(1);
		// The check answers off the main thread, so the test waits until a dialog carrying "v2.0"
		// is up.
		Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.dialog().getWindow().getDecorView()).contains("v2.0"));
		Dialog dialog = Screen.dialog();
		List<String> shown = Screen.texts(dialog.getWindow().getDecorView());
		// The release time arrives as milliseconds, so the expected text is formatted with the
		// same pattern in the default time zone.
		assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1717200000000L))));
		assertTrue(shown.contains("1. 新增学院业务预约\n2. 评价页面支持查看更多评论\n3. 修复已知问题"));
		// a forced release: no close button
		assertFalse(shown.contains("以后再说"));
		assertFalse(dialog.findViewById(R.id.btn_upgrade).isShown());

		// On a forced release, btn_cancel is the button that starts the download, and it swaps the
		// dialog for the progress dialog.
		dialog.findViewById(R.id.btn_cancel).performClick();
		Dialog progress = Screen.dialog();
		assertTrue(Screen.texts(progress.getWindow().getDecorView()).contains("正在下载新版本"));
		// The installer intent is started only after the download has ended.
		Intent install = waitNext(login, null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "thumbup.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved apk must equal the stub server's file byte for byte, which shows the whole
		// body was written.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/iorder/thumbup-2.0.apk")), Files.readAllBytes(apk.toPath()));
		// When the download ends, the bar is full, the label reads "100%", and the progress dialog
		// is dismissed.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_dialog)).getProgress());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_rate)).getText().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void phoneLoginFillsTheUserAndOpensHome() {
		Login login = start(2);
		type(login, R.id.phone_edt, "13800000001");
		// "1234567" does not match the stored "123456", so the server refuses the login and Login
		// stays open.
		type(login, R.id.passwd_edt, "1234567");
		login.findViewById(R.id.login_tv).performClick();
		toast("账户不存在或密码错误！");
		assertFalse(login.isFinishing());

		type(login, R.id.passwd_edt, "123456");
		login.findViewById(R.id.login_tv).performClick();
		Screen.waitFor(login::isFinishing);
		next(login, MainActivity.class);
		// A successful login copies the server's user record into the static Constants fields that
		// later screens read.
		assertEquals("1", Constants.userid);
		assertEquals("小明", Constants.nickname);
		assertEquals("13800000001", Constants.mobile);
		assertEquals("21001001", Constants.stunumber);
		assertEquals("11", Constants.college.getId());
		assertEquals("计算机学院", Constants.college.getName());
		// The phone is kept for the next start, but with remembering off the password is stored as
		// "".
		assertEquals("13800000001", Util.getString("phone", login));
		assertEquals("", Util.getString("password", login));
	}

	@Test
	public void rememberedPasswordLogsInByItself() {
		Login login = start(2);
		View remember = login.findViewById(R.id.ll_remeber_password);
		// Each tap flips isSelfLogin and swaps its icon: on, off, and on again before the login.
		remember.performClick();
		assertTrue(Util.getBoolean("isSelfLogin", login));
		assertEquals(R.drawable.jzmm, shadowOf(((ImageView) login.findViewById(R.id.iv_remeber)).getDrawable()).getCreatedFromResId());
		remember.performClick();
		assertFalse(Util.getBoolean("isSelfLogin", login));
		assertEquals(R.drawable.no_jzmm, shadowOf(((ImageView) login.findViewById(R.id.iv_remeber)).getDrawable()).getCreatedFromResId());
		remember.performClick();
		type(login, R.id.phone_edt, "13800000001");
		type(login, R.id.passwd_edt, "123456");
		login.findViewById(R.id.login_tv).performClick();
		Screen.waitFor(login::isFinishing);
		next(login, MainActivity.class);
		// With remembering on, the password is saved next to the phone.
		assertEquals("123456", Util.getString("password", login));

		// the next start shows the kept account and logs in after the update check
		Login again = start(2);
		// The next start prefills both fields and logs in without a tap, but only after the update
		// check finds no newer release.
		assertEquals("13800000001", text(again, R.id.phone_edt));
		assertEquals("123456", text(again, R.id.passwd_edt));
		Screen.waitFor(again::isFinishing);
		next(again, MainActivity.class);

		// with a newer release the check shows its dialog and does not log in; switched off, the password is dropped
		Login third = start(1);
		Screen.waitFor(() -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.btn_cancel) != null);
		// Versioncode 1 leaves the upgrade dialog up, and that holds back the automatic login.
		assertFalse(third.isFinishing());
		// This tap turns remembering off before the manual login, so the saved password is cleared
		// and the flag reset.
		third.findViewById(R.id.ll_remeber_password).performClick();
		third.findViewById(R.id.login_tv).performClick();
		Screen.waitFor(third::isFinishing);
		next(third, MainActivity.class);
		assertEquals("", Util.getString("password", third));
		assertFalse(Util.getBoolean("isSelfLogin", third));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		Login login = start(2);
		login.findViewById(R.id.register_tv).performClick();
		RegisterCode rc = open(RegisterCode.class, next(login, RegisterCode.class));
		assertEquals("注册", text(rc, R.id.title_tv));
		// The agreement link opens RegistrAgreement, whose text must include the title and the
		// reservation section.
		rc.findViewById(R.id.tv_register2).performClick();
		String agreement = Screen.texts(Screen.root(open(RegistrAgreement.class, next(rc, RegistrAgreement.class)))).toString();
		assertTrue(agreement, agreement.contains("用户注册协议") && agreement.contains("二、预约与取消"));

		type(rc, R.id.phone_edt, "13900000401");
		Button codeBtn = (Button) rc.findViewById(R.id.request_code_btn);
		codeBtn.performClick();
		toast("验证码已发送！");
		// A successful request disables the button and starts a countdown from 60 in its label.
		assertFalse(codeBtn.isEnabled());
		assertEquals("获取验证码(60)", codeBtn.getText().toString());
		// idleFor advances the main looper's clock and runs the countdown's delayed steps: after 1
		// s the label shows 59, and after 60 s in all the button is enabled again with its plain
		// label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码(59)", codeBtn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(codeBtn.isEnabled());
		assertEquals("获取验证码", codeBtn.getText().toString());

		type(rc, R.id.code_edt, smsCode("13900000401"));
		rc.findViewById(R.id.next_tv).performClick();
		Intent toInfo = waitNext(rc, RegisterInfo.class);
		// The verified phone goes to RegisterInfo as the "phone" extra, and RegisterCode finishes
		// so back does not return to it.
		assertEquals("13900000401", toInfo.getStringExtra("phone"));
		assertTrue(rc.isFinishing());

		RegisterInfo info = open(RegisterInfo.class, toInfo);
		assertEquals("注册", text(info, R.id.title_tv));
		PopupWindow popup = colleges(info);
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.ll_college_person)).performItemClick(null, 1, 0);
		// Position 1 is the second college in the stub's list, and choosing it closes the picker.
		assertEquals("外国语学院", text(info, R.id.tv_college));
		assertFalse(popup.isShowing());
		type(info, R.id.name_edt, "新同学");
		type(info, R.id.stuNum_edt, "20210401");
		type(info, R.id.passwd_edt, "abc_123");
		type(info, R.id.repeat_passwd_edt, "abc_123");
		info.findViewById(R.id.register_tv).performClick();
		toast("提交数据成功，请先登陆！");
		assertTrue(info.isFinishing());
		// Login stays underneath the registration screens, so the user comes back to it.
		assertFalse(login.isFinishing());

		// The new account logs in and brings back the name, student number and college given at
		// registration.
		next(Screen.login("13900000401", "abc_123"), MainActivity.class);
		assertEquals("新同学", Constants.nickname);
		assertEquals("20210401", Constants.stunumber);
		assertEquals("外国语学院", Constants.college.getName());
	}

	@Test
	public void forgottenPasswordIsSetAgainByMobile() throws Exception {
		// An account is made first through RegisterCode in register mode (an empty intent), so the
		// reset has a known old password to replace.
		RegisterInfo made = passCode(open(RegisterCode.class, new Intent()), "13900000402");
		type(made, R.id.name_edt, "忘密码");
		type(made, R.id.passwd_edt, "old123");
		type(made, R.id.repeat_passwd_edt, "old123");
		((ListView) colleges(made).getContentView().findViewById(R.id.ll_college_person)).performItemClick(null, 0, 0);
		made.findViewById(R.id.register_tv).performClick();
		toast("提交数据成功，请先登陆！");

		Login login = start(2);
		// The forgot link opens RegisterCode in reset mode, which its title shows.
		login.findViewById(R.id.forget_passwd_tv).performClick();
		RegisterCode rc = open(RegisterCode.class, next(login, RegisterCode.class));
		assertEquals("找回密码", text(rc, R.id.title_tv));
		RegisterInfo reset = passCode(rc, "13900000402");
		assertEquals("重设密码", text(reset, R.id.title_tv));
		// In reset mode RegisterInfo hides the profile fields and keeps only the password pair.
		assertFalse(reset.findViewById(R.id.name_edt).isShown());
		assertFalse(reset.findViewById(R.id.stuNum_edt).isShown());
		assertFalse(reset.findViewById(R.id.layout_choice_college).isShown());
		type(reset, R.id.passwd_edt, "new456");
		type(reset, R.id.repeat_passwd_edt, "new456");
		reset.findViewById(R.id.register_tv).performClick();
		toast("提交数据成功，请先登陆！");
		assertTrue(reset.isFinishing());

		// After the reset the old password is refused and the new one logs in.
		Login old = start(2);
		type(old, R.id.phone_edt, "13900000402");
		type(old, R.id.passwd_edt, "old123");
		old.findViewById(R.id.login_tv).performClick();
		toast("账户不存在或密码错误！");
		next(Screen.login("13900000402", "new456"), MainActivity.class);
		assertEquals("忘密码", Constants.nickname);
	}

	static Login qqSignIn(String openId) {
		Login login = start(2);
		login.findViewById(R.id.qq).performClick();
		// The button starts an activity for result; the test answers it directly with the extras
		// the login reads.
		IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(11101, ask.requestCode);
		// The token is built from the openId only so that each sign-in carries its own token.
		shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
				.putExtra("openid", openId).putExtra("access_token", "T-" + openId).putExtra("expires_in", "7776000"));
		toast("登录成功");
		Screen.waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void qqLoginOpensHomeOrAsksToBindAPhone() {
		// This openId belongs to stub user 3, which already has a phone, so home opens without
		// bindPhone.
		Intent home = next(qqSignIn("QQ-OPENID-0003"), MainActivity.class);
		assertFalse(home.getBooleanExtra("bindPhone", false));
		assertEquals("3", Constants.userid);
		assertEquals("阿强", Constants.nickname);
		assertEquals("1", Constants.utype);
		assertEquals("13800000003", Constants.mobile);

		// nanoTime makes the openId unseen, so the server creates an account and the intent asks
		// for a phone binding, with loginType "1" and the new id.
		Intent bind = next(qqSignIn("QQ-NEW-" + System.nanoTime()), MainActivity.class);
		assertTrue(bind.getBooleanExtra("bindPhone", false));
		assertEquals("1", bind.getStringExtra("loginType"));
		assertFalse(bind.getStringExtra("id").isEmpty());
		assertFalse("3".equals(bind.getStringExtra("id")));
	}

	@Test
	public void weChatLoginOfANewAccountGoesOnToBindAPhone() {
		// The controller is kept so the activity can be destroyed later and its receiver checked
		// as gone.
		ActivityController<Login> controller = launch(2);
		Login login = controller.get();
		Intent wx = new Intent("com.ralrovex.wxlogin");
		for (int tap = 0; tap < 2; tap++) {
			// Without the app installed, each tap only shows the toast, yet the login receiver is
			// registered.
			login.findViewById(R.id.weixin).performClick();
			toast("您还没有安装微信，请先安装微信");
		}
		// one receiver, however often the button is tapped: one login per answer
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wx).size());
		// WeChat's callback answers with the login broadcast
		login.sendBroadcast(new Intent("com.ralrovex.wxlogin").putExtra("openid", "WX-" + System.nanoTime())
				.putExtra("nickname", "微信同学").putExtra("avatar", "http://wx.example/a.png"));
		Screen.waitFor(login::isFinishing);
		Intent bind = next(login, MainActivity.class);
		assertTrue(bind.getBooleanExtra("bindPhone", false));
		// Destroying Login unregisters its receiver, so no later broadcast reaches a dead screen.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wx).isEmpty());

		// the bindPhone case: the home screen keeps the new account and opens the profile to bind a phone
		MainActivity main = open(MainActivity.class, bind);
		// MainActivity copies the new account from the intent's extras into Constants, with utype
		// "2" here. It then starts ResivePerson with isCheck 1 so the user binds a phone.
		assertEquals(bind.getStringExtra("id"), Constants.userid);
		assertEquals("微信同学", Constants.nickname);
		assertEquals("http://wx.example/a.png", Constants.avatar);
		assertEquals("2", Constants.utype);
		assertEquals(1, next(main, ResivePerson.class).getIntExtra("isCheck", 0));
	}

	@Test
	public void homeOpensEveryScreen() {
		MainActivity main = open(MainActivity.class, next(Screen.login("13800000001", "123456"), MainActivity.class));
		// MainActivity.instance points at the running home screen, and opening it starts no other
		// screen.
		assertEquals(main, MainActivity.instance);
		assertNull(shadowOf(main).getNextStartedActivity());
		// tiles and screens pair by index; each click's start is consumed before the next click,
		// so one tile's screen cannot pass for another's.
		int[] tiles = { R.id.tv_main_hall, R.id.tv_main_office, R.id.tv_main_college, R.id.tv_main_mine_hall,
				R.id.tv_main_mine_office, R.id.tv_main_mine_college, R.id.tv_main_person, R.id.tv_main_search };
		Class<?>[] screens = { HallActivity.class, OfficeMainActivity.class, CollegeMainActivity.class, MainActivity1.class,
				MainActivity2.class, MainActivity3.class, PersonActivity.class, SearchActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			next(main, screens[i]);
		}
	}

	@Test
	public void oldVersionInstalledAsksToUninstallIt() {
		PackageInfo old = new PackageInfo();
		old.packageName = "com.zovon.favor";
		// A package of this name in the shadow package manager is what makes Login show the
		// uninstall prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		Login login = start(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("请先卸载1.0"));
		// The positive button asks the system to uninstall that package through its "package:"
		// uri.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent uninstall = waitNext(login, null);
		assertEquals("android.intent.action.UNINSTALL_PACKAGE", uninstall.getAction());
		assertEquals("package:com.zovon.favor", uninstall.getDataString());
	}
}
