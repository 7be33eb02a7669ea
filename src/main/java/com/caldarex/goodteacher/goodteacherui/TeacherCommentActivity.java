/*
 * Shows a teacher's comments as a paged list that grows as the user scrolls. The list starts from
 * rows copied out of the shared ToolUtils.commentsLists, and the handler drives the rest on the
 * main thread: message 1 binds the adapter, 2 fills the total and average star, 3 requests the
 * page held in page, 101 reads a reply from its "req_result" bundle entry and hands it to
 * ParseComment, and 4 appends the parsed rows (or replaces them on page 1). Scrolling to the last
 * row while idle raises page and sends 3, and isLoading holds off another load until the reply or
 * the offline branch clears it. A FINISH_AGAIN_PAGE broadcast closes the screen; its receiver is
 * registered in findViews and unregistered in onDestroy.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldarex.goodteacher.adapter.TeacherCommentAdapter;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.entity.TeacherCommentsList;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.serializable.SerializableMap;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.GetAsyncReq;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeacherCommentActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * A separate list holding the same rows as ToolUtils.commentsLists at start; later pages are
	 * added here, while ParseComment rewrites the shared list on its own.
	 */
	private List<TeacherCommentsList> mList = null;
	private ListView mListView = null;
	private RatingBar mRatingBar = null;
	/**
	 * Request parameters taken from the "map" extra; message 3 writes the current page into its
	 * "page" key before every request, overwriting the last one.
	 */
	private Map<String, String> commentMap;
	private TeacherCommentAdapter adapter = null;
	/**
	 * True from the moment a scroll starts a load until message 101 or the offline branch of
	 * message 3 clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Set by onScroll: true only when the list holds more rows than fit on screen, so with every
	 * row visible, reaching the end hides the footer instead of loading.
	 */
	private boolean isMore = false;
	private LinearLayout mLayout = null;
	/**
	 * One-based number of the page last requested; raised before a load, lowered again when the
	 * load can't be sent or its reply fails to parse, and reset to 1 after a new comment is
	 * written.
	 */
	private int page = 1;
	private int lastVisibleIndex;
	private TextView totalComment;
	private String teacherName;
	private String teacherUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teacher_comment_activity);
		findViews();
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
			// Writing a comment needs LOGIN_START to equal 2; request code 1 is the one
			// onActivityResult checks to reload.
			if (((GoodTeacherApplication) getApplication()).LOGIN_START == 2) {
				Intent intent = new Intent();
				intent.setClass(TeacherCommentActivity.this, TeacherWriteCommentActivity.class);
				intent.putExtra("teacherUserId", teacherUserId);
				intent.putExtra("teacherName", teacherName);
				startActivityForResult(intent, 1);
			} else {
				Shared.showToast(getString(R.string.loginHint), TeacherCommentActivity.this);
				Shared.startLogin(TeacherCommentActivity.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	private void findViews() {
		mList = new ArrayList<TeacherCommentsList>();
		// A null shared list leaves mList empty, so message 2 leaves the count and rating
		// untouched.
		if (ToolUtils.commentsLists != null) {
			for (int i = 0; i < ToolUtils.commentsLists.size(); i++) {
				mList.add(ToolUtils.commentsLists.get(i));
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		super.registerReceiver(receiver, filter);
		Bundle bundle = this.getIntent().getExtras();
		// The caller must pass a SerializableMap under "map"; without the extras bundle or that
		// entry this line throws and the screen fails to open.
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		commentMap = serializableMap.getMap();
		teacherName = bundle.getString("teacherName");
		teacherUserId = bundle.getString("teacherUserId");
		mLayout = (LinearLayout) findViewById(R.id.course_detail_activity_more);
		totalComment = (TextView) findViewById(R.id.teacher_comment_activity_totalComment);
		mRatingBar = (RatingBar) findViewById(R.id.teacher_comment_activity_rating);
		mListView = (ListView) findViewById(R.id.teacher_comment_activity_listview);
		getTopTitle();
		backButton.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.INVISIBLE);
		setGoodTeacherTitle(teacherName + "的评价");
		// Both messages are only queued, so they run after onCreate returns and in this order: the
		// adapter is bound first, then the header is filled from the seeded rows.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
		mListView.setOnScrollListener(TeacherCommentActivity.this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > visibleItemCount) {
			isMore = true;
		} else {
			isMore = false;
		}
		// Index of the bottom visible row, e.g. first visible 10 with 6 visible gives 15.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the last adapter row in view, e.g. 20 rows
		// and lastVisibleIndex 19.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() - 1) {
			if (!isMore) {
				mLayout.setVisibility(View.GONE);
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter.getCount() - 1 && !isLoading) {
				isLoading = true;
				mLayout.setVisibility(View.VISIBLE);
				page++;
				handler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 1) {
				// Only a "success" reply from the write screen reloads from page 1. mList is
				// cleared when page 1's rows arrive (message 4), so the old rows stay until then. A
				// missing data or extras is swallowed by the catch.
				if (data.getExtras().getString("msg").equals("success")) {
					page = 1;
					handler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mList != null) {
					adapter = new TeacherCommentAdapter(TeacherCommentActivity.this, mList);
					mListView.setAdapter(adapter);
				}
				break;
			case 2:
				if (mList != null && mList.size() > 0) {
					// Count and average come from the first row only; getAvgStar is parsed with
					// Float.valueOf, which throws on a non-number. Message 2 is sent only from
					// findViews, so later pages don't refresh these.
					totalComment.setText(mList.get(0).getAllCommentCount());
					mRatingBar.setRating(Float.valueOf(mList.get(0).getAvgStar()));
				}
				break;
			case 3:
				if (NetworkUtil.isNetworkConnected(TeacherCommentActivity.this)) {
					commentMap.put("page", String.valueOf(page));
					new GetAsyncReq(handler, commentMap, "http://api.example/gtapi/app/get_comments_list",
							"get_comments_list", "GET").execute("");
				} else {
					// Offline: nothing is sent, so the page is given back and the next scroll asks
					// again.
					isLoading = false;
					mLayout.setVisibility(View.GONE);
					page--;
				}
				break;
			case 4:
				if (page == 1) {
					// Page 1 replaces the list, the case reached after a new comment is posted;
					// later pages append.
					mList.clear();
				}
				mList.addAll((List<TeacherCommentsList>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 101:
				try {
					// isLoading is cleared and the footer hidden before parsing, so a failed or
					// "false" reply still lets the next scroll request again; a failed one gives
					// its page back.
					isLoading = false;
					mLayout.setVisibility(View.GONE);
					Bundle b = msg.getData();
					if (b != null) {
						JSONObject jsonObject = new JSONObject(b.getString("req_result"));
						// Any "result" other than the literal "false" is parsed; a missing
						// "result" key throws into the catch, which gives the page back.
						if (!jsonObject.getString("result").equals("false")) {
							Log.d("ddd", jsonObject.toString());
							new ParseComment(b.getString("req_result")).start();
						}
					}
				} catch (Exception e) {
					page--;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses a page on a worker thread. Only the first five items of each page replace the shared
	 * ToolUtils.commentsLists, while every item is appended to mList on the main thread (message 4).
	 * An empty or null parse changes neither list and sends nothing.
	 */
	class ParseComment extends Thread {
		private String con;

		public ParseComment(String con) {
			this.con = con;
		}

		public void run() {
			List<TeacherCommentsList> pageComments = JsonParse.getInstance().parseCommentsLists(con);
			if (pageComments != null && pageComments.size() > 0) {
				if (ToolUtils.commentsLists != null) {
					ToolUtils.commentsLists.clear();
				}
				for (int i = 0; i < pageComments.size(); i++) {
					if (i < 5) {
						try {
							ToolUtils.commentsLists.add(pageComments.get(i));
						} catch (Exception e) {
						}
					}
				}
				sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT));
				// The rows go to the main thread because mList and the adapter are only changed
				// there.
				handler.obtainMessage(4, pageComments).sendToTarget();
			}
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			TeacherCommentActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in findViews.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
