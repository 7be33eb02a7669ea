package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.utils.HttpReq;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Steps the own-page, settings and teacher-data tests share. */
final class Steps {

	static GoodTeacherApplication app() {
		return (GoodTeacherApplication) RuntimeEnvironment.getApplication();
	}

	/** Calls the backend as another client would. */
	static JSONObject post(String api, String... kv) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return new JSONObject(HttpReq.post("http://api.example/gtapi/app/" + api, m));
	}

	static Map<String, Object> profile() {
		return BackendServer.profile(app().userId);
	}

	/** Logs a new teacher in and shows the own page once it has read the teacher. */
	static Activity home(String phone) {
		return shown(build(logIn(phone, "pw" + phone, "李老师")));
	}

	/** Logs in again through the login screen (the account exists). */
	static Activity homeAgain(String phone) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_activity_phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.login_activity_Verification)).setText("pw" + phone);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		return shown(follow());
	}

	private static Activity shown(Activity home) {
		waitFor(() -> text(home, R.id.personal_activity_name).length() > 0);
		return home;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A list of the own page (time and place rows) shows one row. */
	static void shows(Activity home, int list, String time, String place) {
		ListView view = (ListView) home.findViewById(list);
		waitFor(() -> view.getChildCount() == 1 && text(view.getChildAt(0), R.id.work_experience_item_school).equals(place));
		assertEquals(time, text(view.getChildAt(0), R.id.work_experience_item_time));
	}

	/** Turns a wheel picker by whole rows (40dp each) with a slow drag, once it has items to turn. */
	static void turn(View picker, int rows) {
		float x = 10, y = 200, to = y - rows * 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		waitFor(() -> picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, to, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Types into the dialog the app shows and confirms with its given button. */
	static void answer(String typed, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(button).performClick();
	}

	/** The image view shows a loaded picture, not one of the app's own placeholders. */
	static boolean loaded(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
	}

	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return follow();
	}

	/** Taps a row of a list screen (settings, teacher data). */
	static Intent row(Activity list, int position) {
		AdapterView<?> view = (AdapterView<?>) list.findViewById(R.id.setings_activity_listview);
		view.performItemClick(null, position, position);
		return nextStarted();
	}

	static void offline() {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** The text of the latest toast, once: a later call sees only toasts shown after it. */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	static String string(int id) {
		return app().getString(id);
	}

	/** External storage, with its media store. */
	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Writes a small image, as the camera or the gallery would have it. */
	static File image(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Taps a button of the photo source popup. */
	static void popupClick(int id) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	/** The photo taken: written where the camera was asked to put it, handed back as Android does. */
	static byte[] takePhoto(Activity activity) throws Exception {
		Intent camera = nextStarted();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = image(new File(out.getScheme().equals("file") ? out.getPath() : Media.files.get(out)));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		return Files.readAllBytes(file.toPath());
	}

	/** The photo picked in the gallery. */
	static byte[] pickPhoto(Activity activity) throws Exception {
		Intent pick = nextStarted();
		File file = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Media.add(file.getPath())));
		return Files.readAllBytes(file.toPath());
	}

	/** The media store: files made known to it (scan_file) get a content Uri; a row reads _id, _data. */
	public static class Media extends ContentProvider {
		static final Map<Uri, String> files = new HashMap<Uri, String>();

		static Uri add(String path) {
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size() + 1));
			files.put(uri, path);
			return uri;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getLastPathSegment(), files.get(uri) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
