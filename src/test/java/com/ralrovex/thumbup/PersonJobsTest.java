/*
 * Runs the person-centre jobs: viewing the user and its labels, the update check, logout, profile
 * editing, a camera avatar upload, changing or binding a phone, changing the password, feedback
 * and the about screen, plus MoreTextView's expand and collapse. Accounts are made directly on the
 * stub server with call, then logged in through the real form, so each test works on a fresh phone
 * user held in Constants. Screens are followed through the application's record of started
 * activities: next takes the oldest unread start, checks its class and builds it. Results are read
 * back from the server to show they were stored.
 */
package com.ralrovex.thumbup;

import static com.ralrovex.thumbup.Screen.call;
import static com.ralrovex.thumbup.Screen.fetch;
import static com.ralrovex.thumbup.Screen.smsCode;
import static com.ralrovex.thumbup.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovex.thumbup.customview.MoreTextView;
import com.ralrovex.thumbup.person.AboutActivity;
import com.ralrovex.thumbup.person.ClipActivity;
import com.ralrovex.thumbup.person.MessageActivity;
import com.ralrovex.thumbup.person.PersonActivity;
import com.ralrovex.thumbup.person.ResivePerson;
import com.ralrovex.thumbup.person.UpdatePsw;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The person jobs, run as a user does against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {

	/**
	 * serial starts below 9000, taken from nanoTime, and rises with each newMobile so numbers made
	 * in one run stay apart.
	 */
	static int serial = (int) (System.nanoTime() % 9000);

	/** A new phone number nobody holds yet. */
	static String newMobile() {
		// "1397", three digits from the current second modulo 1000 and four digits from serial
		// make 11 digits starting with 1, as the phone check needs. For example, a second ending
		// in 123 and serial 42 give "13971230042".
		return String.format("1397%03d%04d", (int) (System.currentTimeMillis() / 1000 % 1000), serial++ % 10000);
	}

	/** Registers a new phone account (academy may be empty) through the server and logs it in; gives its mobile. */
	static String loginNewAccount(String password, String academy) throws Exception {
		String m = newMobile();
		// The nickname is URL-encoded because it travels in a form body; the other values are
		// plain ASCII.
		call("/app/user/register", "mobile=" + m + "&password=" + password + "&nickname=" + URLEncoder.encode("新生", "UTF-8")
				+ "&ucode=20230001&academy=" + academy);
		Screen.login(m, password);
		return m;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen the app asked for last. */
	static <T extends Activity> T next(Class<T> type) {
		// The application's record sees starts made by any activity, so this follows chains of
		// screens without holding each one.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return start(type, it);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The profile editor as the person centre opens it, once its college list has come. */
	static ResivePerson openProfile() {
		MainActivity main = next(MainActivity.class);
		main.findViewById(R.id.tv_main_person).performClick();
		PersonActivity person = next(PersonActivity.class);
		person.findViewById(R.id.rl_main_person).performClick();
		ResivePerson r = next(ResivePerson.class);
		// Waits for the college-list progress dialog to close before the test touches the form.
		Screen.waitFor(() -> Screen.dialog() == null);
		return r;
	}

	@Test
	public void personCentreShowsTheUserAndItsRowsAndLogsOut() throws Exception {
		// setup: teacher 102 (labels from the seed's evaluations) gets a password through the server's reset call
		call("/app/user/updateByMobile", "mobile=13900000102&password=teach102");
		// With isFirst set, Login opens on its form rather than the guide.
		Util.putBoolean("isFirst", true, RuntimeEnvironment.getApplication());
		Login login = start(Login.class, new Intent());
		type(Screen.root(login), R.id.phone_edt, "13900000102");
		type(Screen.root(login), R.id.passwd_edt, "teach102");
		// Remembering is turned on here so that the logout further down can be seen turning it
		// off.
		login.findViewById(R.id.ll_remeber_password).performClick();
		login.findViewById(R.id.login_tv).performClick();
		assertTrue(Screen.waitFor(login::isFinishing));
		assertTrue(Util.getBoolean("isSelfLogin", login));
		MainActivity main = next(MainActivity.class);
		main.findViewById(R.id.tv_main_person).performClick();
		PersonActivity p = next(PersonActivity.class);
		List<String> shown = Screen.texts(Screen.root(p));
		assertTrue(shown.toString(), shown.contains("李老师"));
		// the labels as the server counts them (the reservation tests may add one to a count)
		List<String> labels = new java.util.ArrayList<>();
		// Constants.labelList holds the labels the login fetched, rebuilt here in the text form
		// the screen writes them in.
		for (com.ralrovex.thumbup.javabean.CommentLabelInfo l : Constants.labelList) {
			labels.add(l.getLabelName() + "(+" + l.getNums() + ")");
		}
		assertEquals(3, labels.size());
		// Only the first two labels fit on the card; the third shows only in the more popup.
		assertTrue(shown.toString(), shown.containsAll(labels.subList(0, 2)));
		assertFalse(shown.toString(), shown.contains(labels.get(2)));
		ViewGroup stars = p.findViewById(R.id.ll_user_star);
		for (int i = 0; i < 5; i++) {
			int star = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// Three of the five stars are filled and the last two are empty.
			assertEquals(i < 3 ? R.drawable.xing_1 : R.drawable.xing_2, star);
		}
		// the more-labels popup lists all three
		assertTrue(p.findViewById(R.id.iv_open_more).isShown());
		p.findViewById(R.id.iv_open_more).performClick();
		List<String> all = Screen.texts(popup().getContentView());
		assertTrue(all.toString(), all.containsAll(labels));
		popup().dismiss();

		ListView rows = p.findViewById(R.id.lv_main_person);
		// a line above the rows and another below them
		assertEquals(5, rows.getChildCount());
		// Three menu rows between two lines give five children, and the rows sit at positions 1, 2
		// and 3.
		assertNotSame(rows.getChildAt(0), rows.getChildAt(4));
		rows.performItemClick(null, 1, 1);
		assertEquals(MessageActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		rows.performItemClick(null, 3, 3);
		assertEquals(AboutActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// check update: the server's release 2 is newer than the app's 1, so the upgrade dialog shows
		rows.performItemClick(null, 2, 2);
		List<String> dialog = Screen.texts(Screen.dialog().getWindow().getDecorView());
		// The date shown is the one the check stored in Constants.versionInfo.
		assertTrue(dialog.toString(), dialog.contains("v2.0") && dialog.contains(Constants.versionInfo.getDate()));
		// 立即更新 downloads the release and hands it to the installer
		Screen.dialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(Screen.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null));
		Intent install = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's uri points at the downloaded file on disk, whose length is checked.
		assertEquals(203, new File(install.getData().getPath()).length());

		p.findViewById(R.id.btn_person).performClick();
		// Logout clears isSelfLogin, starts Login and finishes both the home and person screens.
		assertFalse(Util.getBoolean("isSelfLogin", p));
		assertEquals(Login.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing() && p.isFinishing());
		// logging in again holds the labels once
		Screen.login("13900000102", "teach102");
		// A second login replaces the label list rather than appending to it.
		assertEquals(labels.size(), Constants.labelList.size());
	}

	@Test
	public void profileEditSavesNicknameStudentNumberAndCollege() throws Exception {
		// Academy 11 is the stub's "计算机学院", which the profile shows below.
		loginNewAccount("abc123", "11");
		ResivePerson r = openProfile();
		View root = Screen.root(r);
		assertTrue(Screen.texts(root).containsAll(List.of("新生", "20230001", "计算机学院")));
		// the password row opens the password change
		r.findViewById(R.id.layout_password).performClick();
		assertEquals(UpdatePsw.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		type(root, R.id.tv_person_nickname, "改名了");
		type(root, R.id.tv_person_stuNum, "AB1234567");
		r.findViewById(R.id.layout_choice_college).performClick();
		ListView colleges = popup().getContentView().findViewById(R.id.ll_college_person);
		// Position 2 is the third college in the stub's list.
		shadowOf(colleges).performItemClick(2);
		assertEquals("经济管理学院", ((TextView) r.findViewById(R.id.tv_college)).getText().toString());
		r.findViewById(R.id.right_tv).performClick();
		// right_tv saves the form, and the screen finishes once the server has answered.
		assertTrue(Screen.waitFor(r::isFinishing));
		toast("保存成功");
		// The record is read from the server to show the edits were stored, with the college
		// stored by name.
		JSONObject user = call("/app/user/findById/" + Constants.userid, null).getJSONObject("content");
		assertEquals("改名了", user.getString("nickname"));
		assertEquals("AB1234567", user.getString("ucode"));
		assertEquals("经济管理学院", user.getString("academyName"));
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndServed() throws Exception {
		loginNewAccount("abc123", "11");
		ResivePerson r = openProfile();
		// the camera closed without a picture: nothing to crop
		r.findViewById(R.id.image_update_image).performClick();
		popup().getContentView().findViewById(R.id.take_photo).performClick();
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled camera result with no data starts nothing, so no crop screen is asked for.
		assertNull(shadowOf(r).getNextStartedActivity());

		r.findViewById(R.id.image_update_image).performClick();
		popup().getContentView().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(r).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera (the host) writes its picture where the app asked and answers RESULT_OK
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 1200 by 900 picture is not square, so the square image served later shows the crop
		// took place.
		Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// The parent directories are made so the output file can be created at the path the app
		// chose.
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(r).receiveResult(camera, Activity.RESULT_OK, null);
		// The OK result makes the app start ClipActivity with the picture.
		Intent toClip = shadowOf(r).getNextStartedActivity();
		ClipActivity clip = start(ClipActivity.class, toClip);
		clip.findViewById(R.id.id_action_clip).performClick();
		assertTrue(Screen.waitFor(clip::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		// ClipActivity's result intent is handed back to ResivePerson as the system would hand it,
		// and that upload produces the toast.
		shadowOf(r).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		toast("头像上传成功");
		String image = call("/app/user/findById/" + Constants.userid, null).getJSONObject("content").getString("image");
		// The stored image name is fetched from the server's upload folder and decoded to check
		// its shape.
		byte[] served = fetch("/home/upload/student/" + image, null);
		Bitmap b = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(b.getWidth(), b.getHeight());
	}

	@Test
	public void phoneAccountChangesItsPhoneWithAnSmsCode() throws Exception {
		loginNewAccount("abc123", "11");
		ResivePerson r = openProfile();
		r.findViewById(R.id.layout_mobile).performClick();
		View pop = popup().getContentView();
		// A phone account already has a password, so its bind popup hides the password field.
		assertFalse(pop.findViewById(R.id.bind_password_edit).isShown());
		String m = newMobile();
		type(pop, R.id.bind_mobile_edit, m);
		pop.findViewById(R.id.get_authcode_tv).performClick();
		toast("验证码已发送！");
		type(pop, R.id.auth_code_edit, smsCode(m));
		pop.findViewById(R.id.binding).performClick();
		toast("绑定成功！");
		// Once bound, the new number shows on the profile, the popup closes and the server holds
		// it.
		assertEquals(m, ((TextView) r.findViewById(R.id.tv_person_mobile)).getText().toString());
		assertFalse(popup().isShowing());
		assertEquals(m, call("/app/user/findById/" + Constants.userid, null).getJSONObject("content").getString("mobile"));
	}

	/** A new QQ account (a new openId signs in after a phone account logged out) as the profile editor shows it, its prompt closed. */
	static ResivePerson qqNewAccountProfile() {
		// A phone user logs in and then out, so the QQ sign-in starts from the Login screen that
		// the logout opened.
		Screen.login("13800000001", "123456");
		next(MainActivity.class).findViewById(R.id.tv_main_person).performClick();
		next(PersonActivity.class).findViewById(R.id.btn_person).performClick();
		Login login = next(Login.class);
		login.findViewById(R.id.qq).performClick();
		Intent qq = shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("openid", "QQ-NEW-" + System.nanoTime())
				.putExtra("access_token", "token").putExtra("expires_in", "7776000"));
		assertTrue(Screen.waitFor(login::isFinishing));
		// The new account's home screen goes straight to ResivePerson, which first shows a prompt
		// popup.
		next(MainActivity.class);
		ResivePerson r = next(ResivePerson.class);
		assertTrue(Screen.waitFor(() -> popup() != null && popup().isShowing()));
		assertTrue(Screen.texts(popup().getContentView()).contains("完善个人资料"));
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup().isShowing());
		return r;
	}

	@Test
	public void qqAccountBindsItsFirstPhoneWithAPassword() throws Exception {
		ResivePerson r = qqNewAccountProfile();
		assertEquals("", ((TextView) r.findViewById(R.id.tv_person_mobile)).getText().toString());
		assertEquals("", ((TextView) r.findViewById(R.id.tv_person_stuNum)).getText().toString());
		assertEquals("绑定", ((TextView) r.findViewById(R.id.tv_mobile_update)).getText().toString());
		// With no phone bound, the password row does not respond to taps.
		assertFalse(r.findViewById(R.id.layout_password).isClickable());

		r.findViewById(R.id.layout_mobile).performClick();
		View pop = popup().getContentView();
		// A first binding also asks for a password, which becomes the account's login password.
		assertTrue(pop.findViewById(R.id.bind_password_edit).isShown());
		String m = newMobile();
		type(pop, R.id.bind_mobile_edit, m);
		pop.findViewById(R.id.get_authcode_tv).performClick();
		toast("验证码已发送！");
		type(pop, R.id.auth_code_edit, smsCode(m));
		type(pop, R.id.bind_password_edit, "qq1234");
		pop.findViewById(R.id.binding).performClick();
		toast("绑定成功！");
		// Once bound, the phone row reads "更换" and the password row responds.
		assertEquals("更换", ((TextView) r.findViewById(R.id.tv_mobile_update)).getText().toString());
		assertTrue(r.findViewById(R.id.layout_password).isClickable());
		// the account now logs in with that phone and password
		assertTrue(Screen.login(m, "qq1234").isFinishing());
	}

	@Test
	public void passwordChangeTakesTheNewPassword() throws Exception {
		String m = loginNewAccount("old123", "11");
		UpdatePsw u = start(UpdatePsw.class, new Intent());
		View root = Screen.root(u);
		type(root, R.id.et_old_password, "old123");
		type(root, R.id.et_new_password, "new456");
		type(root, R.id.et_agin_new_password, "new456");
		u.findViewById(R.id.complete_btn).performClick();
		assertTrue(Screen.waitFor(u::isFinishing));
		toast("密码修改成功");
		// A server login with the new password shows it was stored.
		assertEquals("success", call("/app/user/login", "mobile=" + m + "&password=new456").getString("state"));
	}

	@Test
	public void feedbackIsSentAndTheFormCloses() throws Exception {
		loginNewAccount("abc123", "11");
		MessageActivity msg = start(MessageActivity.class, new Intent());
		// The text keeps its surrounding spaces, and the form still sends and finishes.
		type(Screen.root(msg), R.id.edt_search_message, "  排队太长了 ");
		msg.findViewById(R.id.right_tv).performClick();
		assertTrue(Screen.waitFor(msg::isFinishing));
		toast("非常感谢您的意见或建议，我们会尽快处理。");
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() {
		AboutActivity a = start(AboutActivity.class, new Intent());
		assertTrue(Screen.texts(Screen.root(a)).containsAll(List.of("关于我们", "ThumbUp", "版本号：v1.0")));
	}

	/** The cosine of the arrow's turn as its animation leaves it. */
	static float turn(View arrow) {
		Transformation tr = new Transformation();
		arrow.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), tr);
		float[] m = new float[9];
		tr.getMatrix().getValues(m);
		// For a rotation the matrix's first value is the cosine of the angle: 0 degrees gives 1
		// and 180 degrees gives -1.
		return m[0];
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreTextViewExpandsOnATapAndCollapsesOnAnother() {
		// A bare Activity hosts the view alone; NATIVE graphics lays text out with real fonts, so
		// line counts and heights are measured rather than faked.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MoreTextView v = new MoreTextView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "16sp")
				.addAttribute(R.attr.maxLine, "2").build());
		v.setText("老师讲解得很清楚，办理也很快。".repeat(12));
		a.setContentView(v);
		// Idling runs the posted layout passes, so line counts are known before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView t = v.getTextView();
		View arrow = v.getChildAt(1);
		int lines = t.getLineCount();
		assertTrue(lines > 2);
		// as tall as the laid-out lines, which are taller than the line height here
		assertTrue(t.getLayout().getLineTop(lines) > lines * t.getLineHeight());
		assertEquals(t.getLayout().getLineTop(2), t.getHeight());
		assertTrue(arrow.isShown());
		v.performClick();
		// 400 ms lets the height and arrow animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(t.getLayout().getLineTop(lines), t.getHeight());
		// Expanded, the arrow rests half a turn round (cosine -1); the second tap brings back both
		// the height and the arrow.
		assertEquals(-1f, turn(arrow), 0.01f);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(t.getLayout().getLineTop(2), t.getHeight());
		assertEquals(1f, turn(arrow), 0.01f);
	}
}
