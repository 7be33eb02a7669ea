/*
 * End-to-end Robolectric tests of the course screens against BackendServer. The create test fills
 * each part through its own screen or dialog, publishes, and then checks both the stored course
 * fields and Home's refreshed list. The helper turn() moves a wheel by the given number of steps
 * from where it stands: a code starting at C,2,3 and turned by 1,3,3 becomes D5·6. Several tests
 * also check that reopening a dialog restores the chosen values and that cancelling changes
 * nothing. The view, edit and delete tests start from homeWithCourse and openCourse. The picker
 * test checks the result that AllCourseListActivity returns.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Courses: create, explain text, view, edit, delete, and the all-course picker, from Home through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/** As in a new process: no course times left by an earlier test. */
	@Before
	public void freshProcess() {
		newProcess();
	}

	@Test
	public void createCourse() {
		Activity home = build(logIn("13900000501", "secret1", "张老师"));
		CreateCourseActivity create = (CreateCourseActivity) open(home, R.id.teacher_home_activity_write_course);
		// Before any map search, the create screen already shows a default place of
		// 31.241248,121.448993.
		assertEquals("授课地点:上海市 31.241248,121.448993", text(create, R.id.create_course_activity_course_addrewss));

		// the place, searched on the map screen
		Activity map = open(create, R.id.mapsView);
		// The address is typed as a name followed by "lat,lng". After the search, the place is
		// taken from those coordinates and shown with six decimals.
		type(map, R.id.addressTv, "人民广场 31.2304,121.4737");
		map.findViewById(R.id.adrSearchIb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.all_title_other).performClick();
		back(create, map);
		assertEquals("授课地点:上海市 31.230400,121.473700", text(create, R.id.create_course_activity_course_addrewss));

		Activity types = open(create, R.id.create_course_activity_layout_type);
		// Row 1 of the first list picks a group, and row 0 of the second list picks 英语 within it.
		row((AdapterView<?>) types.findViewById(R.id.teacher_course_list_activity_listview1), 1)
				.findViewById(R.id.task_personal_classify_text).performClick();
		row((AdapterView<?>) types.findViewById(R.id.teacher_course_list_activity_listview2), 0)
				.findViewById(R.id.task_personal_classify_text).performClick();
		back(create, types);
		assertEquals("英语", text(create, R.id.create_course_activity_course_type));

		Dialog code = dialog(create, R.id.create_course_activity_layout1);
		// the wheels open on C, 2 and 3
		turn(code.findViewById(R.id.numberPicker1), 1);
		turn(code.findViewById(R.id.numberPicker2), 3);
		turn(code.findViewById(R.id.numberPicker3), 3);
		code.findViewById(R.id.course_code_select_determine).performClick();
		assertEquals("D5·6人班", text(create, R.id.create_course_activity_course_code));
		// opened again, the wheels stand on D, 5 and 6; a wheel turned and cancelled changes nothing
		code = dialog(create, R.id.create_course_activity_layout1);
		// Turning a wheel by 0 steps and confirming keeps D5·6.
		turn(code.findViewById(R.id.numberPicker2), 0);
		code.findViewById(R.id.course_code_select_determine).performClick();
		assertEquals("D5·6人班", text(create, R.id.create_course_activity_course_code));
		code = dialog(create, R.id.create_course_activity_layout1);
		turn(code.findViewById(R.id.numberPicker3), 1);
		code.findViewById(R.id.course_code_select_cancel).performClick();

		Activity times = open(create, R.id.create_course_activity_layout7);
		// The schedule opens on 周一.
		assertEquals("周一", text(times, R.id.user_perfect_infol_activtiy_years));
		// From the default 02:01 the wheels move 6 and 29 steps for the start time (08:30) and 8
		// steps for the end hour (10). The end minute stays at 01, giving 08:30 to 10:01.
		turn(times.findViewById(R.id.numberPicker1), 6);
		turn(times.findViewById(R.id.numberPicker2), 29);
		turn(times.findViewById(R.id.numberPicker3), 8);
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		// Two steps forward reach 周三, and confirming adds the same times for that day. The result
		// is the two slots stored as teachTime "1,3".
		times.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		times.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		AdapterView<?> slots = (AdapterView<?>) times.findViewById(R.id.course_start_time_activity_listview);
		assertEquals("周三", text(row(slots, 1), R.id.create_course_item_period));
		assertEquals("08:30\t\t至\t\t10:01", text(row(slots, 1), R.id.create_course_item_time));
		times.findViewById(R.id.all_title_back).performClick();
		back(create, times);
		// Two days with their own slots give 每天时段不同, which is stored as issametime 0.
		assertEquals("每天时段不同", text(create, R.id.create_course_activity_course_time));
		assertEquals("周一", text(row((Gallery) create.findViewById(R.id.create_course_activity_gallery), 0), R.id.week));

		// the unit wheel opens again on the unit chosen; cancelled, the dialog changes nothing
		Dialog total = dialog(create, R.id.create_course_activity_layout8);
		// The unit wheel is moved back a step and confirmed. It is then reopened and turned by 0,
		// and the unit stays 每小时, stored as unit "0".
		turn(total.findViewById(R.id.numberPicker6), -1);
		total.findViewById(R.id.course_code_select_determine).performClick();
		total = dialog(create, R.id.create_course_activity_layout8);
		turn(total.findViewById(R.id.numberPicker1), 1);
		turn(total.findViewById(R.id.numberPicker2), 1);
		turn(total.findViewById(R.id.numberPicker4), 5);
		turn(total.findViewById(R.id.numberPicker6), 0);
		// 600 is 12 total hours times a price of 050.
		assertEquals("600", ((TextView) total.findViewById(R.id.course_total_select_money)).getText().toString());
		total.findViewById(R.id.course_code_select_determine).performClick();
		// The setting text shows the hours digits, an x, the price and the unit.
		assertEquals("1\t2\tx\t050\t\t每小时", text(create, R.id.create_course_activity_course_setting));
		dialog(create, R.id.create_course_activity_layout8).findViewById(R.id.course_code_select_cancel).performClick();

		// The switch is what makes the course store isteachhome as 1.
		create.findViewById(R.id.create_course_activity_switch).performClick();
		type(create, R.id.create_course_activity_course_title_edittext, "英语口语提高班");
		type(create, R.id.create_course_activity_course_detail_edittext, "每周两次口语练习");
		type(create, R.id.create_course_activity_target_edittext, "能用英语点餐");
		type(create, R.id.create_course_activity_fit_edittext, "初中生");
		create.findViewById(R.id.create_course_activity_determine).performClick();
		// Publishing is asynchronous, so the test waits for the screen to finish before reading
		// the toast.
		waitFor(() -> create.isFinishing());
		assertEquals(create.getString(R.string.createCourseSuccess), toast());

		List<Map<String, Object>> stored = BackendServer.courses(BackendServer.userIdOf("13900000501"));
		assertEquals(1, stored.size());
		Map<String, Object> c = stored.get(0);
		// courseID and coursenum come from the code D5·6人班. categoryID comes from the type picked,
		// and the 12, 050 and 0 come from the total dialog.
		assertEquals("英语口语提高班 每周两次口语练习 能用英语点餐 初中生 D5 6 534f78c757b07 050 0 12 1 0 1,3",
				String.join(" ", "" + c.get("name"), "" + c.get("description"), "" + c.get("purpose"), "" + c.get("suit"), "" + c.get("courseID"),
						"" + c.get("coursenum"), "" + c.get("categoryID"), "" + c.get("price"), "" + c.get("unit"),
						"" + c.get("totalhours"), "" + c.get("isteachhome"), "" + c.get("issametime"), "" + c.get("teachTime")));
		assertEquals("{1={start=08:30, end=10:01}, 3={start=08:30, end=10:01}}", "" + c.get("teachdurationtime"));
		// The location is stored with x as the longitude and y as the latitude.
		assertEquals("{x=121.4737, y=31.2304, info=上海市 31.230400,121.473700}", "" + c.get("location"));

		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.treacher_introduce_activity_course_listview);
		// Home's list reloads after the create screen finishes; the wait ends when exactly one
		// course is shown.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("英语口语提高班", text(row(list, 0), R.id.teacher_course_item_courseName));
		assertEquals("我开设的课程\t·\t1", text(home, R.id.treacher_introduce_course_count));
	}

	@Test
	public void explainTextReturnsItsTextToTheCaller() {
		// courseTaskName sets both the title and the hint, and content pre-fills the editable
		// text.
		Activity explain = build(new Intent(RuntimeEnvironment.getApplication(), CreateCourseExplainActivity.class)
				.putExtra("content", "从音标讲起").putExtra("courseTaskName", "课程详细说明"));
		assertEquals("课程详细说明", text(explain, R.id.all_title_Title));
		assertEquals("课程详细说明", text(explain, R.id.create_course_explain_hine));
		assertEquals("从音标讲起", text(explain, R.id.createc_course_explain_content));
		type(explain, R.id.createc_course_explain_content, "从音标讲起，再练语调");
		// The back button itself returns the edited text with RESULT_OK; there is no separate
		// confirm step.
		explain.findViewById(R.id.all_title_back).performClick();

		assertTrue(explain.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
		assertEquals("从音标讲起，再练语调", shadowOf(explain).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void viewCourse() {
		Activity home = homeWithCourse("13900000503");
		// One sign-up is added for the seeded course before the editor loads, so that its seat
		// count is known.
		BackendServer.addSignUp((String) BackendServer.courses(BackendServer.userIdOf("13900000503")).get(0).get("courseId"), "小明", "13700000001");
		TeacherCourseEditorActivity editor = openCourse(home);
		// The seat line is filled asynchronously; it ends with 名额 once the sign-up data has
		// arrived.
		waitFor(() -> text(editor, R.id.teacher_course_editor_numCount).endsWith("名额"));
		assertEquals("英语口语", text(editor, R.id.my_wallet_course_title));
		assertEquals("D5·4人班", text(editor, R.id.create_course_activity_course_code));
		assertEquals("情景对话", text(editor, R.id.my_wallet_explain));
		assertEquals("敢开口", text(editor, R.id.my_wallet_target));
		assertEquals("高中生", text(editor, R.id.my_wallet_fit));
		assertEquals("英语", text(editor, R.id.create_course_activity_course_type));
		assertEquals("1\t2\tx\t080\t\t每小时", text(editor, R.id.create_course_activity_course_setting));
		assertTrue(((CheckBox) editor.findViewById(R.id.create_course_activity_switch)).isChecked());
		assertEquals("每天", text(editor, R.id.create_course_activity_course_time));
		View time = row((Gallery) editor.findViewById(R.id.create_course_activity_gallery), 0);
		// A course with the same time every day shows a single slot in the gallery.
		assertEquals("18:30-20:00", text(time, R.id.startTime) + "-" + text(time, R.id.endTime));
		assertEquals("授课地点:上海市 31.230400,121.473700", text(editor, R.id.create_course_activity_course_addrewss));
		// A 4-person class with 1 sign-up leaves 3 places.
		assertEquals(editor.getString(R.string.invitationCurPeopleInstructions) + "1名,还有3个名额",
				text(editor, R.id.teacher_course_editor_numCount));
		// The seat gallery has one entry for each of the 4 places.
		assertEquals(4, ((AdapterView<?>) editor.findViewById(R.id.teacher_course_editor_numGallery)).getAdapter().getCount());
	}

	@Test
	public void editCourse() {
		Activity home = homeWithCourse("13900000504");
		TeacherCourseEditorActivity editor = openCourse(home);
		type(editor, R.id.my_wallet_course_title, "英语口语冲刺班");
		// the code wheels open on the course's own code: confirmed as they stand, it stays; one wheel turned changes its part only
		Dialog code = dialog(editor, R.id.create_course_activity_layout1);
		code.findViewById(R.id.course_code_select_determine).performClick();
		assertEquals("D5·4人班", text(editor, R.id.create_course_activity_course_code));
		code = dialog(editor, R.id.create_course_activity_layout1);
		// Turning the class-size wheel 3 steps moves 4人班 to 7人班 and leaves D5 as it was.
		turn(code.findViewById(R.id.numberPicker3), 3);
		code.findViewById(R.id.course_code_select_determine).performClick();
		assertEquals("D5·7人班", text(editor, R.id.create_course_activity_course_code));
		// turned and cancelled, the code and the hours, price and unit stay
		code = dialog(editor, R.id.create_course_activity_layout1);
		turn(code.findViewById(R.id.numberPicker1), 1);
		code.findViewById(R.id.course_code_select_cancel).performClick();
		Dialog total = dialog(editor, R.id.create_course_activity_layout8);
		turn(total.findViewById(R.id.numberPicker6), 1);
		total.findViewById(R.id.course_code_select_cancel).performClick();
		editor.findViewById(R.id.create_course_activity_determine).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals(editor.getString(R.string.updateSuccess), toast());

		Map<String, Object> c = BackendServer.courses(BackendServer.userIdOf("13900000504")).get(0);
		// Title, code and class size change; the goal, the time, the price, the hours and the unit
		// stay as seeded.
		assertEquals("英语口语冲刺班 D5 7 敢开口 1 18:30 080 12 0", c.get("name") + " " + c.get("courseID") + " " + c.get("coursenum") + " "
				+ c.get("purpose") + " " + c.get("issametime") + " " + c.get("teachStartTime") + " " + c.get("price") + " "
				+ c.get("totalhours") + " " + c.get("unit"));
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.treacher_introduce_activity_course_listview);
		// Home's list reloads with the new title after the editor finishes.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.teacher_course_item_courseName).equals("英语口语冲刺班"));
	}

	@Test
	public void deleteCourse() {
		Activity home = homeWithCourse("13900000505");
		TeacherCourseEditorActivity editor = openCourse(home);
		editor.findViewById(R.id.create_course_activity_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该课程?", shadowOf(confirm).getMessage().toString());
		// The neutral button confirms the deletion.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals(editor.getString(R.string.delSurress), toast());
		assertTrue(BackendServer.courses(BackendServer.userIdOf("13900000505")).isEmpty());
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.treacher_introduce_activity_course_listview);
		// Home's course count falls to 0 once its list has reloaded.
		waitFor(() -> text(home, R.id.treacher_introduce_course_count).equals("我开设的课程\t·\t0"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void allCoursePicker() {
		// No login happens here, so the backend is started directly.
		BackendServer.start();
		Activity picker = Robolectric.buildActivity(AllCourseListActivity.class).setup().get();
		picker.findViewById(R.id.all_title_other).performClick();
		// Confirming before any choice is refused with the taskType toast.
		assertEquals(picker.getString(R.string.taskType), toast());

		ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.all_course_list_activity_listview);
		// More than two visible children means group row 2 exists to click.
		waitFor(() -> groups.getAdapter() != null && groups.getChildCount() > 2);
		assertEquals("学科辅导", text(groups.getChildAt(2), R.id.all_course_item_msg));
		// Clicking group position 2 expands it, so its child row appears at position 3, which
		// holds the course gallery.
		groups.performItemClick(groups.getChildAt(2), 2, 0);
		Gallery courses = (Gallery) row(groups, 3).findViewById(R.id.classify_child_item_gallery);
		assertEquals("物理", text(row(courses, 2), R.id.classify_course_item_text));
		tapRow(courses, 2);
		picker.findViewById(R.id.all_title_other).performClick();

		assertTrue(picker.isFinishing());
		// The picker returns result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("534f78c757a03 物理 534f78c757b0b", result.getStringExtra("parentID") + " "
				+ result.getStringExtra("childCourseName") + " " + result.getStringExtra("childCourseId"));
	}
}
