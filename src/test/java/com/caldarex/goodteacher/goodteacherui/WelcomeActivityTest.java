/*
 * Robolectric tests of where the splash screen routes, each after newProcess(). routeAfterSplash
 * builds WelcomeActivity, runs the main looper three seconds ahead and returns the class of the
 * next activity started. The tests set the device id or a saved login first and then read where
 * the splash went. One test instead presses back during the splash and expects no activity at all.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.newProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.user.LoginUser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start: the splash routes to the guide, the login or the teacher's home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		newProcess();
	}

	private String routeAfterSplash() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Three seconds of looper time passes the splash's delay; if nothing opened, the next
		// started intent is null and the following line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	/** The first start saves the device's ANDROID_ID through the app; the next start, knowing the device, shows the login. */
	@Test
	public void firstRunShowsGuideAndTheNextLogin() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		assertEquals(GuideActivity.class.getName(), routeAfterSplash());
		// Same process, second splash: the device id saved by the first run now routes to the
		// login.
		assertEquals(LoginActivity.class.getName(), routeAfterSplash());
	}

	/** Back during the splash's two seconds leaves the app: nothing opens after it. */
	@Test
	public void backDuringSplashOpensNothing() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The splash is destroyed right after back, and three seconds later nothing has been
		// started.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedSessionShowsHome() {
		GoodTeacherApplication app = (GoodTeacherApplication) RuntimeEnvironment.getApplication();
		LoginUser.saveUserLoginInfo("13800000001", "secret", "session-1", "7", true, "1", "3", "1", app);
		// The saved login is read through the app before the splash starts; with it the splash
		// goes to Home.
		app.getLoginUserInfo();
		assertEquals(TeacherHomeActivity.class.getName(), routeAfterSplash());
	}
}
