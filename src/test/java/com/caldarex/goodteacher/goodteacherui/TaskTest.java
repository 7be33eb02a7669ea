/*
 * Robolectric tests of the teacher's task list, each starting with a login under a fresh phone
 * number and the shared password. The first seeds two tasks for that teacher on the in-process
 * BackendServer, opens the list from Home and checks order, age, reply count and state. The second
 * goes offline after login and expects the network-error toast and an empty list. The third calls
 * JsonParse.parseCollect directly and checks the sort letters it assigns.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.sort.util.SortModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The teacher's task list (Home's task button). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static final String PASSWORD = "secret6";

	@Test
	public void taskListShowsTheTeachersTasks() {
		String teacher = phone();
		Activity home = build(logIn(teacher, PASSWORD, "王老师"));
		String teacherId = BackendServer.userIdOf(teacher);
		// Both tasks are added after login, and the later one, 准备期中复习, is expected at row 0, so
		// the list puts the newest first.
		BackendServer.addTask(teacherId, "批改三年级作文", "周五前交");
		BackendServer.addTask(teacherId, "准备期中复习", "两节课");

		Activity tasks = open(home, R.id.teacher_home_activity_task);
		assertEquals(tasks.getString(R.string.taskTitle), text(tasks, R.id.all_title_Title));
		ListView list = (ListView) tasks.findViewById(R.id.task_personal_activity_mlistview);
		// The rows arrive from an asynchronous request, so the test waits for both before reading
		// any.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = item(list, 0);
		assertEquals("准备期中复习", text(newest, R.id.my_task_list_item_title));
		// made today: shown as the time since, e.g. "3秒前"
		assertTrue(text(newest, R.id.my_task_list_item_time).matches("\\d+秒前"));
		assertEquals("0", text(newest, R.id.my_task_list_item_replyCount));
		// For a new task the state marker is expected to be GONE, taking no space, not merely
		// invisible.
		assertEquals(View.GONE, newest.findViewById(R.id.my_task_list_item_state).getVisibility());
		assertEquals("批改三年级作文", text(item(list, 1), R.id.my_task_list_item_title));
	}

	@Test
	public void taskListOfflineShowsNetworkError() {
		Activity home = build(logIn(phone(), PASSWORD, "王老师"));
		// Going offline only after login lets the login succeed, so the error toast can only come
		// from the task request.
		offline();
		Activity tasks = open(home, R.id.teacher_home_activity_task);
		assertEquals(tasks.getString(R.string.networdError), toast());
		assertEquals(0, ((ListView) tasks.findViewById(R.id.task_personal_activity_mlistview)).getAdapter().getCount());
	}

	@Test
	public void collectListSortsAnUnnamedTeacherUnderHash() {
		// The first entry's name is empty and is expected under #; 王老师 gets W, the pinyin initial
		// of 王.
		List<SortModel> teachers = JsonParse.getInstance().parseCollect("{\"data\":{\"allCount\":\"2\",\"list\":["
				+ "{\"name\":\"\",\"type\":\"1\",\"photo\":\"\",\"v\":\"0\",\"collectId\":\"1\"},"
				+ "{\"name\":\"王老师\",\"type\":\"1\",\"photo\":\"\",\"v\":\"1\",\"collectId\":\"2\"}]}}", true);
		assertEquals("#", teachers.get(0).getSortLetters());
		assertEquals("W", teachers.get(1).getSortLetters());
	}
}
