/*
 * Screen where a teacher picks a subject category, a school type and years of teaching, then posts
 * them as a profile update. On creation it fetches the category list over HTTP. A worker thread
 * parses each reply and posts numbered messages to a main-thread Handler, which fills the top
 * Gallery and builds the three choice groups. Clicking the check-in image opens an expandable list
 * with one group per choice, and picking an option in a group's Gallery writes the shared id
 * fields. Once all three are set, the next click submits. On success it sends a broadcast and
 * finishes, opening the teacher home first when isFirst is set.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.adapter.GalleryCourseClassifyListAdapter1;
import com.caldarex.goodteacher.adapter.TeacherCourseAdapter;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.TeacherCourseList;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.MenuImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师入驻技能选择界面
 */
public class CheckInSkillActivity extends BaseActivity implements OnHttpRequestListener {

	/**
	 * Index in mLists of the highlighted top Gallery item, or -1 before any selection. onClick
	 * uses it to choose whose children fill group 0.
	 */
	private int selectedPosition = -1;
	private Gallery mGallery = null;
	private HttpRequest mHttpRequest = null;
	private List<TeacherCourseList> mLists = null;
	private TeacherCourseAdapter adapter = null;
	private LinearLayout expLayout = null;
	private ExpandableListView mExpandableListView = null;
	private MenuImageView checkImageView = null;
	/**
	 * Child option lists, one per group: index 0 is subjects, 1 is school types and 2 is teaching
	 * years. getData appends all three, and onClick later replaces index 0.
	 */
	private List<List<TeacherCourseList>> expList = null;
	/**
	 * One map per group with keys "name" (title), "subject" (shown value, "···" until chosen) and
	 * "select" ("YES" or "NO", which drives the highlight colours in getGroupView).
	 */
	private List<Map<String, String>> groupList = null;
	/**
	 * subjectID, subjectTypeID and age stay null until picked in a child Gallery. Once all three
	 * are non-null, a click submits instead of opening the list.
	 */
	private String subjectID = null;
	private String subjectTypeID = null;
	private String age = null;
	private CheckInSkillExpandableAdapter mAdapter = null;
	private GalleryCourseClassifyListAdapter1 mGalleryCourseClassifyListAdapter1 = null;
	/**
	 * Group most recently clicked, or -1 before any click. The select callback uses it both as the
	 * group index and as the list row index.
	 */
	private int lastClick = -1;
	private LoadingDialog dialog = null;
	// 初始化图片
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options = null;
	private ImageView backgroundImageView = null;
	private TextView subjectTextView = null;
	/**
	 * Read from the launching intent's extras, with true as the default. When true, a successful
	 * submit opens TeacherHomeActivity before finishing.
	 */
	private boolean isFirst = false;
	/**
	 * Id of the category currently selected in the top Gallery.
	 */
	private String classifyId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.check_in_skill_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_in_skill_activity_chick_in:
			// While any choice is missing, the click shows the choice list for the highlighted
			// category. It does nothing if no category has been selected yet.
			if (age == null || subjectTypeID == null || subjectID == null) {
				if (selectedPosition != -1) {
					// Relies on getData having already filled expList, which happens only after
					// the category reply is parsed. Message 5 then rebuilds the adapter over the
					// new subject list.
					expList.set(0, mLists.get(selectedPosition).getChildList());
					handler.sendEmptyMessage(5);
					expLayout.setVisibility(View.VISIBLE);
					checkImageView.setVisibility(View.GONE);
				}
			} else {
				// All three choices are set, so message 6 sends the profile update.
				handler.sendEmptyMessage(6);
			}
			break;
		case R.id.all_title_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed, by finishing. Any other key returns false without calling super.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		getTopTitle();
		setGoodTeacherTitle(getString(R.string.skill_check_in));
		otherButton.setVisibility(View.INVISIBLE);
		expList = new ArrayList<List<TeacherCourseList>>();
		// getExtras() must be non-null, so the starting intent has to carry extras.
		isFirst = getIntent().getExtras().getBoolean("isFirst", true);
		subjectTextView = (TextView) findViewById(R.id.check_in_skill_activity_subject);
		expLayout = (LinearLayout) findViewById(R.id.check_in_skill_activity_layout);
		mExpandableListView = (ExpandableListView) findViewById(R.id.all_course_list_activity_listview);
		checkImageView = (MenuImageView) findViewById(R.id.check_in_skill_activity_chick_in);
		mGallery = (Gallery) findViewById(R.id.check_in_skill_activity_gallery);
		backgroundImageView = (ImageView) findViewById(R.id.check_skill_activity_check_background);
		checkImageView.setOnClickListener(this);
		// Message 1 starts the category request. Its reply eventually reaches message 2, which
		// fills the Gallery.
		handler.sendEmptyMessage(1);
		mGallery.setOnItemSelectedListener(listener);
		initImage();
		// Keeps at most one group open and highlighted. For example, clicking group 1 first
		// expands it. Then clicking group 2 collapses 1, marks it NO and expands 2. Clicking 2
		// again collapses it and marks it NO. Returning true suppresses the list's own
		// expand/collapse handling.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Map<String, String> map = groupList.get(groupPosition);
				// The clicked group is marked YES first; the branches below reset it to NO only
				// when this click collapses it.
				map.put("select", "YES");
				groupList.set(groupPosition, map);
				if (lastClick == -1) {
					mExpandableListView.expandGroup(groupPosition);
				}
				if (lastClick != -1 && lastClick != groupPosition) {
					mExpandableListView.collapseGroup(lastClick);
					Map<String, String> map1 = groupList.get(lastClick);
					map1.put("select", "NO");
					groupList.set(lastClick, map1);
					mExpandableListView.expandGroup(groupPosition);
				} else if (lastClick == groupPosition) {
					if (mExpandableListView.isGroupExpanded(groupPosition)) {
						mExpandableListView.collapseGroup(groupPosition);
						Map<String, String> map1 = groupList.get(groupPosition);
						map1.put("select", "NO");
						groupList.set(groupPosition, map1);
					} else if (!mExpandableListView
							.isGroupExpanded(groupPosition)) {
						mExpandableListView.expandGroup(groupPosition);
					}
				}
				lastClick = groupPosition;
				return true;
			}
		});
	}

	/**
	 * 初始化图片加载工具
	 */
	private void initImage() {
		mImageLoader = BitmapTools.initImageLoader(CheckInSkillActivity.this,
				mImageLoader, "test");
		// The same drawable is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.skill_def_image)
				.showImageForEmptyUri(R.drawable.skill_def_image)
				.showImageOnFail(R.drawable.skill_def_image).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * 查询科目 教龄 类型
	 */
	private void getData() {
		// Called from handler message 2, so it already runs on the main thread. Groups are added
		// in a fixed order that must match the lastClick values 0, 1 and 2 tested in the select
		// callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				groupList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "科目选择");
				map.put("subject", "···");
				map.put("select", "NO");
				groupList.add(map);
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("name", "类型");
				map1.put("subject", "···");
				map1.put("select", "NO");
				groupList.add(map1);

				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("name", "教龄");
				map2.put("subject", "···");
				map2.put("select", "NO");
				groupList.add(map2);
				// Group 0 starts with the full category list until onClick swaps in the chosen
				// category's children.
				expList.add(mLists);
				List<TeacherCourseList> mChildList = new ArrayList<TeacherCourseList>();
				List<TeacherCourseList> mChildList1 = null;
				TeacherCourseList mCourseList = null;
				mCourseList = new TeacherCourseList();
				// The school type label shown to the user is paired with the id sent as
				// "schoolType" on submit.
				mCourseList.setTeacherType("大学生");
				mCourseList.setTeacherTypeId("31");
				mChildList.add(mCourseList);
				mCourseList = new TeacherCourseList();
				mCourseList.setTeacherType("机构");
				mCourseList.setTeacherTypeId("33");
				mChildList.add(mCourseList);
				mCourseList = new TeacherCourseList();
				mCourseList.setTeacherType("个人");
				mCourseList.setTeacherTypeId("32");
				mChildList.add(mCourseList);
				expList.add(mChildList);
				mChildList1 = new ArrayList<TeacherCourseList>();
				// The bound is inclusive, so this builds 31 entries, ages 0 through 30.
				for (int i = 0; i <= 30; i++) {
					mCourseList = new TeacherCourseList();
					mCourseList.setAge(String.valueOf(i));
					mChildList1.add(mCourseList);
				}
				expList.add(mChildList1);
			}
		});
	}

	/**
	 * Each group has a single child row holding a horizontal Gallery of all options for that
	 * group. A pick there writes straight into the activity's selection fields.
	 */
	class CheckInSkillExpandableAdapter extends BaseExpandableListAdapter {
		private List<Map<String, String>> groupList = null;
		private List<List<TeacherCourseList>> mList = null;
		private Activity activity = null;
		/**
		 * Stored from the constructor argument.
		 */
		private int skillSelect = 0;

		public CheckInSkillExpandableAdapter(Activity activity,
				List<Map<String, String>> groupList,
				List<List<TeacherCourseList>> mList, int skillSelect) {
			this.activity = activity;
			this.skillSelect = skillSelect;
			this.groupList = groupList;
			this.mList = mList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.check_in_child_item, null);
			}
			Gallery mGallery = (Gallery) convertView
					.findViewById(R.id.check_in_child_gallery);
			// A new Gallery adapter is built on every bind, replacing the activity field with the
			// most recently bound group's adapter.
			mGalleryCourseClassifyListAdapter1 = new GalleryCourseClassifyListAdapter1(
					mList.get(groupPosition), activity, groupPosition);
			mGallery.setAdapter(mGalleryCourseClassifyListAdapter1);
			mGalleryCourseClassifyListAdapter1
					.setOnSelectLinener(new GalleryCourseClassifyListAdapter1.SelectClassify() {

						@Override
						public void select(TeacherCourseList mCourseList) {
							// Treats row index lastClick as that group's header. This holds when
							// no earlier group is expanded and the list is not scrolled, which the
							// one-open-group rule in onGroupClick preserves for the first case.
							View v = mExpandableListView.getChildAt(lastClick);
							if (null != v) {
								ImageView selectImageView = (ImageView) v
										.findViewById(R.id.check_in_group_item_select_icon);
								TextView content = (TextView) v
										.findViewById(R.id.check_in_group_item_select_content);
								Map<String, String> map = groupList
										.get(lastClick);
								// Group 0 sets the subject id and name, group 1 the school type,
								// and any other group the teaching years.
								if (lastClick == 0) {
									subjectID = mCourseList.getId();
									content.setText(mCourseList.getName());
									map.put("subject", mCourseList.getName());
								} else if (lastClick == 1) {
									subjectTypeID = mCourseList
											.getTeacherTypeId();
									content.setText(mCourseList
											.getTeacherType());
									map.put("subject",
											mCourseList.getTeacherType());
								} else {
									age = mCourseList.getAge();
									content.setText(mCourseList.getAge());
									map.put("subject", mCourseList.getAge());
								}
								// The check-in image was hidden when the list opened. It reappears
								// with the submit label once all three values are chosen.
								if (age != null && subjectTypeID != null
										&& subjectID != null
										&& checkImageView.getVisibility() == View.GONE) {
									checkImageView
											.setVisibility(android.view.View.VISIBLE);
									subjectTextView
											.setText(getString(R.string.submit));
								}
								selectImageView
										.setImageResource(R.drawable.icon_correct03);
								// Stores the chosen text so getGroupView shows it when the header
								// is rebound.
								groupList.set(lastClick, map);
							}
						}
					});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Returns 3 once getData has run, one group per choice.
			return mList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.check_in_group_item, null);
			}
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.check_in_group_item_layout);
			TextView textView = (TextView) convertView
					.findViewById(R.id.check_in_group_item_select_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.check_in_group_item_select_content);
			textView.setText(groupList.get(groupPosition).get("name"));
			content.setText(groupList.get(groupPosition).get("subject"));
			if (groupList.get(groupPosition).get("select").equals("YES")) {
				// Colour resources are read as strings and parsed, so each must be a form
				// Color.parseColor accepts.
				layout.setBackgroundColor(Color.parseColor(getString(R.color.color_5f67a6)));
				content.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				textView.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
			} else {
				layout.setBackgroundColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				content.setTextColor(Color.parseColor(getString(R.color.color_787881)));
				textView.setTextColor(Color.parseColor(getString(R.color.color_787881)));
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Created on the main thread without an explicit Looper, so every message below runs on the UI
	 * thread. That includes the ones posted by the parsing thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Without a network, the category request is skipped silently and the Gallery
				// stays empty.
				if (NetworkUtil.isNetworkConnected(CheckInSkillActivity.this)) {
					mHttpRequest = new HttpRequest("GET",
							"http://api.example/gtapi/app/get_category_list",
							"CATEGORY_LIST", null);
					mHttpRequest.setOnRequestListener(CheckInSkillActivity.this);
					mHttpRequest.runRequest();
				}
				break;
			case 2:
				adapter = new TeacherCourseAdapter(mLists,
						CheckInSkillActivity.this);
				mGallery.setAdapter(adapter);
				getData();
				break;
			case 5:
				mAdapter = new CheckInSkillExpandableAdapter(
						CheckInSkillActivity.this, groupList, expList, selectedPosition);
				mExpandableListView.setAdapter(mAdapter);
				break;
			case 6:
				if (NetworkUtil.isNetworkConnected(CheckInSkillActivity.this)) {
					// Message 7 is queued, so the loading dialog appears after this case returns
					// and the request has been started.
					handler.sendEmptyMessage(7);
					Map<String, String> map = new HashMap<String, String>();
					map.put("teachYear", age);
					map.put("schoolType", subjectTypeID);
					map.put("categoryIds", subjectID);
					map.put("roleId", "3");
					map.put("sessionKey",
							((GoodTeacherApplication) getApplication()).sessionKey);
					mHttpRequest = new HttpRequest("POST",
							"http://api.example/gtapi/app/update_profile",
							"UPDATE_USER_PROFILE", map);
					mHttpRequest.setOnRequestListener(CheckInSkillActivity.this);
					mHttpRequest.runRequest();
				} else {
					Shared.showToast(getString(R.string.networdError),
							CheckInSkillActivity.this);
				}
				break;
			case 7:
				// A new dialog replaces any earlier reference each time message 7 arrives. Message
				// 8 dismisses only the latest one.
				dialog = new LoadingDialog(CheckInSkillActivity.this,
						getString(R.string.submitLoading));
				dialog.ladingShow(1.0f);
				break;
			case 8:
				if (dialog != null) {
					dialog.ladingDismess();
				}
				break;
			case 11:
				Shared.showToast(getString(R.string.submitError),
						CheckInSkillActivity.this);
				break;
			case 12:
				Shared.showToast(getString(R.string.submitSuccess),
						CheckInSkillActivity.this);
				sendBroadcast(new Intent("UPdata_User_Info"));
				// Only a first-time check-in continues to the teacher home screen. Other callers
				// just return to the previous screen.
				if (isFirst) {
					Intent intent = new Intent();
					intent.setClass(CheckInSkillActivity.this,
							TeacherHomeActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 解析课程科目
	 */
	class ParseCourseClassify extends Thread {
		private String con = null;
		private String type = null;

		public ParseCourseClassify(String con, String type) {
			this.con = con;
			this.type = type;
		}

		@Override
		public void run() {
			if (type.equals("CATEGORY_LIST")) {
				mLists = JsonParse.getInstance().parseTeacherCourse(con);
				// A null or empty category list sends no message, leaving the Gallery unfilled.
				if (null != mLists && mLists.size() > 0) {
					handler.sendEmptyMessage(2);
				}
			} else {
				try {
					JSONObject jo = new JSONObject(con);
					// Any reply other than the category list is treated as the submit result. A
					// missing "result" key or malformed JSON raises JSONException, which is
					// reported as failure.
					if (jo.getBoolean("result")) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(11);
				}
			}
		}
	}

	@Override
	public void requestError(String errorMsg, String requestName) {
		Shared.showToast(getString(R.string.reqAbnormal), CheckInSkillActivity.this);
		// Message 8 dismisses the loading dialog if one was shown by a submit.
		handler.sendEmptyMessage(8);
	}

	@Override
	public void requestSuccess(String res, String requestName, String url) {
		handler.sendEmptyMessage(8);
		// Replies of 10 characters or fewer are dropped with no message, after the dialog has
		// already been dismissed.
		if (res.length() > 10) {
			new ParseCourseClassify(res, requestName).start();
		}
	}

	AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The selected category's icon path is appended to the API base URL and shown as the
			// screen background.
			mImageLoader.displayImage(
					"http://api.example/gtapi/"
							+ mLists.get(position).getIcon(),
					backgroundImageView, options);
			classifyId = mLists.get(position).getId();
			// The Gallery's first selection at position 0 only records the index. Later selections
			// move the highlight: with selectedPosition 0, selecting 2 sets item 2's flag, clears
			// item 0's, stores 2 and refreshes the adapter.
			if (position == 0 && selectedPosition == -1) {
				selectedPosition = 0;
			} else {
				mLists.get(position).setColorUpdate(true);
				TeacherCourseList mTeacherCourseList = mLists.get(selectedPosition);
				mTeacherCourseList.setColorUpdate(false);
				selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
