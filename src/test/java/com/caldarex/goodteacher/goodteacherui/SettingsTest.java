/*
 * Robolectric tests of the settings flows, run through real activities. Each test logs in a
 * teacher with its own phone number, opens settings from the own page, and taps list rows by
 * position: 0 personal info, 1 teacher data, 3 cache, 4 update check, 5 about. It then checks
 * screens, dialogs, toasts and the backend's stored profile. Toasts are read through toast(),
 * which clears them, so each check sees only toasts shown since the last read.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.sdcard.SDCardUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Settings: personal info, the teacher data list, cache, update check, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void freshProcess() {
		newProcess();
	}

	@Test
	public void personalInfoChangesShowOnTheOwnPage() throws Exception {
		// External storage and the Media provider must be set up before any photo step, since
		// pickPhoto and takePhoto resolve their files through Media.
		mount();
		Activity home = home("13920000001");
		Activity info = build(row(settings(home), 0));
		// The name loads after the screen opens, so the test waits for it; 李老师 is the name home()
		// created the account with.
		waitFor(() -> text(info, R.id.user_info_activity_name).equals("李老师"));
		assertEquals("1990", text(info, R.id.user_info_activity_birthday));
		assertEquals("13920000001", text(info, R.id.user_info_activity_phone));
		assertTrue(((RadioButton) info.findViewById(R.id.radio0)).isChecked());

		info.findViewById(R.id.user_info_activity_layout2).performClick();
		// The typed name is accepted with the dialog's negative button, as the saved profile name
		// below shows.
		answer("张老师", DialogInterface.BUTTON_NEGATIVE);
		info.findViewById(R.id.radio2).performClick();
		info.findViewById(R.id.user_info_activity_layout3).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero here, so this picks 6 May 1985; the screen shows only the year,
		// and the profile later stores 1985-01-01.
		date.updateDate(1985, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(info, R.id.user_info_activity_birthday).equals("1985"));
		info.findViewById(R.id.user_info_activiy_layout1).performClick();
		popupClick(R.id.selectFromLocation);
		pickPhoto(info);
		// After a gallery pick the screen starts another activity on the picked file, whose path
		// is one the media store handed out.
		assertTrue(Media.files.containsValue(nextStarted().getData().getPath()));
		info.findViewById(R.id.user_info_activiy_layout1).performClick();
		popupClick(R.id.photograph);
		takePhoto(info);
		// After the camera returns, the screen asks for a crop; the bitmap in the crop result's
		// data extra must be shown as that same instance.
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.roundImageView1)).getDrawable()).getBitmap());

		// The title bar's other button saves; the screen finishes only after the save succeeded.
		info.findViewById(R.id.all_title_other).performClick();
		waitFor(info::isFinishing);
		assertEquals(string(R.string.updataUserInfoSuccess), toast());
		assertEquals("张老师", profile().get("name"));
		// Choosing radio2 stores sex 0, which the own page shows with the girl icon.
		assertEquals("0", profile().get("sex"));
		assertEquals("1985-01-01", profile().get("birthday"));
		assertNotNull(BackendServer.uploadedFile((String) profile().get("photo")));
		waitFor(() -> text(home, R.id.personal_activity_name).equals("张老师"));
		waitFor(() -> loaded(home, R.id.treacher_introduce_activity_personage_head));
		ImageView sex = (ImageView) home.findViewById(R.id.personal_activity_sex);
		assertEquals(R.drawable.page_login_girl01, shadowOf(sex.getDrawable()).getCreatedFromResId());

		// a birthday stored with a one-digit month and day shows its year
		post("update_profile", "sessionKey", app().sessionKey, "birthday", "1988-5-6");
		// homeAgain logs in through the login screen, so the changed birthday is read fresh.
		Activity again = build(row(settings(homeAgain("13920000001")), 0));
		waitFor(() -> text(again, R.id.user_info_activity_name).equals("张老师"));
		assertEquals("1988", text(again, R.id.user_info_activity_birthday));
	}

	/** Under native graphics (the start command's mode) the screen decodes the saved avatar file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void personalInfoOpensWithTheSavedAvatar() throws Exception {
		mount();
		// Writes the avatar as portrait/my.png under the SD card path before the screen is built,
		// so the screen's start can decode it.
		BitmapTools.getInstance().saveBitmapFile(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), SDCardUtil.getSDPath("portrait") + "my.png", false);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(30, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.roundImageView1)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void teacherDataListOpensEachScreen() {
		// No mount is needed here, because the rows are only tapped and their started intents
		// read.
		Activity list = build(row(settings(home("13920000002")), 1));
		// Holds the expected target class and title extra for each row, in row order; null means
		// the row passes no title, and SelfIntroductionActivity serves two rows told apart by
		// their titles.
		String[][] rows = { { TeacherAuthenticationActivity.class.getName(), null }, { TeachingAreaActivity.class.getName(), null },
				{ SelfIntroductionActivity.class.getName(), string(R.string.myIntroduce) }, { EducationalBackgroundActivity.class.getName(), null },
				{ WorkExperienceActivity.class.getName(), string(R.string.workExperience) }, { SelfIntroductionActivity.class.getName(), "教学心得" } };
		for (int i = 0; i < rows.length; i++) {
			Intent next = row(list, i);
			assertEquals(rows[i][0], next.getComponent().getClassName());
			assertEquals(rows[i][1], next.getStringExtra("title"));
		}
	}

	@Test
	public void cacheUpdateAndAbout() throws Exception {
		mount();
		Activity settings = settings(home("13920000003"));
		row(settings, 3);
		assertEquals(string(R.string.clearCache), toast());
		row(settings, 4);
		// The update check answers later, so the test waits for its toast.
		waitFor(() -> string(R.string.noNewVersion).equals(toast()));
		Activity about = build(row(settings, 5));
		assertEquals(string(R.string.aboutMy), text(about, R.id.all_title_Title));

		// With a newer version on the backend, the same row downloads the package and starts its
		// installer.
		BackendServer.setLatestVersion("9.1");
		try {
			row(settings, 4);
			Intent install = started();
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals("goodteacher_9.1.apk", apk.getName());
			assertTrue(apk.length() > 0);
			// the download percentage in the dialog's own text colour, which reads on its background
			Dialog download = ShadowDialog.getLatestDialog();
			TypedArray dialogText = download.getContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
			assertEquals(dialogText.getColor(0, 0), ((TextView) download.findViewById(R.id.updata_jindu)).getCurrentTextColor());
		} finally {
			// Runs in finally, so the latest version is reset even when an assertion fails.
			BackendServer.setLatestVersion(null);
		}
	}

	@Test
	public void personalInfoSaveNeedsNetworkAndAnAnsweringServer() {
		mount();
		Activity settings = settings(home("13920000004"));
		Activity info = build(row(settings, 0));
		// An unknown session key makes the save fail; the screen shows the error toast and stays
		// open.
		app().sessionKey = "expired";
		info.findViewById(R.id.all_title_other).performClick();
		waitFor(() -> string(R.string.updataUserInfoError).equals(toast()));
		assertFalse(info.isFinishing());

		offline();
		info.findViewById(R.id.all_title_other).performClick();
		assertEquals(string(R.string.networdError), toast());
		// While offline, tapping the update row must not open a new dialog, so the latest dialog
		// stays the same object.
		Dialog shown = ShadowDialog.getLatestDialog();
		row(settings, 4);
		assertSame(shown, ShadowDialog.getLatestDialog());
	}
}
