package com.caldarex.goodteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.goodteacherui.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.ChatServer;

/**
 * The start command (README): starts the backend and chat replacements on loopback, then the app as Android
 * would (GoodTeacherApplication, then the launcher WelcomeActivity), lets the splash timer run and
 * follows each screen the app opens, writing a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	private int shots;

	@Test
	public void start() throws Exception {
		BackendServer.start();
		ChatServer.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shot(welcome, "welcome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity guide = TestSupport.follow();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		shot(guide, "guide");
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		shot(guide, "guide-last");
		guide.findViewById(R.id.btn).performClick();

		Activity login = TestSupport.follow();
		shot(login, "login");
	}

	private void shot(Activity activity, String name) throws Exception {
		TestSupport.shot(activity, String.format("%02d-%s", ++shots, name));
	}
}
