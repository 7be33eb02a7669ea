/*
 * Robolectric tests of the teacher's own page, each starting with newProcess(). The first seeds
 * profile, introduction, a course and two comments on the backend and checks every section of a
 * Home built afterwards. The second fills the album by camera and by local pick, views it full
 * screen and sends one upload through HttpRequest directly. The third checks the empty-album toast
 * and the offline messages; images() and album() read the stored album and the shown count.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.dialog.ImageDialog;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import net.tsz.afinal.http.AjaxParams;
import uk.co.senab.photoview.PhotoView;

/** The own page: what it shows of the teacher, and the album. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {

	@Before
	public void freshProcess() {
		newProcess();
	}

	@Test
	public void ownPageShowsTheTeachersData() throws Exception {
		// A first login supplies the session key and user id to seed with; that Home is finished,
		// so the Home checked below is built after the data is in place.
		home("13910000001").finish();
		String key = app().sessionKey, teacher = app().userId;
		// sex "0" is expected to show the girl icon checked below.
		post("update_profile", "sessionKey", key, "skill", "多听多练", "sex", "0",
				"education", "[{\"start\":\"2008\",\"end\":\"2012\",\"desc\":\"师范大学\"}]",
				"workExperience", "[{\"start\":\"2012\",\"end\":\"至今\",\"desc\":\"第一中学\"}]");
		post("change_introduction", "sessionKey", key, "description", "十年教龄");
		post("add_teach_course", "sessionKey", key, "name", "钢琴入门");
		// Two comments for this teacher; the page is expected to show the latest, 评价2, a count of
		// 2 and an average of 2.5 stars.
		comments(teacher, 2);

		Activity home = homeAgain("13910000001");
		assertEquals("李老师", text(home, R.id.personal_activity_name));
		ImageView sex = (ImageView) home.findViewById(R.id.personal_activity_sex);
		assertEquals(R.drawable.page_login_girl01, shadowOf(sex.getDrawable()).getCreatedFromResId());
		assertEquals("十年教龄", text(home, R.id.treacher_inrtoduce_activity_explain_detail));
		assertEquals("多听多练", text(home, R.id.treacher_inrtoduce_activity_Experience_detail));
		shows(home, R.id.rteacher_introduce_study_time, "2008年-2012年", "师范大学");
		shows(home, R.id.rteacher_introduce_study_school, "2012年-至今", "第一中学");
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.reacher_introduce_activity_layout_image_v)).getChildCount());
		assertEquals("上传证件获得勋章", text(home, R.id.treacher_introduce_activity_z));
		waitFor(() -> text(home, R.id.treacher_introduce_course_count).equals("我开设的课程\t·\t1"));
		assertEquals(1, ((ListView) home.findViewById(R.id.treacher_introduce_activity_course_listview)).getAdapter().getCount());
		// 学员评价: the latest comment, and the teacher's count and stars
		waitFor(() -> text(home, R.id.treacher_introduce_evaluate_msg).equals("评价2"));
		assertEquals("李同学", text(home, R.id.treacher_introduce_evaluate_name));
		assertEquals(3f, ((RatingBar) home.findViewById(R.id.treacher_introduce_activity_rating_evaluate)).getRating(), 0f);
		assertEquals("学员评价\t·\t2", text(home, R.id.treacher_introduce_peronage_evaluate));
		assertEquals(2.5f, ((RatingBar) home.findViewById(R.id.treacher_introduce_activity_rating)).getRating(), 0f);
	}

	@Test
	public void albumTakesAndPicksPhotosAndShowsThemFullScreen() throws Exception {
		mount();
		Activity home = home("13910000003");
		Gallery album = (Gallery) home.findViewById(R.id.teacher_home_activity_pager);
		// Before any photo the album has one child, whose tap opens the source popup.
		waitFor(() -> album.getChildCount() == 1);
		album.getChildAt(0).performClick();
		popupClick(R.id.photograph);
		byte[] taken = takePhoto(home);
		waitFor(() -> album(home).equals("我的相册\t·\t1"));
		// The second photo starts from a click on the same first child, this time through the
		// gallery's item listener.
		album.performItemClick(album.getChildAt(0), 0, 0);
		popupClick(R.id.selectFromLocation);
		byte[] picked = pickPhoto(home);
		waitFor(() -> album(home).equals("我的相册\t·\t2"));
		// Stored images keep upload order: the taken photo first, the picked one second.
		List<Map<String, Object>> images = images();
		assertArrayEquals(taken, BackendServer.uploadedFile((String) images.get(0).get("image")));
		assertArrayEquals(picked, BackendServer.uploadedFile((String) images.get(1).get("image")));
		// Two images give two children in viewGroup and two gallery items.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(2, album.getAdapter().getCount());

		// Tapping the photo area opens a full-screen dialog paging the same two images; its first
		// page becomes a PhotoView once loaded.
		home.findViewById(R.id.teacher_home_activity_photo_layout).performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		waitFor(() -> pager.getChildAt(0) instanceof PhotoView);
		assertEquals(2, ((ViewGroup) full.findViewById(R.id.viewGroup)).getChildCount());

		// a viewer closed and shown again
		ImageDialog viewer = new ImageDialog(ImageLoader.getInstance(), null, List.of(Map.of("image", "a.png"), Map.of("image", "b.png")), home, 1);
		// The viewer over two image maps is shown, dismissed and shown again; after the second
		// show it must be showing, with exactly two children in viewGroup.
		viewer.show();
		ShadowDialog.getLatestDialog().dismiss();
		viewer.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewGroup)).getChildCount());

		// a file upload request
		File file = image(new File(app().getCacheDir(), "upload.png"));
		// An HttpRequest built by hand posts the session key and an image file in file mode.
		AjaxParams params = new AjaxParams();
		params.put("sessionKey", app().sessionKey);
		params.put("image", file);
		HttpRequest upload = new HttpRequest(HttpRequest.REQUEST_METHOD_POST_File, "http://api.example/gtapi/app/add_introduction_image", "ADD_IMAGE", null);
		// A one-element array lets the anonymous listener write the result out; "error" marks a
		// failed request, and the wait ends on either callback.
		String[] answer = new String[1];
		upload.setOnRequestListener(new OnHttpRequestListener() {
			public void requestError(String errorMsg, String requestName) {
				answer[0] = "error";
			}

			public void requestSuccess(String res, String requestName, String url) {
				answer[0] = res;
			}
		});
		upload.configFileParam(params);
		upload.runRequest();
		waitFor(() -> answer[0] != null);
		// The direct upload becomes the third album image, holding the file's exact bytes.
		assertEquals(3, images().size());
		assertArrayEquals(Files.readAllBytes(file.toPath()), BackendServer.uploadedFile((String) images().get(2).get("image")));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> images() {
		return (List<Map<String, Object>>) ((Map<String, Object>) profile().get("introduction")).get("image");
	}

	private static String album(Activity home) {
		return text(home, R.id.teacher_home_activity_photo_count);
	}

	@Test
	public void withoutNetworkOrPhotosTheOwnPageSaysSo() throws Exception {
		mount();
		Activity home = home("13910000004");
		home.findViewById(R.id.teacher_home_activity_photo_layout).performClick();
		// With no photos, tapping the photo area only toasts this message.
		assertEquals("亲!你还没有属于自已的介绍图哟！", toast());

		Gallery album = (Gallery) home.findViewById(R.id.teacher_home_activity_pager);
		waitFor(() -> album.getChildCount() == 1);
		album.getChildAt(0).performClick();
		popupClick(R.id.photograph);
		// Going offline after the camera is chosen makes the upload of the taken photo fail with
		// the network error.
		offline();
		takePhoto(home);
		assertEquals(string(R.string.networdError), toast());
		// Waits for the first Home to fill ToolUtils.commentsLists, then clears it, so the null at
		// the end shows the offline Home filled nothing.
		waitFor(() -> ToolUtils.commentsLists != null);
		ToolUtils.commentsLists = null;
		Activity again = build(new Intent(app(), TeacherHomeActivity.class));
		waitFor(() -> text(again, R.id.personal_activity_name).length() > 0);
		assertEquals(string(R.string.networdError), toast());
		// Without the network the course count shows its label with no number after it.
		assertEquals("我开设的课程", text(again, R.id.treacher_introduce_course_count));
		assertNull(ToolUtils.commentsLists);
	}
}
