/*
 * Robolectric tests of the refusals and branches behind the course screens. Each test starts from
 * newProcess(). The tests fill in one required part at a time and publish after each, so the
 * sequence of toasts shows the order of the create screen's checks and of the editor's checks.
 * Other tests cover the schedule screen, which adds slots per weekday, deletes a slot by long
 * press and keeps one slot for every day when its switch is on. One test covers the map screen's
 * refusals and its current-position button, which reads system properties.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks and branches the course screens rest on: publish refusals, schedule editing, the place picker, the editor's refusals. */
@RunWith(RobolectricTestRunner.class)
public class CourseChecksTest {

	@Before
	public void freshProcess() {
		// Runs before each test, so the screens start without course times or other static state
		// left by an earlier test.
		newProcess();
	}

	/**
	 * Works for both the create screen and the editor because both use the
	 * create_course_activity_determine button. A refusal must leave the screen open, and the
	 * latest toast is returned for the caller to compare.
	 */
	static String publish(Activity a) {
		a.findViewById(R.id.create_course_activity_determine).performClick();
		// Runs the main looper so any toast the click posted is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		return toast();
	}

	@Test
	public void createRefusesEachMissingPart() {
		Activity home = build(logIn("13900000511", "secret1", "李老师"));
		home.findViewById(R.id.teacher_home_activity_write_course).performClick();
		// published before the location stand-in's first fix has arrived (the main looper has not run yet)
		ActivityController<CreateCourseActivity> screen = Robolectric.buildActivity(CreateCourseActivity.class, nextStarted());
		Activity create = screen.create().start().resume().get();
		assertEquals("获取授课区域位置失败!", publish(create));
		// Making the screen visible and idling lets the first position arrive, so the next publish
		// moves past the location check to the category.
		screen.visible();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("请选择课程分类!", publish(create));
		Activity types = open(create, R.id.create_course_activity_layout_type);
		// Row 0 of the second list is tapped, and back() then returns that choice to the create
		// screen.
		row((AdapterView<?>) types.findViewById(R.id.teacher_course_list_activity_listview2), 0)
				.findViewById(R.id.task_personal_classify_text).performClick();
		back(create, types);

		assertEquals("请选择课程编号!", publish(create));
		// Confirming the code dialog without turning any wheel gives the default code C2·3人班.
		dialog(create, R.id.create_course_activity_layout1).findViewById(R.id.course_code_select_determine).performClick();
		assertEquals("C2·3人班", text(create, R.id.create_course_activity_course_code));

		assertEquals("请填写课程标题!", publish(create));
		// Each empty text field also gets an error on that field, worded as the toast without its
		// leading "请填写".
		assertEquals("课程标题!", error(create, R.id.create_course_activity_course_title_edittext));
		type(create, R.id.create_course_activity_course_title_edittext, "钢琴入门");
		assertEquals("请填写课程详细说明!", publish(create));
		assertEquals("课程详细说明!", error(create, R.id.create_course_activity_course_detail_edittext));
		type(create, R.id.create_course_activity_course_detail_edittext, "识谱与指法");
		assertEquals("请填写学习目标!", publish(create));
		assertEquals("学习目标!", error(create, R.id.create_course_activity_target_edittext));
		type(create, R.id.create_course_activity_target_edittext, "会弹简单曲子");
		assertEquals("请填写适合人群!", publish(create));
		assertEquals("适合人群!", error(create, R.id.create_course_activity_fit_edittext));
		type(create, R.id.create_course_activity_fit_edittext, "小学生");

		assertEquals("请设置课程时间!", publish(create));
		Activity times = open(create, R.id.create_course_activity_layout7);
		// A single slot added with the default wheels is enough to pass the time check, so the
		// next refusal is for the total hours.
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		times.findViewById(R.id.all_title_back).performClick();
		back(create, times);
		assertEquals("请选择总课时!", publish(create));
	}

