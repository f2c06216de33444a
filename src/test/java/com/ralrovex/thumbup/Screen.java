package com.ralrovex.thumbup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ralrovex.thumbup.util.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: what a screen shows, waiting for the stub server's replies, direct calls to it, screenshots. */
public class Screen {

	/** Idles the main looper until the condition holds (the server's reply has come), at most 15 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The texts (and the hints of empty fields) of the shown views under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Draws the view into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void png(View v, String path) throws Exception {
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Logs in through the Login screen against the stub server, as a user does; gives the finished Login. */
	public static Login login(String phone, String password) {
		Util.putBoolean("isFirst", true, RuntimeEnvironment.getApplication());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.phone_edt)).setText(phone);
		((EditText) login.findViewById(R.id.passwd_edt)).setText(password);
		login.findViewById(R.id.login_tv).performClick();
		waitFor(login::isFinishing);
		return login;
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Waits for the toast, checks it, and forgets the toasts shown so far. */
	public static void toast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	/** The last code the stub server "sent" to the mobile (its SMS outbox). */
	public static String smsCode(String mobile) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(Paths.get("target/stub-server/sms-outbox.txt"))) {
			if (line.startsWith(mobile + " ")) {
				code = line.substring(mobile.length() + 1).trim();
			}
		}
		return code;
	}

	/** The stub server's reply to a direct call (setup and checks only), as JSON: GET, or POST of the form. */
	public static JSONObject call(String path, String form) throws Exception {
		return new JSONObject(new String(fetch(path, form), StandardCharsets.UTF_8));
	}

	public static byte[] fetch(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://thumbup-api.example" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}
}
