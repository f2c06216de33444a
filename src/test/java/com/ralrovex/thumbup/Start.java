package com.ralrovex.thumbup;

import android.app.Dialog;
import android.content.Context;

import com.ralrovex.thumbup.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: the start command): Login launched in Robolectric against the stub server,
 * after the guide was seen; prints what its screen and its dialog show and writes target/login.png
 * (and target/login-dialog.png when a dialog shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Util.putBoolean("isFirst", true, context);
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.dialog().getWindow().getDecorView()).size() > 2);
		System.out.println("== Login shows:");
		for (String s : Screen.texts(Screen.root(controller.get()))) {
			System.out.println("  " + s);
		}
		Screen.png(Screen.root(controller.get()), "target/login.png");
		Dialog dialog = Screen.dialog();
		if (dialog != null) {
			System.out.println("== its dialog shows:");
			for (String s : Screen.texts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + s);
			}
			Screen.png(dialog.getWindow().getDecorView(), "target/login-dialog.png");
		}
		System.out.println("== pictures: target/login.png" + (dialog != null ? ", target/login-dialog.png" : ""));
	}
}