	@Test
	public void scheduleSlotsDeleteAndSameEveryDay() {
		Activity home = build(logIn("13900000512", "secret1", "李老师"));
		Activity create = open(home, R.id.teacher_home_activity_write_course);
		Activity times = open(create, R.id.create_course_activity_layout7);
		AdapterView<?> slots = (AdapterView<?>) times.findViewById(R.id.course_start_time_activity_listview);
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		// The default wheels add a slot of 02:01 至 02:01 on 周一, the default weekday.
		assertEquals("02:01\t\t至\t\t02:01", text(row(slots, 0), R.id.create_course_item_time));
		times.findViewById(R.id.user_perfect_infol_activtiy_back).performClick();
		// Two steps back from 周一 wrap round through 周日 to 周六.
		times.findViewById(R.id.user_perfect_infol_activtiy_back).performClick();
		assertEquals("周六", text(times, R.id.user_perfect_infol_activtiy_years));
		times.findViewById(R.id.course_start_time_activity_determine).performClick();

		// long press on the 周六 slot, then confirm
		View last = row(slots, 1);
		assertEquals("周六", text(last, R.id.create_course_item_period));
		// Down, then a looper advance of the long-press timeout plus a 200 ms margin, then up. The
		// time advance is what fires the long press inside the list.
		long t = SystemClock.uptimeMillis();
		float x = last.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f;
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// On this confirmation dialog the neutral button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Only the 周六 slot is removed; the 周一 slot is left.
		waitFor(() -> slots.getAdapter().getCount() == 1);
		assertEquals("周一", text(row(slots, 0), R.id.create_course_item_period));

		times.findViewById(R.id.course_start_time_activity_switch).performClick();
		// Turning on the same-every-day switch clears the slots already added.
		assertEquals(0, slots.getAdapter().getCount());
		times.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		assertEquals("每天", text(times, R.id.user_perfect_infol_activtiy_years));
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		times.findViewById(R.id.course_start_time_activity_determine).performClick();
		// In same-every-day mode, confirming twice still leaves one slot, so that mode keeps a
		// single slot.
		assertEquals(1, slots.getAdapter().getCount());
		times.findViewById(R.id.all_title_back).performClick();
		back(create, times);
		assertEquals("每天", text(create, R.id.create_course_activity_course_time));

		times = open(create, R.id.create_course_activity_layout7);
		// Reopening the schedule screen restores both the switch and the 每天 slot from the course
		// being created.
		assertTrue(((CheckBox) times.findViewById(R.id.course_start_time_activity_switch)).isChecked());
		assertEquals("每天", text(row((AdapterView<?>) times.findViewById(R.id.course_start_time_activity_listview), 0),
				R.id.create_course_item_period));
	}

	@Test
	public void placePickerNeedsAPlaceAndTakesTheCurrentPosition() {
		Activity home = build(logIn("13900000513", "secret1", "李老师"));
		Activity create = open(home, R.id.teacher_home_activity_write_course);
		Activity map = open(create, R.id.mapsView);
		map.findViewById(R.id.all_title_other).performClick();
		// Confirming the map screen with no place is refused, and the screen stays open.
		assertEquals(map.getString(R.string.hintNoLocation), toast());
		assertFalse(map.isFinishing());
		map.findViewById(R.id.adrSearchIb).performClick();
		// Searching with an empty address sets an error on the address field instead of searching.
		assertEquals(map.getString(R.string.position_hint), error(map, R.id.addressTv));

		// The current-position button takes its coordinates from these properties.
		System.setProperty("goodteacher.latitude", "30.5");
		System.setProperty("goodteacher.longitude", "114.3");
		// The looper is idled inside the try, so the work the click posted still sees the
		// properties. The finally clears them so no later test sees them.
		try {
			map.findViewById(R.id.mapGPsBtn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("goodteacher.latitude");
			System.clearProperty("goodteacher.longitude");
		}
		// The position is shown with six decimals, so 30.5 becomes 30.500000.
		assertEquals("上海市 30.500000,114.300000", text(map, R.id.addressTv));
		map.findViewById(R.id.all_title_other).performClick();
		back(create, map);
		assertEquals("授课地点:上海市 30.500000,114.300000", text(create, R.id.create_course_activity_course_addrewss));
	}

	@Test
	public void editorRefusesMissingTitleGoalAndTimes() {
		Activity home = homeWithCourse("13900000514");
		TeacherCourseEditorActivity editor = openCourse(home);
		// The title is emptied; the editor's toast for it has no "!", unlike the create screen's.
		type(editor, R.id.my_wallet_course_title, "");
		assertEquals("请填写课程标题", publish(editor));
		assertEquals("课程标题!", error(editor, R.id.my_wallet_course_title));
		type(editor, R.id.my_wallet_course_title, "英语口语");
		type(editor, R.id.my_wallet_target, "");
		assertEquals("请填写学习目标!", publish(editor));
		assertEquals("学习目标!", error(editor, R.id.my_wallet_target));
		type(editor, R.id.my_wallet_target, "敢开口");

		Activity times = open(editor, R.id.create_course_activity_layout7);
		// The switch clears the existing slots; going back with none leaves the time unset, so
		// publishing is refused.
		times.findViewById(R.id.course_start_time_activity_switch).performClick();
		times.findViewById(R.id.all_title_back).performClick();
		back(editor, times);
		assertEquals(editor.getString(R.string.noSetting), text(editor, R.id.create_course_activity_course_time));
		assertEquals("请设置课程时间!", publish(editor));
	}
}
