/*
 * Robolectric tests that drive the teacher's comment screen from Home against BackendServer. The
 * openComments helper waits until Home has finished its first comment load and then follows Home's
 * "more" link. The first test checks the total, the average stars and paging, and includes an
 * offline attempt that must send nothing. The second test drives the write-comment screen's
 * refusals, the stored comment and the result that makes the list reload. Both tests switch the
 * network off and then put the saved NetworkInfo back, so each later step runs online again.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.caldarex.goodteacher.utils.ToolUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** The teacher's comments (total, average, paging) and the write-comment screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * Password given to logIn for each teacher account in this class.
	 */
	private static final String PASSWORD = "secret6";

	/** Home loads the first page of comments, then its "more" link opens the comment screen. */
	private static TeacherCommentActivity openComments(Intent homeIntent) {
		// The current list reference is kept so the wait can tell Home's new load from a list left
		// by an earlier test. The comparison is by reference, so a new list object ends the wait
		// even when its contents are equal.
		Object before = ToolUtils.commentsLists;
		Activity home = build(homeIntent);
		waitFor(() -> ToolUtils.commentsLists != null && ToolUtils.commentsLists != before);
		// The click comes only after the load, and follow() is taken to return the screen it
		// started; the cast holds only if that screen is the comment screen.
		home.findViewById(R.id.treacher_inrtoduce_activity_more_evaluate).performClick();
		return (TeacherCommentActivity) follow();
	}

	@Test
	public void commentsShowTotalAverageAndNextPage() throws Exception {
		String teacher = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		// Twenty-one comments is one more than the first page of 20. The list therefore shows 20
		// rows at first, and the 21st arrives only as a second page.
		comments(BackendServer.userIdOf(teacher), 21);
		TeacherCommentActivity screen = openComments(homeIntent);

		// The total counts all 21 comments, not just the 20 rows loaded.
		assertEquals("21", text(screen, R.id.teacher_comment_activity_totalComment));
		// average 62/21 = 2.95, sent as "3.0"
		assertEquals(3.0f, ((RatingBar) screen.findViewById(R.id.teacher_comment_activity_rating)).getRating(), 0f);
		ListView list = (ListView) screen.findViewById(R.id.teacher_comment_activity_listview);
		assertEquals(20, list.getAdapter().getCount());
		// Row 0 is the last comment seeded, so the list is newest first.
		assertEquals("评价21", text(item(list, 0), R.id.teacher_comment_item_msg));

		list.setSelection(19);
		// Waiting lets layout run, so the last visible position reflects the selection before the
		// scroll callback is called by hand.
		waitFor(() -> list.getLastVisiblePosition() == 19);
		// offline at the last row: nothing is asked and the footer is hidden again
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		// The online state is saved so it can be put back as it was after the offline step.
		NetworkInfo online = network.getActiveNetworkInfo();
		offline();
		// The scroll callback is called directly with the idle state; a list at rest is what makes
		// the screen consider loading the next page.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Runs the work the callback posted to the main looper, so the footer's visibility has
		// settled before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Connectivity is restored before the next scroll call, which must go online.
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals(View.GONE, screen.findViewById(R.id.course_detail_activity_more).getVisibility());

		// scrolled to the last row and come to rest: the second page is appended
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 21 rows is the 20 from the first page plus the one remaining comment.
		waitFor(() -> list.getAdapter().getCount() == 21);
		// The appended row at index 20 is "评价1", the oldest comment, which keeps the newest-first
		// order.
		assertEquals("评价1", text(item(list, 20), R.id.teacher_comment_item_msg));
		assertEquals(View.GONE, screen.findViewById(R.id.course_detail_activity_more).getVisibility());
	}

	@Test
	public void writeCommentNeedsTextAndStarsThenReloadsTheList() throws Exception {
		String teacher = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		String teacherId = BackendServer.userIdOf(teacher);
		// A single seeded comment means the list starts at 1 row and should show 2 after the
		// reload.
		comments(teacherId, 1);
		TeacherCommentActivity screen = openComments(homeIntent);

		screen.findViewById(R.id.all_title_other).performClick();
		// The request is kept for two uses: its intent builds the write screen, and it is passed
		// back later through receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity write = build(request.intent);
		assertEquals("给我的评论撰写评价", text(write, R.id.all_title_Title));
		EditText content = (EditText) write.findViewById(R.id.teacher_write_comment_activity_content);
		RatingBar stars = (RatingBar) write.findViewById(R.id.teacher_write_comment_activity_rating);

		// With no text and no stars, the text check answers first. The next attempt adds text
		// only, so the rating check is shown to come second.
		write.findViewById(R.id.all_title_other).performClick();
		assertEquals(write.getString(R.string.toastTextEmpty), toast());
		content.setText("讲得很清楚");
		write.findViewById(R.id.all_title_other).performClick();
		assertEquals(write.getString(R.string.toastSelectRating), toast());
		// Neither refused attempt stored anything; only the seeded comment exists.
		assertEquals(1, BackendServer.comments(teacherId).size());

		stars.setRating(4);
		write.findViewById(R.id.all_title_other).performClick();
		// Sending is asynchronous, so the test waits for the write screen to finish instead of
		// asserting at once.
		waitFor(write::isFinishing);
		assertEquals(write.getString(R.string.commentSuccessHint), toast());
		List<Map<String, Object>> saved = BackendServer.comments(teacherId);
		assertEquals(2, saved.size());
		// The new comment is at index 1, after the seeded one.
		assertEquals("讲得很清楚", saved.get(1).get("body"));
		// Read as a Number and narrowed, so the check holds whether the stored star count is an
		// integer or a floating-point value.
		assertEquals(4, ((Number) saved.get(1).get("star")).intValue());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		Intent result = shadowOf(write).getResultIntent();
		assertEquals("success", result.getStringExtra("msg"));

		ListView list = (ListView) screen.findViewById(R.id.teacher_comment_activity_listview);
		// offline the reload is not sent: the list keeps its rows
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		offline();
		// The write screen's own result is delivered while offline; the reload must not be sent,
		// so the row count stays at 1.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(network).setActiveNetworkInfo(online);

		// The same result is delivered again, now online. The wait needs both 2 rows and the new
		// text in row 0, because the list is newest first.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
		waitFor(() -> list.getAdapter().getCount() == 2 && "讲得很清楚".equals(text(item(list, 0), R.id.teacher_comment_item_msg)));
	}
}
