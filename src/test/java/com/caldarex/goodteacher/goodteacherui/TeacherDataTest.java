/*
 * Robolectric tests of the screens where a teacher edits their own data, run against the
 * in-process BackendServer. Every test begins with newProcess(), logs in under its own phone
 * number, seeds the profile with post(...), drives the screens and reads the result back through
 * profile() or BackendServer.auth. The private helpers carry the repeated walks (reaching the data
 * list, editing a text, adding a period, picking a skill) and read the backend's copy. The last
 * two tests repeat the saves with an expired session and with no network, expecting error toasts
 * and an unchanged backend.
 */
package com.caldarex.goodteacher.goodteacherui;

import static android.os.Looper.getMainLooper;
import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Teacher data: introduction, insights, education, work, teaching area, certification, skill check-in. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDataTest {

	@Before
	public void freshProcess() {
		newProcess();
	}

	/**
	 * Builds the activity behind row 1 of the screen opened by Home's title button; in the result,
	 * row 0 leads to certification and row 1 to teaching areas.
	 */
	private static Activity dataList(Activity home) {
		return build(row(open(home, R.id.all_title_other), 1));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> at(String key) {
		Object v = profile().get(key);
		// A profile key holds either one map (introduction) or a list of maps (education,
		// workExperience); for a list the first entry is returned, so an empty list throws
		// IndexOutOfBoundsException.
		return v instanceof Map ? (Map<String, Object>) v : ((List<Map<String, Object>>) v).get(0);
	}

	/**
	 * Saves one text screen: opener is the Home view that opens it, title its expected heading,
	 * loaded the backend value it must show first, typed the new value.
	 */
	private static void edit(Activity home, int opener, String title, String loaded, String typed) {
		Activity screen = open(home, opener);
		assertEquals(title, text(screen, R.id.all_title_Title));
		EditText text = (EditText) screen.findViewById(R.id.createc_course_explain_content);
		// Typing only after the loaded text has appeared keeps the asynchronous load from landing
		// on top of the typed value.
		waitFor(() -> text.getText().toString().equals(loaded));
		text.setText(typed);
		screen.findViewById(R.id.all_title_other).performClick();
		waitFor(screen::isFinishing);
		assertEquals(string(R.string.uploadSuccess), toast());
	}

	@Test
	public void introductionAndInsightsAreEditedAndShownAtHome() throws Exception {
		Activity home = home("13930000001");
		post("update_profile", "sessionKey", app().sessionKey, "skill", "旧心得");
		post("change_introduction", "sessionKey", app().sessionKey, "description", "旧介绍");
		edit(home, R.id.teacher_home_activity_layout_explain, string(R.string.myIntroduce), "旧介绍", "热爱教学");
		assertEquals("热爱教学", at("introduction").get("description"));
		waitFor(() -> text(home, R.id.treacher_inrtoduce_activity_explain_detail).equals("热爱教学"));
		edit(home, R.id.treacher_inrtoduce_activity_layout_Experience, "教学心得", "旧心得", "因材施教");
		assertEquals("因材施教", profile().get("skill"));
		waitFor(() -> text(home, R.id.treacher_inrtoduce_activity_Experience_detail).equals("因材施教"));
	}

	/** Adds a period (wheels turned from their first year, 1991), names it and deletes the row that was there. */
	private static void addNameDelete(Activity screen, int fromRows, int toRows, String placeholder, String name) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The screen must start with exactly one row, the seeded period, because the new row is
		// then looked for at index 1 and the old one deleted at index 0.
		waitFor(() -> list.getChildCount() == 1);
		screen.findViewById(R.id.all_title_other).performClick();
		turn(screen.findViewById(R.id.numberPicker1), fromRows);
		turn(screen.findViewById(R.id.numberPicker2), toRows);
		screen.findViewById(R.id.add_teaching_dialog_determine).performClick();
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(placeholder, text(list.getChildAt(1), R.id.education_background_item_name));
		list.getChildAt(1).findViewById(R.id.education_background_item_name).performClick();
		// The name goes into the dialog and is confirmed with its neutral button; the
		// update-success toast marks the save.
		answer(name, DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> string(R.string.updateSuccess).equals(toast()));
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor(() -> list.getChildCount() == 1);
	}

	@Test
	public void educationAndWorkPeriodsAreAddedNamedAndDeleted() throws Exception {
		Activity home = home("13930000002");
		// One seeded period per list, as addNameDelete requires; 2000-2004 and 2012-至今 are the
		// rows it deletes.
		post("update_profile", "sessionKey", app().sessionKey, "education", "[{\"start\":\"2000\",\"end\":\"2004\",\"desc\":\"一中\"}]",
				"workExperience", "[{\"start\":\"2012\",\"end\":\"至今\",\"desc\":\"二中\"}]");
		// Wheels turned 17 and 21 rows from 1991 give 2008 and 2012, the years checked below.
		addNameDelete(open(home, R.id.teacher_home_activity_back_layout), 17, 21, "点击编辑校名", "师范大学");
		waitFor(() -> ((List<?>) profile().get("education")).size() == 1 && at("education").get("desc").equals("师范大学"));
		assertEquals("2008", at("education").get("start"));
		assertEquals("2012", at("education").get("end"));
		shows(home, R.id.rteacher_introduce_study_time, "2008年-2012年", "师范大学");

		Activity work = open(home, R.id.treacher_inrtoduce_activity_layout_jiaoxue);
		assertEquals("教学经验", text(work, R.id.all_title_Title));
		// Turning 0 and 2 rows keeps 1991 and gives 1993, shown on Home as 1991年-1993年.
		addNameDelete(work, 0, 2, "点击编辑教学机构/学校名称", "培训学校");
		waitFor(() -> ((List<?>) profile().get("workExperience")).size() == 1 && at("workExperience").get("desc").equals("培训学校"));
		shows(home, R.id.rteacher_introduce_study_school, "1991年-1993年", "培训学校");
		((ListView) work.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor(() -> ((List<?>) profile().get("workExperience")).isEmpty());
		waitFor(() -> home.findViewById(R.id.treacher_inrtoduce_activity_jiaoxue_experience).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) home.findViewById(R.id.rteacher_introduce_study_school)).getChildCount());
	}

	@Test
	public void teachingAreasAreAddedAndRemoved() throws Exception {
		Activity home = home("13930000003");
		// One seeded city id gives the single starting row the list waits for.
		post("update_profile", "sessionKey", app().sessionKey, "cityIds", "sh01");
		Activity area = build(row(dataList(home), 1));
		ListView list = (ListView) area.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("上海市\t\t黄浦区", text(list.getChildAt(0), R.id.teaching_area_item_content));
		area.findViewById(R.id.all_title_other).performClick();
		// Turning the first wheel two rows and confirming is expected to append sh04 to cityIds,
		// comma-separated, and show it as the second row.
		turn(area.findViewById(R.id.numberPicker1), 2);
		area.findViewById(R.id.add_teaching_dialog_determine).performClick();
		waitFor(() -> "sh01,sh04".equals(profile().get("cityIds")));
		waitFor(() -> string(R.string.updateSuccess).equals(toast()));
		// the update's answer leaves no thread of the screen running
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(TeachingAreaActivity.class.getName())));
		assertEquals("上海市\t\t静安区", text(list.getChildAt(1), R.id.teaching_area_item_content));
		// Removing row 0 drops sh01 and leaves only sh04 in cityIds.
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		waitFor(() -> "sh04".equals(profile().get("cityIds")));
		waitFor(() -> list.getChildCount() == 1);
	}

	/**
	 * Taps an image slot, then picks source (camera or local file) in the popup it opens; the
	 * caller completes the step with takePhoto or pickPhoto.
	 */
	private static void upload(Activity auth, int image, int source) throws Exception {
		auth.findViewById(image).performClick();
		popupClick(source);
	}

	@Test
	public void certificationUploadsTheIdCardAndCertificates() throws Exception {
		mount();
		Activity list = dataList(home("13930000004"));
		Activity auth = build(row(list, 0));
		upload(auth, R.id.teacher_authentication_image1, R.id.photograph);
		byte[] front = takePhoto(auth);
		// The front upload must finish, toast included, before the next slot is tapped.
		waitFor(() -> citizenid("frontSide").length() > 0);
		waitFor(() -> string(R.string.fileUPloadSuccess).equals(toast()));
		upload(auth, R.id.teacher_authentication_image2, R.id.selectFromLocation);
		byte[] back = pickPhoto(auth);
		upload(auth, R.id.teacher_authentication_image3, R.id.photograph);
		byte[] certificate = takePhoto(auth);
		// Back side and certificate are uploaded with no wait between them and checked here
		// together.
		waitFor(() -> citizenid("backSide").length() > 0 && certificates().size() == 1);
		// Each stored file must hold exactly the bytes that were taken or picked.
		assertArrayEquals(front, BackendServer.uploadedFile(citizenid("frontSide")));
		assertArrayEquals(back, BackendServer.uploadedFile(citizenid("backSide")));
		assertArrayEquals(certificate, BackendServer.uploadedFile((String) certificates().get(0).get("image")));
		String firstFront = citizenid("frontSide");
		auth.findViewById(R.id.all_title_other).performClick();
		// Submitting with the title button is expected to replace the stored front-side file id,
		// so the test waits for it to change, then for every dialog to close.
		waitFor(() -> !firstFront.equals(citizenid("frontSide")));
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		Activity again = build(row(list, 0));
		// A reopened screen loads the saved state: the certificate and front views turn visible
		// and images 1 and 3 load.
		waitFor(() -> again.findViewById(R.id.teacher_authentication_certificate1).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, again.findViewById(R.id.teacher_authentication_front).getVisibility());
		waitFor(() -> loaded(again, R.id.teacher_authentication_image1) && loaded(again, R.id.teacher_authentication_image3));
		String id = (String) certificates().get(0).get("id");
		upload(again, R.id.teacher_authentication_image3, R.id.photograph);
		byte[] replaced = takePhoto(again);
		// Replacing the certificate photo must change its image but keep its id and the list at
		// one entry, so the certificate is updated in place, not added again.
		waitFor(() -> Arrays.equals(replaced, BackendServer.uploadedFile((String) certificates().get(0).get("image"))));
		assertEquals(id, certificates().get(0).get("id"));
		assertEquals(1, certificates().size());
	}

	private static String citizenid(String side) {
		Object id = ((Map<?, ?>) BackendServer.auth(app().userId).get("auth")).get("citizenid");
		// Before any upload citizenid is not a map and this returns an empty string, so a wait on
		// length() > 0 means that side has been stored.
		return id instanceof Map ? (String) ((Map<?, ?>) id).get(side) : "";
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> certificates() {
		return (List<Map<String, Object>>) ((Map<String, Object>) BackendServer.auth(app().userId).get("auth")).get("certificateList");
	}

	/** Opens a group of the check-in list and taps an item of its row. */
	private static void choose(ExpandableListView groups, int group, int item) {
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getChildCount() > group);
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		groups.performItemClick(groups.getChildAt(flat), flat, 0);
		// A one-element array lets the lambda hand out the Gallery it finds, since a lambda may
		// only capture effectively final locals.
		Gallery[] row = new Gallery[1];
		waitFor(() -> {
			// The group's first child row holds the Gallery; that view may not exist yet, hence
			// the null check inside the wait.
			View child = groups.getChildAt(groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
			row[0] = child == null ? null : (Gallery) child.findViewById(R.id.check_in_child_gallery);
			return row[0] != null && row[0].getChildCount() > 0;
		});
		row[0].performItemClick(null, item, item);
	}

	private static Activity checkIn(Activity home) {
		Activity skill = build(new Intent(home, CheckInSkillActivity.class).putExtra("isFirst", true));
		Gallery categories = (Gallery) skill.findViewById(R.id.check_in_skill_activity_gallery);
		// a tap on check-in as soon as the categories have come, before the screen has laid them out, does nothing
		for (long deadline = System.currentTimeMillis() + 10000; categories.getAdapter() == null && System.currentTimeMillis() < deadline;) {
			// Runs queued main-looper tasks one at a time until the category adapter is set or ten
			// seconds pass, yielding while the looper is idle so background work can post its
			// result.
			if (shadowOf(getMainLooper()).isIdle()) {
				Thread.yield();
			} else {
				shadowOf(getMainLooper()).runOneTask();
			}
		}
		// The first tap is expected to show the categories; category 1 is then selected and the
		// second tap opens the groups.
		skill.findViewById(R.id.check_in_skill_activity_chick_in).performClick();
		waitFor(() -> categories.getChildCount() > 1);
		categories.setSelection(1);
		waitFor(() -> categories.getSelectedItemPosition() == 1);
		skill.findViewById(R.id.check_in_skill_activity_chick_in).performClick();
		ExpandableListView groups = (ExpandableListView) skill.findViewById(R.id.all_course_list_activity_listview);
		// Item 1 of group 0, item 1 of group 1 and item 5 of group 2; with all three chosen the
		// button reads submit and group 0 shows 日语.
		choose(groups, 0, 1);
		choose(groups, 1, 1);
		choose(groups, 2, 5);
		waitFor(() -> text(skill, R.id.check_in_skill_activity_subject).equals(string(R.string.submit)));
		assertEquals("日语", text(groups.getChildAt(0), R.id.check_in_group_item_select_content));
		return skill;
	}

	@Test
	public void skillCheckInSavesSubjectTypeAndYears() {
		Activity skill = checkIn(home("13930000005"));
		// The third tap submits: the screen closes with submitSuccess, starts TeacherHomeActivity
		// and stores all three choices.
		skill.findViewById(R.id.check_in_skill_activity_chick_in).performClick();
		waitFor(skill::isFinishing);
		assertEquals(string(R.string.submitSuccess), toast());
		assertEquals(TeacherHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("534f78c757b08", profile().get("categoryIds"));
		assertEquals("33", profile().get("schoolType"));
		assertEquals("5", profile().get("teachYear"));
	}

	@Test
	public void refusedSavesAreReported() throws Exception {
		Activity home = home("13930000006");
		// The check-in screen is made ready while the session is still valid, so only its submit
		// meets the expired key.
		Activity skill = checkIn(home);
		post("update_profile", "sessionKey", app().sessionKey, "cityIds", "sh01",
				"education", "[{\"start\":\"2000\",\"end\":\"2004\",\"desc\":\"一中\"}]");
		// Seeding first and then overwriting the session key makes every later save carry a key
		// the backend is expected to refuse.
		app().sessionKey = "expired";
		Activity education = open(home, R.id.teacher_home_activity_back_layout);
		ListView list = (ListView) education.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		Activity intro = open(home, R.id.teacher_home_activity_layout_explain);

		// Each refused save must toast its own error and leave its screen open.
		intro.findViewById(R.id.all_title_other).performClick();
		waitFor(() -> string(R.string.reqAbnormal).equals(toast()));
		assertFalse(intro.isFinishing());
		skill.findViewById(R.id.check_in_skill_activity_chick_in).performClick();
		waitFor(() -> string(R.string.submitError).equals(toast()));
		assertFalse(skill.isFinishing());
		education.findViewById(R.id.all_title_other).performClick();
		// The period is added with the wheels untouched; an empty name keeps the placeholder, and
		// only a real name sends the update that fails, leaving the seeded period alone on the
		// backend.
		education.findViewById(R.id.add_teaching_dialog_determine).performClick();
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.education_background_item_name).performClick();
		answer("", DialogInterface.BUTTON_NEUTRAL);
		assertEquals("点击编辑校名", text(list.getChildAt(1), R.id.education_background_item_name));
		list.getChildAt(1).findViewById(R.id.education_background_item_name).performClick();
		answer("三中", DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> string(R.string.updateError).equals(toast()));
		assertEquals(1, ((List<?>) profile().get("education")).size());

		Activity data = dataList(home);
		Activity area = build(row(data, 1));
		ListView areas = (ListView) area.findViewById(R.id.list);
		waitFor(() -> areas.getChildCount() == 1);
		area.findViewById(R.id.all_title_other).performClick();
		turn(area.findViewById(R.id.numberPicker1), 1);
		area.findViewById(R.id.add_teaching_dialog_determine).performClick();
		waitFor(() -> string(R.string.updateError).equals(toast()));
		assertEquals("sh01", profile().get("cityIds"));

		Activity auth = build(row(data, 0));
		auth.findViewById(R.id.all_title_other).performClick();
		// Submitting certification with no images is stopped at once with dataNoComplete, with no
		// wait needed.
		assertEquals(string(R.string.dataNoComplete), toast());
	}

	@Test
	public void withoutNetworkTheScreensSaySo() {
		Activity home = home("13930000007");
		Activity skill = checkIn(home);
		Activity area = build(row(dataList(home), 1));
		turn(area.findViewById(R.id.numberPicker1), 1);
		offline();
		area.findViewById(R.id.all_title_other).performClick();
		area.findViewById(R.id.add_teaching_dialog_determine).performClick();
		// Once the main looper has run out of tasks, the failed add must have toasted the network
		// error and closed its dialog.
		shadowOf(getMainLooper()).idle();
		assertEquals(string(R.string.networdError), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		skill.findViewById(R.id.check_in_skill_activity_chick_in).performClick();
		waitFor(() -> string(R.string.networdError).equals(toast()));
		// Opening the introduction screen offline toasts the error at once, as do its save and the
		// certification screen.
		Activity intro = open(home, R.id.teacher_home_activity_layout_explain);
		assertEquals(string(R.string.networdError), toast());
		intro.findViewById(R.id.all_title_other).performClick();
		assertEquals(string(R.string.networdError), toast());
		build(row(dataList(home), 0));
		assertEquals(string(R.string.networdError), toast());
		// The offline check-in saved nothing, so teachYear keeps its empty value.
		assertEquals("", profile().get("teachYear"));
	}
}
