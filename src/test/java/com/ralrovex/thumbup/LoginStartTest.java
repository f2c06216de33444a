package com.ralrovex.thumbup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovex.thumbup.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

	@Test
	public void firstStartOpensTheGuideAndALaterOneTheLoginForm() {
		Login first = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		Util.putBoolean("isFirst", true, RuntimeEnvironment.getApplication());
		Login later = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(Screen.texts(Screen.root(later)).contains("登录"));
		assertTrue(later.findViewById(R.id.phone_edt).isShown());
		assertTrue(later.findViewById(R.id.passwd_edt).isShown());
	}
}
