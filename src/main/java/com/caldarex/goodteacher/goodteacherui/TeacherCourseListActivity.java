/*
 * Lets the user pick a course category from a two-level list and returns the choice to the caller.
 * On open, message 1 sends a GET with the application's userId as "teachId"; requestSuccess parses
 * any reply longer than 20 characters on a worker thread, which stores the top-level categories in
 * mList and the first category's children in childList, then sends message 2 to bind both lists on
 * the main thread. Tapping a left row highlights it and swaps the right list to that row's
 * children, and tapping a child ends the screen with result code 7. requestError does nothing, so
 * a failed request leaves both lists without adapters.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.entity.HomeInfo;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherCourseListActivity extends BaseActivity implements OnHttpRequestListener {

	private List<HomeInfo> mList = null;
	private ListView courseListView;
	private ListView childListView;
	private Map<String, String> map;
	/**
	 * Children of the selected top-level category: first set by the parse thread for row 0, then
	 * replaced by each left-row tap.
	 */
	List<HomeInfo> childList;
	/**
	 * Starts empty and is read only by TeacherCourseListAdapter; the two category adapters declare
	 * their own list fields that shadow this one.
	 */
	private List<Map<String, String>> list = null;
	private HttpRequest httpRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teacher_course_list_activity);
		findViews();
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.all_title_back:
			finish();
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
		getTopTitle();
		list = new ArrayList<Map<String, String>>();
		courseListView = (ListView) findViewById(R.id.teacher_course_list_activity_listview1);
		childListView = (ListView) findViewById(R.id.teacher_course_list_activity_listview2);
		otherButton.setVisibility(View.GONE);
		setGoodTeacherTitle(getString(R.string.courseClassify));
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Offline, no request is made and nothing retries, so the screen stays empty.
				if (NetworkUtil.isNetworkConnected(TeacherCourseListActivity.this)) {
					map = new HashMap<String, String>();
					httpRequest = new HttpRequest("GET", "http://api.example/gtapi/app/app_home_index",
							"APP_HOME_INDEX", map);
					map.put("teachId", ((GoodTeacherApplication) getApplication()).userId);
					httpRequest.setOnRequestListener(TeacherCourseListActivity.this);
					httpRequest.runRequest();
				}
				break;
			case 2:
				// mList is non-null and non-empty here because the parse thread sends message 2
				// only after checking that.
				CourseClassifyAdpater adapter = new CourseClassifyAdpater(mList);
				courseListView.setAdapter(adapter);
				// The right list is bound only when the first category has children.
				if (childList != null && childList.size() > 0) {
					CourseChildAdpater childAdapter = new CourseChildAdpater(childList);
					childListView.setAdapter(childAdapter);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void requestError(String errorMsg, String requestName) {
	}

	@Override
	public void requestSuccess(String res, String requestName, String url) {
		// Replies of 20 characters or fewer are dropped without parsing.
		if (res.length() > 20) {
			new ParseCategoryListThread(res, requestName).start();
		}
	}

	class ParseCategoryListThread extends Thread {
		private String con;
		private String type;

		public ParseCategoryListThread(String con, String type) {
			this.con = con;
			this.type = type;
		}

		public void run() {
			// The parser returns an array whose element at index 1 is cast to the category list;
			// the other elements are not used here.
			Object mObjects[] = JsonParse.getInstance().parseHomeInfoJson(con);
			if (mObjects.length > 0) {
				mList = (List<HomeInfo>) mObjects[1];
				if (mList != null && mList.size() > 0) {
					// The first category's children are shown at start, matching row 0 being drawn
					// as selected while selectItem is -1.
					childList = mList.get(0).getChildCategory();
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * listview 列表适配器
	 */
	class TeacherCourseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.all_course_item, null);
			}
			TextView v_msg = (TextView) view.findViewById(R.id.all_course_item_msg);
			v_msg.setText(list.get(position).get("name"));
			return view;
		}
	}

	/**
	 * Left-hand list of top-level categories; selectItem is -1 until a row is tapped, then holds
	 * the tapped position.
	 */
	class CourseClassifyAdpater extends BaseAdapter {

		private int selectItem = -1;
		private List<HomeInfo> list = null;

		public CourseClassifyAdpater(List<HomeInfo> tempList) {
			list = tempList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.task_personal_classify_item, null);
			}
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.task_personal_classify_layout);
			final TextView textView = (TextView) view.findViewById(R.id.task_personal_classify_text);
			textView.setText(list.get(position).getName());
			// Before any tap, row 0 is drawn as selected and the rest as plain; after tapping row
			// 3, selectItem becomes 3 and only row 3 is drawn selected. Both branches set colours
			// so a reused row view never keeps an old highlight.
			if (selectItem == -1) {
				if (position == 0) {
					layout.setBackgroundColor(Color.parseColor(getString(R.color.color_5F67A6)));
					textView.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				} else {
					layout.setBackgroundColor(Color.parseColor(getString(R.color.color_E7E9E9)));
					textView.setTextColor(Color.parseColor(getString(R.color.color_5F67A6)));
				}
			}
			if (selectItem != -1) {
				if (position == selectItem) {
					textView.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
					layout.setBackgroundColor(Color.parseColor(getString(R.color.color_5F67A6)));
				} else {
					textView.setTextColor(Color.parseColor(getString(R.color.color_5F67A6)));
					layout.setBackgroundColor(Color.parseColor(getString(R.color.color_E7E9E9)));
				}
			}
			// A new listener is set on each bind so it captures this row's position, which matters
			// because row views are reused.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mView) {
					selectItem = position;
					// A category with null children clears the right list instead of leaving the
					// previous one shown.
					childList = list.get(position).getChildCategory();
					if (childList != null) {
						CourseChildAdpater childAdapter = new CourseChildAdpater(childList);
						childListView.setAdapter(childAdapter);
					} else {
						childListView.setAdapter(null);
					}
					// Redraws the left list so the highlight moves to the tapped row.
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * Right-hand list of the selected category's children; tapping one returns it to the caller.
	 */
	class CourseChildAdpater extends BaseAdapter {
		private List<HomeInfo> list = null;

		public CourseChildAdpater(List<HomeInfo> tempList) {
			list = tempList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.task_personal_classify_item, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.task_personal_classify_text);
			textView.setTextColor(R.drawable.task_personal_classify_select_color);
			textView.setText(list.get(position).getName());
			textView.setBackgroundResource(R.drawable.task_list_back);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("categoryId", list.get(position).getId());
					// The picked child's "name" and "categoryId" go back with result code 7, and
					// the screen closes at once.
					setResult(7, intent);
					finish();
				}
			});
			return view;
		}
	}
}
