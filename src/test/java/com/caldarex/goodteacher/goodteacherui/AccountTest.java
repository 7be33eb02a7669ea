/*
 * Drives the account screens end to end under Robolectric against the loopback backend
 * replacement. Each test builds a screen, types into it, clicks, and polls the main looper for
 * HTTP callbacks. It follows the screens the app starts, then checks toasts, field errors, what
 * the backend stored and what LoginUser saved on the device. setUp makes each test a fresh process
 * with a fixed ANDROID_ID and mounted storage. Private helpers carry the registration steps, the
 * profile form with its gallery and crop results, the password form and a simulated cold start.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.user.LoginUser;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

/** Account: register, log in, reset and change password, service agreement, log out, next start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The test's Robolectric application. Its public fields hold the app's login state, which the
	 * tests read and nextStart resets.
	 */
	private final GoodTeacherApplication app = (GoodTeacherApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs first, so singletons holding an earlier test's context are dropped before any
		// screen is built.
		newProcess();
		BackendServer.start();
		// A fixed device id; logOutShowsLoginAndNextStartToo stores the same value as the kept
		// device number.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Storage is mounted by default; withoutStorageLogInAndResetStillOpenHome unmounts it
		// partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The registration path goes register, then profile, then Home. Afterwards both the login and
	 * register screens have finished, and the backend holds pass01, sex 0 for the radio2 choice, a
	 * birthday starting with the shown year and an uploaded photo. The saved session key also maps
	 * to the new user.
	 */
	@Test
	public void registerOpensHomeWithTheNewTeacher() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity register = open(login, R.id.all_title_other);
		Activity perfect = toProfile(register, "13900030001", true);
		fillProfile(perfect, "王老师");
		perfect.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		Intent home = startedHome();

		assertEquals(string(R.string.createAccountSuccess), toast());
		assertTrue(login.isFinishing() && register.isFinishing());
		String userId = BackendServer.userIdOf("13900030001");
		assertTrue(BackendServer.checkPassword("13900030001", "pass01"));
		Map<String, Object> profile = BackendServer.profile(userId);
		assertEquals("王老师", profile.get("name"));
		assertEquals("0", profile.get("sex"));
		assertTrue(((String) profile.get("birthday")).startsWith(text(perfect, R.id.user_perfect_infol_activtiy_years)));
		assertNotNull(BackendServer.uploadedFile((String) profile.get("photo")));
		Map<String, ?> saved = LoginUser.queryUserLoginInfo(app);
		assertEquals("pass01", saved.get("LoginPassword"));
		assertEquals(userId, BackendServer.sessionUserId((String) saved.get("sessionKey")));
		Activity homeScreen = build(home);
		// Home fills in the name asynchronously, so the test polls instead of asserting once.
		waitFor(() -> "王老师".equals(text(homeScreen, R.id.personal_activity_name)));
	}

	/**
	 * Registration refusals. An empty phone is flagged on its field, and a taken phone gets the
	 * 1009 toast after the code request. A missing code blocks the next step without starting any
	 * screen.
	 */
	@Test
	public void registerErrors() {
		BackendServer.createAccount("13900030002", "taken", "占用", BackendServer.TEACHER_ROLE);
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.register_activity_in_time_sned_Verification_button).performClick();
		assertEquals(string(R.string.phoneEmpty), error(register, R.id.register_activity_phoneNum));
		type(register, R.id.register_activity_phoneNum, "13900030002");
		register.findViewById(R.id.register_activity_in_time_sned_Verification_button).performClick();
		waitFor(() -> string(R.string.createAccountPhoneError1009).equals(toast()));

		type(register, R.id.register_activity_phoneNum, "13900030003");
		register.findViewById(R.id.register_activity_layout_next).performClick();
		assertEquals(string(R.string.Verification_hint), error(register, R.id.register_activity_Verification));
		assertNull(nextStarted());

		// a wrong code is only found out by create_account
		Activity perfect = toProfile(register, "13900030003", false);
		perfect.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		// Submitting before an avatar is picked is refused on the device with the head-hint toast.
		assertEquals(string(R.string.head_hint), toast());
		fillProfile(perfect, "李老师");
		perfect.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		waitFor(() -> string(R.string.createAccountVerificationError1007).equals(toast()));
		// After the backend rejects the code, the progress dialog is closed and no account exists
		// for the phone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(BackendServer.userIdOf("13900030003"));
	}

	/**
	 * Logging in with a teacher account finishes the login screen, saves personal info containing
	 * the name, and leaves app.sessionKey mapped to that user.
	 */
	@Test
	public void logInOpensHome() {
		BackendServer.createAccount("13900030010", "pw10", "张老师", BackendServer.TEACHER_ROLE);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_activity_phoneNum, "13900030010");
		type(login, R.id.login_activity_Verification, "pw10");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		Activity home = build(startedHome());

		assertTrue(login.isFinishing());
		assertTrue(LoginUser.queryPersonalInfo(app).contains("张老师"));
		assertEquals(BackendServer.userIdOf("13900030010"), BackendServer.sessionUserId(app.sessionKey));
		waitFor(() -> "张老师".equals(text(home, R.id.personal_activity_name)));
	}

	/** A teacher with an avatar on a device without storage: logging in and resetting the password still open Home. */
	@Test
	public void withoutStorageLogInAndResetStillOpenHome() {
		// The account is made through registration so that it has an uploaded avatar.
		Activity register = open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.all_title_other);
		Activity perfect = toProfile(register, "13900030012", true);
		fillProfile(perfect, "吴老师");
		perfect.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		startedHome();
		// Storage is unmounted only after registration, so just the later login and reset run
		// without it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		logIn("13900030012", "pass01");
		Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		nextStep(reset, "13900030012");
		waitFor(() -> string(R.string.getVerificationSuccess).equals(toast()));
		nextStep(reset, BackendServer.smsCode("13900030012"));
		nextStep(reset, "new12");
		startedHome();
	}

	/**
	 * Login refusals, each fixed in turn: unticked agreement, empty phone, empty password, wrong
	 * password, and finally the right password for an account made with role 2 instead of
	 * TEACHER_ROLE, which gets logoError. Nothing starts and no session key is saved.
	 */
	@Test
	public void logInErrors() {
		BackendServer.createAccount("13900030011", "pw11", "学生", "2");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.CheckBox) login.findViewById(R.id.login_activity_service_check)).setChecked(false);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		assertEquals(string(R.string.consentService), toast());
		((android.widget.CheckBox) login.findViewById(R.id.login_activity_service_check)).setChecked(true);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		assertEquals(string(R.string.phoneEmpty), error(login, R.id.login_activity_phoneNum));
		type(login, R.id.login_activity_phoneNum, "13900030011");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		assertEquals(string(R.string.passwordEmpty), error(login, R.id.login_activity_Verification));

		type(login, R.id.login_activity_Verification, "wrong");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitFor(() -> string(R.string.loginFail).equals(toast()));
		type(login, R.id.login_activity_Verification, "pw11");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitFor(() -> string(R.string.logoError).equals(toast()));
		assertNull(nextStarted());
		assertFalse(LoginUser.queryUserLoginInfo(app).containsKey("sessionKey"));
	}

	/**
	 * Reset runs on one screen whose single field and next button take the phone, then the SMS
	 * code, then the new password. Success starts Home, finishes the login screen and saves the
	 * new password on the device.
	 */
	@Test
	public void resetPasswordLogsIn() {
		BackendServer.createAccount("13900030020", "old20", "赵老师", BackendServer.TEACHER_ROLE);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity reset = open(login, R.id.login_activity_reset);
		nextStep(reset, "13900030020");
		waitFor(() -> string(R.string.getVerificationSuccess).equals(toast()));
		nextStep(reset, BackendServer.smsCode("13900030020"));
		nextStep(reset, "new20");
		startedHome();

		assertTrue(login.isFinishing());
		assertTrue(BackendServer.checkPassword("13900030020", "new20"));
		assertEquals("new20", LoginUser.queryUserLoginInfo(app).get("LoginPassword"));
		assertTrue(LoginUser.queryPersonalInfo(app).contains("赵老师"));
	}

	/**
	 * Reset refusals. An empty phone gets a field error and an unregistered phone gets the
	 * code-request error toast. A wrong code is rejected only at the final step, with the backend
	 * password left at old21.
	 */
	@Test
	public void resetPasswordErrors() {
		BackendServer.createAccount("13900030021", "old21", "钱老师", BackendServer.TEACHER_ROLE);
		Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		nextStep(reset, "");
		assertEquals("请输入手机号", error(reset, R.id.reset_activity_phoneNum));
		nextStep(reset, "13900030029");	// not registered: 1011
		waitFor(() -> string(R.string.getVerificationError).equals(toast()));

		nextStep(reset, "13900030021");
		waitFor(() -> string(R.string.getVerificationSuccess).equals(toast()));
		// Picks a code sure to differ from the one sent: 111111 if the backend sent 000000,
		// otherwise 000000.
		nextStep(reset, "000000".equals(BackendServer.smsCode("13900030021")) ? "111111" : "000000");
		nextStep(reset, "new21");
		waitFor(() -> "你的验证码错误".equals(toast()));
		assertTrue(BackendServer.checkPassword("13900030021", "old21"));
		assertNull(nextStarted());
	}

	/**
	 * A password change keeps the session. The form finishes, the new password is held by the
	 * backend, by LoginUser and by app.loginPassword, and the existing session key still maps to
	 * the user.
	 */
	@Test
	public void changePasswordKeepsLogin() {
		Activity form = passwordForm("13900030030", "old30");
		changePassword(form, "old30", "new30", "new30");
		waitFor(form::isFinishing);

		assertEquals(string(R.string.passwordSuccess), toast());
		assertTrue(BackendServer.checkPassword("13900030030", "new30"));
		assertEquals("new30", LoginUser.queryUserLoginInfo(app).get("LoginPassword"));
		assertEquals("new30", app.loginPassword);
		assertEquals(BackendServer.userIdOf("13900030030"), BackendServer.sessionUserId(app.sessionKey));
	}

	/**
	 * Four refusals leave the form open: empty old password, mismatched repeat, wrong old password
	 * with toast 1006, and new equal to old with toast 1016. The password stays old31 on the
	 * backend and on the device.
	 */
	@Test
	public void changePasswordErrors() {
		Activity form = passwordForm("13900030031", "old31");
		changePassword(form, "", "new31", "new31");
		assertEquals(string(R.string.laoPasswordEmpty), error(form, R.id.password_update_activity_former));
		changePassword(form, "old31", "new31", "new3x");
		assertEquals(string(R.string.passwordBUtong), error(form, R.id.password_update_activity_again_newPassword));
		changePassword(form, "bad31", "new31", "new31");
		waitFor(() -> string(R.string.passwordErrorCode1006).equals(toast()));
		changePassword(form, "old31", "old31", "old31");
		waitFor(() -> string(R.string.passwordErrorCode1016).equals(toast()));
		assertFalse(form.isFinishing());
		assertTrue(BackendServer.checkPassword("13900030031", "old31"));
		assertEquals("old31", LoginUser.queryUserLoginInfo(app).get("LoginPassword"));
	}

	/**
	 * The agreement screen loads its page and shows the title passed in the intent. A link
	 * followed before loading ends leaves no progress dialog showing once progress reaches 100. An
	 * off-site link keeps the web view on its last page and starts a browser VIEW intent.
	 */
	@Test
	public void serviceAgreementLoadsItsPage() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity web = open(login, R.id.login_activity_service);

		assertEquals("http://www.teacher-app.example/userAgreementForMobile.php", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(web.getIntent().getStringExtra("titleName"), text(web, R.id.all_title_Title));
		assertFalse(text(web, R.id.all_title_Title).isEmpty());

		// a link followed before the page has loaded: its progress dialog is gone once the new page has loaded
		WebView view = (WebView) web.findViewById(R.id.webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.teacher-app.example/privacy.php");
		shadowOf(Looper.getMainLooper()).idle();
		// Progress 100 signals that the followed page has finished loading.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// a link off the site opens in the browser, not in the page that has the script interface
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/");
		assertEquals("http://www.teacher-app.example/privacy.php", shadowOf(view).getLastLoadedUrl());
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/", browser.getDataString());
	}

	/**
	 * Logging out from settings shows the exit confirmation, finishes Home and settings, stops
	 * GoodTeacherService, starts the login screen and clears the saved login info. A later cold
	 * start also lands on login.
	 */
	@Test
	public void logOutShowsLoginAndNextStartToo() {
		// the app has started on this device before: it keeps the device number
		app.getSharedPreferences("DeviceNumber", Context.MODE_PRIVATE).edit().putString("DEVICE_ID_KEY", "device-1").commit();
		Activity home = build(logIn("13900030040", "pw40", "孙老师"));
		Activity settings = logOut(home);
		assertEquals(string(R.string.exitMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		assertTrue(home.isFinishing() && settings.isFinishing());
		assertEquals(GoodTeacherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class, build(nextStarted()).getClass());
		assertTrue(LoginUser.queryUserLoginInfo(app).isEmpty());
		assertEquals(LoginActivity.class.getName(), nextStart());
	}

	/**
	 * After a login, the saved info makes a cold start open Home, and the session key the app then
	 * holds still belongs to the user.
	 */
	@Test
	public void nextStartAfterLogInGoesHome() {
		logIn("13900030050", "pw50", "周老师");
		assertEquals(TeacherHomeActivity.class.getName(), nextStart());
		assertEquals(BackendServer.userIdOf("13900030050"), BackendServer.sessionUserId(app.sessionKey));
	}

	/** A new process: the Application's fields as declared, its onCreate, then the launcher's splash. */
	private String nextStart() {
		app.loginUserPhone = "";
		app.loginPassword = "111111";
		app.roleId = "2";
		app.sessionKey = "";
		app.userId = "";
		app.LOGIN_START = 1;
		app.onCreate();
		// Intents started earlier in the test are cleared here, so the one read at the end comes
		// from the splash.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Three seconds of looper time lets the splash timer fire and start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return nextStarted().getComponent().getClassName();
	}

	/**
	 * Types the phone, requests a code and waits for the success toast. It then types the code the
	 * backend sent, or one sure to differ, sets password pass01 and follows the screen the next
	 * button starts.
	 */
	private Activity toProfile(Activity register, String phone, boolean rightCode) {
		type(register, R.id.register_activity_phoneNum, phone);
		register.findViewById(R.id.register_activity_in_time_sned_Verification_button).performClick();
		waitFor(() -> string(R.string.getVerificationSuccess).equals(toast()));
		String code = BackendServer.smsCode(phone);
		type(register, R.id.register_activity_Verification, rightCode ? code : "000000".equals(code) ? "111111" : "000000");
		type(register, R.id.register_activity_password, "pass01");
		register.findViewById(R.id.register_activity_layout_next).performClick();
		return follow();
	}

	/** Name, sex female, a birth year, the located address, and an avatar picked from the gallery and cropped. */
	private void fillProfile(Activity perfect, String name) {
		// Waits until location has replaced the address placeholder in the map field.
		waitFor(() -> !string(R.string.address).equals(text(perfect, R.id.user_perfect_info_activity_map)));
		type(perfect, R.id.user_perfect_info_activity_name, name);
		perfect.findViewById(R.id.radio2).performClick();
		perfect.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		perfect.findViewById(R.id.user_perfect_info_activity_head).performClick();
		// Tapping the avatar opens a popup window, and its gallery option starts the pick intent
		// read below.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectFromLocation).performClick();
		ShadowActivity shadow = shadowOf(perfect);
		Intent pick = nextStarted();
		Uri picked = Uri.parse("content://gallery.example/images/1");
		// a gallery whose rows read _data, _id
		shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				// DATA maps to index 0 and any other column to 1, matching what getString returns
				// for each index.
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : 1;
			}

			@Override
			public String getString(int column) {
				return column == 0 ? "/sdcard/DCIM/face.jpg" : "1";
			}

			@Override
			public void close() {
			}
		});
		// Returning the picked uri makes the app query this cursor and start a crop of the file
		// path it read.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted();
		assertEquals("/sdcard/DCIM/face.jpg", crop.getData().getPath());
		// The crop result carries a 300x300 bitmap in the data extra, which completes the avatar.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Logs in a new teacher, opens settings, and builds the screen that settings row 2 starts.
	 */
	private Activity passwordForm(String phone, String password) {
		return build(row(settings(build(logIn(phone, password, "老师"))), 2));
	}

	private void changePassword(Activity form, String old, String password, String again) {
		type(form, R.id.password_update_activity_former, old);
		type(form, R.id.password_update_activity_newPassword, password);
		type(form, R.id.password_update_activity_again_newPassword, again);
		// The title bar's other button submits the form.
		form.findViewById(R.id.all_title_other).performClick();
	}

	/**
	 * Every reset step uses the same input field and next button.
	 */
	private static void nextStep(Activity reset, String input) {
		type(reset, R.id.reset_activity_phoneNum, input);
		reset.findViewById(R.id.reset_activity_layout_next).performClick();
	}
}
