package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.build;
import static com.caldarex.goodteacher.TestSupport.follow;
import static com.caldarex.goodteacher.TestSupport.logIn;
import static com.caldarex.goodteacher.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldarex.goodteacher.utils.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The teacher's comments (total, average, paging) and the write-comment screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private static final String PASSWORD = "secret6";
	private static int seq;

	private static String phone() {
		return "137" + String.format("%08d", (System.currentTimeMillis() / 10 + 7 * seq++) % 100000000);
	}

	/** A POST to the backend replacement as another client would send it; answers its JSON. */
	private static JSONObject post(String api, String... params) throws Exception {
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
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(reply);
		}
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** A student writes comments on the teacher: stars cycle 2,3,4,5,1,... */
	private static void comments(String teacherId, int count) throws Exception {
		String student = phone();
		BackendServer.createAccount(student, PASSWORD, "李同学", "2");
		String session = post("signIn", "phone", student, "password", PASSWORD).getJSONObject("data").getString("sessionKey");
		for (int i = 1; i <= count; i++) {
			post("add_teach_comment_and_star", "format", "json", "sessionKey", session, "userId", teacherId,
					"type", "3", "star", String.valueOf(i % 5 + 1), "body", "评价" + i);
		}
	}

	/** Home loads the first page of comments, then its "more" link opens the comment screen. */
	private static TeacherCommentActivity openComments(Intent homeIntent) {
		Object before = ToolUtils.commentsLists;
		Activity home = build(homeIntent);
		waitFor(() -> ToolUtils.commentsLists != null && ToolUtils.commentsLists != before);
		home.findViewById(R.id.treacher_inrtoduce_activity_more_evaluate).performClick();
		return (TeacherCommentActivity) follow();
	}

	private static String body(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.teacher_comment_item_msg)).getText().toString();
	}

	@Test
	public void commentsShowTotalAverageAndNextPage() throws Exception {
		String teacher = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		comments(BackendServer.userIdOf(teacher), 21);
		TeacherCommentActivity screen = openComments(homeIntent);

		assertEquals("21", ((TextView) screen.findViewById(R.id.teacher_comment_activity_totalComment)).getText().toString());
		// average 62/21 = 2.95, sent as "3.0"
		assertEquals(3.0f, ((RatingBar) screen.findViewById(R.id.teacher_comment_activity_rating)).getRating(), 0f);
		ListView list = (ListView) screen.findViewById(R.id.teacher_comment_activity_listview);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("评价21", body(list, 0));

		// scrolled to the last row and come to rest: the second page is appended
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() == 19);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals("评价1", body(list, 20));
		assertEquals(View.GONE, screen.findViewById(R.id.course_detail_activity_more).getVisibility());
	}

	@Test
	public void writeCommentNeedsTextAndStarsThenReloadsTheList() throws Exception {
		String teacher = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		String teacherId = BackendServer.userIdOf(teacher);
		comments(teacherId, 1);
		TeacherCommentActivity screen = openComments(homeIntent);

		screen.findViewById(R.id.all_title_other).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity write = build(request.intent);
		assertEquals("给我的评论撰写评价", ((TextView) write.findViewById(R.id.all_title_Title)).getText().toString());
		EditText content = (EditText) write.findViewById(R.id.teacher_write_comment_activity_content);
		RatingBar stars = (RatingBar) write.findViewById(R.id.teacher_write_comment_activity_rating);

		write.findViewById(R.id.all_title_other).performClick();
		assertEquals(write.getString(R.string.toastTextEmpty), ShadowToast.getTextOfLatestToast());
		content.setText("讲得很清楚");
		write.findViewById(R.id.all_title_other).performClick();
		assertEquals(write.getString(R.string.toastSelectRating), ShadowToast.getTextOfLatestToast());
		assertEquals(1, BackendServer.comments(teacherId).size());

		stars.setRating(4);
		write.findViewById(R.id.all_title_other).performClick();
		waitFor(write::isFinishing);
		assertEquals(write.getString(R.string.commentSuccessHint), ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> saved = BackendServer.comments(teacherId);
		assertEquals(2, saved.size());
		assertEquals("讲得很清楚", saved.get(1).get("body"));
		assertEquals(4, ((Number) saved.get(1).get("star")).intValue());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		Intent result = shadowOf(write).getResultIntent();
		assertEquals("success", result.getStringExtra("msg"));

		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
		ListView list = (ListView) screen.findViewById(R.id.teacher_comment_activity_listview);
		waitFor(() -> list.getAdapter().getCount() == 2 && "讲得很清楚".equals(body(list, 0)));
	}
}
