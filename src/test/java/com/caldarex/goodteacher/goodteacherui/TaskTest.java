package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.build;
import static com.caldarex.goodteacher.TestSupport.follow;
import static com.caldarex.goodteacher.TestSupport.logIn;
import static com.caldarex.goodteacher.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The teacher's task list (Home's task button). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static final String PASSWORD = "secret6";
	private static int seq;

	private static String phone() {
		return "138" + String.format("%08d", (System.currentTimeMillis() / 10 + 7 * seq++) % 100000000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void taskListShowsTheTeachersTasks() {
		String teacher = phone();
		Activity home = build(logIn(teacher, PASSWORD, "王老师"));
		String teacherId = BackendServer.userIdOf(teacher);
		BackendServer.addTask(teacherId, "批改三年级作文", "周五前交");
		BackendServer.addTask(teacherId, "准备期中复习", "两节课");

		home.findViewById(R.id.teacher_home_activity_task).performClick();
		Activity tasks = follow();
		assertEquals(tasks.getString(R.string.taskTitle), ((TextView) tasks.findViewById(R.id.all_title_Title)).getText().toString());
		ListView list = (ListView) tasks.findViewById(R.id.task_personal_activity_mlistview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("准备期中复习", text(newest, R.id.my_task_list_item_title));
		// made today: shown as the time since, e.g. "3秒前"
		assertTrue(text(newest, R.id.my_task_list_item_time).matches("\\d+秒前"));
		assertEquals("0", text(newest, R.id.my_task_list_item_replyCount));
		assertEquals(View.GONE, newest.findViewById(R.id.my_task_list_item_state).getVisibility());
		assertEquals("批改三年级作文", text(list.getAdapter().getView(1, null, list), R.id.my_task_list_item_title));
	}

	@Test
	public void taskListOfflineShowsNetworkError() {
		Activity home = build(logIn(phone(), PASSWORD, "王老师"));
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.teacher_home_activity_task).performClick();
		Activity tasks = follow();
		assertEquals(tasks.getString(R.string.networdError), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) tasks.findViewById(R.id.task_personal_activity_mlistview)).getAdapter().getCount());
	}
}
