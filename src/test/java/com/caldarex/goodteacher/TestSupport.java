package com.caldarex.goodteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.caldarex.goodteacher.device.DeviceManage;
import com.caldarex.goodteacher.goodteacherui.LoginActivity;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.goodteacherui.TeacherHomeActivity;
import com.caldarex.goodteacher.message.notify.XmppNotifyMessage;
import com.caldarex.goodteacher.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** What the app's tests share: waiting on the paused main looper, following started screens, logging in, calling the backend. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Each test is a new start of the app's process: forget what the app keeps in statics for the
	 * process (DeviceManage and XmppNotifyMessage keep the first context they see; the course times).
	 */
	public static void newProcess() {
		try {
			for (Field first : new Field[] { DeviceManage.class.getDeclaredField("manage"),
					XmppNotifyMessage.class.getDeclaredField("message") }) {
				first.setAccessible(true);
				first.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ToolUtils.courseList = null;
	}

	/** Runs the main looper (where the app's HTTP callbacks land) until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts a screen; its intent. */
	public static Intent started() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Waits until the app starts a screen, and builds it as Android would. */
	public static Activity follow() {
		return build(started());
	}

	@SuppressWarnings("unchecked")
	public static Activity build(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Makes a teacher account in the backend replacement and logs in through the app's login screen; returns Home's intent. */
	public static Intent logIn(String phone, String password, String name) {
		BackendServer.start();
		BackendServer.createAccount(phone, password, name, BackendServer.TEACHER_ROLE);
		return logIn(phone, password);
	}

	/** Logs in to an existing account through the app's login screen; returns Home's intent. */
	public static Intent logIn(String phone, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_activity_phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.login_activity_Verification)).setText(password);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		return startedHome();
	}

	/** Waits for the app to start Home; its intent. */
	public static Intent startedHome() {
		Intent home = started();
		assertEquals(TeacherHomeActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	private static int seq;

	/** A phone number no other test of this run uses. */
	public static String phone() {
		return "136" + String.format("%08d", (System.currentTimeMillis() / 10 + 7 * seq++) % 100000000);
	}

	/** A POST to the backend replacement as another client would send it; answers its JSON. */
	public static JSONObject post(String api, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL("http://api.example/gtapi/app/" + api).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = http.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Writes a PNG of the screen under target/screens/ (needs @GraphicsMode(NATIVE)). */
	public static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
