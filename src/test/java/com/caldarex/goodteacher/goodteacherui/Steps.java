package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Looper;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Steps the screen tests share. */
final class Steps {

	static GoodTeacherApplication app() {
		return (GoodTeacherApplication) RuntimeEnvironment.getApplication();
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
		return shown(build(logIn(phone, "pw" + phone)));
	}

	/** Logs a teacher in, gives them one course in the backend (same time every day) and opens Home. */
	static Activity homeWithCourse(String phone) {
		Intent home = logIn(phone, "secret1", "王老师");
		post("add_teach_course", "sessionKey", app().sessionKey, "name", "英语口语", "description", "情景对话", "suit", "高中生",
				"purpose", "敢开口", "number", "D5", "coursenum", "4", "price", "080", "unit", "0", "totalHours", "12", "isTeachHome", "1",
				"categoryID", "534f78c757b07", "address", "人民广场", "usuallyLocationX", "121.4737", "usuallyLocationY", "31.2304",
				"remark", "01", "issametime", "1", "teachStartTime", "18:30", "teachEndTime", "20:00", "teachTime", "1");
		return build(home);
	}

	static TeacherCourseEditorActivity openCourse(Activity home) {
		tapRow((AdapterView<?>) home.findViewById(R.id.treacher_introduce_activity_course_listview), 0);
		return (TeacherCourseEditorActivity) follow();
	}

	/** A student writes comments on the teacher: stars cycle 2,3,4,5,1,... */
	static void comments(String teacherId, int count) throws Exception {
		String student = phone();
		BackendServer.createAccount(student, "secret6", "李同学", "2");
		String session = post("signIn", "phone", student, "password", "secret6").getJSONObject("data").getString("sessionKey");
		for (int i = 1; i <= count; i++) {
			post("add_teach_comment_and_star", "sessionKey", session, "userId", teacherId, "star", String.valueOf(i % 5 + 1), "body", "评价" + i);
		}
	}

	static Activity settings(Activity home) {
		return open(home, R.id.all_title_other);
	}

	/** Settings' log-out row, confirmed; answers the settings screen. */
	static Activity logOut(Activity home) {
		Activity settings = settings(home);
		row(settings, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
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

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The error a form field shows, or null. */
	static String error(Activity a, int id) {
		CharSequence error = ((TextView) a.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** The row a list's adapter makes for a position. */
	static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The laid-out row of a list (or gallery) at a position. */
	static View row(AdapterView<?> list, int position) {
		waitFor(() -> list.getAdapter() != null && position >= list.getFirstVisiblePosition()
				&& position - list.getFirstVisiblePosition() < list.getChildCount());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A list of the own page (time and place rows) shows one row. */
	static void shows(Activity home, int list, String time, String place) {
		ListView view = (ListView) home.findViewById(list);
		waitFor(() -> view.getChildCount() == 1 && text(view.getChildAt(0), R.id.work_experience_item_school).equals(place));
		assertEquals(time, text(view.getChildAt(0), R.id.work_experience_item_time));
	}

	/** Turns a wheel picker by whole rows (40dp each) with a slow drag (no fling), once it has items to turn; positive rows bring later items to the middle. */
	static void turn(View picker, int rows) {
		float x = 10, y = 300, to = y - rows * 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		waitFor(() -> picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The media store: files made known to it (scan_file) get a content Uri; a row reads _id, _display_name, _data. */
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
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getLastPathSegment(), new File(files.get(uri)).getName(), files.get(uri) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
