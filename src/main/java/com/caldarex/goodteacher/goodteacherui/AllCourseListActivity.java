/*
 * Lets the user pick a course from categories fetched from the server and hands the choice back to
 * the calling screen. findViews queues message 5, which starts a GET request. When the reply
 * arrives as message 101, a background thread parses it into the category list and the
 * per-category course lists, and message 1 then installs the expandable adapter. Each category has
 * one child row, a gallery of its courses. The group listener keeps at most one category open and
 * records it in lastClick, while the gallery callback updates mTeacherCourseList, and the complete
 * button returns both with result code 1.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodteacher.adapter.GalleryCourseClassifyListAdapter;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.entity.TeacherCourseList;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.GetAsyncReq;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 *@Description: 显示所有课程分类
 */
public class AllCourseListActivity extends BaseActivity
{
	private ExpandableListView listView = null;
	/**
	 * A value of -1 means no group has been tapped yet; otherwise it holds the last tapped group,
	 * which is the only one the listener may leave open.
	 */
	private int lastClick = -1;
	/**
	 * The current course choice, set to a group's first course whenever that group's gallery is
	 * built and then replaced by the gallery's select callback.
	 */
	private TeacherCourseList mTeacherCourseList;
	private DBManage dbManage = null;
	private String teacherCourseList;
	/**
	 * Runs parallel to list, so entry i holds the courses of category i.
	 */
	private List<List<TeacherCourseList>> mList = null;
	private GalleryCourseClassifyListAdapter mAdapter = null;
	private List<Map<String, String>> list = null;//课程分类
	/**
	 * A single list shared by every child gallery; it is cleared and refilled each time a child
	 * view is built.
	 */
	private List<TeacherCourseList> mCourseLists = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.all_course_list_activity);
		findViews();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.all_title_back:
			this.finish();
			break;
		case R.id.all_title_other:
			// Both a tapped category and a chosen course are needed; parentID comes from the last
			// tapped category even if that category has since been collapsed.
			if (lastClick != -1 && mTeacherCourseList != null)
			{
				Intent intent = new Intent();
				intent.putExtra("parentID", list.get(lastClick).get("id"));
				intent.putExtra("childCourseName", mTeacherCourseList.getName());
				intent.putExtra("childCourseId", mTeacherCourseList.getId());
				setResult(1, intent);
				this.finish();
			}
			else
			{
				Shared.showToast(getString(R.string.taskType), this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			ret = true;
		}
		return ret;
	}

	public void findViews()
	{
		getTopTitle();
		mCourseLists = new ArrayList<TeacherCourseList>();
		setGoodTeacherTitle(getString(R.string.courseList));
		otherButton.setText(getString(R.string.complete));
		listView = (ExpandableListView) findViewById(R.id.all_course_list_activity_listview);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Places the group arrow 10 pixels wide near the right edge; on a 480-pixel-wide screen it
		// spans 440 to 470.
		listView.setIndicatorBounds(width - 40, width - 30);
		dbManage = new DBManage(this);
		handler.sendEmptyMessage(5);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				Map<String, String> map = list.get(groupPosition);
				// This marks the group for the indicator arrow. The group tapped before is marked NO;
				// the same group tapped again is marked NO only when it collapses below.
				map.put("select", "YES");
				list.set(groupPosition, map);
				if (lastClick != -1 && lastClick != groupPosition)
				{
					Map<String, String> map2 = list.get(lastClick);
					map2.put("select", "NO");
					list.set(lastClick, map2);
				}
				// The very first tap only expands the tapped group.
				if (lastClick == -1) 
				{
					listView.expandGroup(groupPosition);
				}
				// Switching to another group collapses the old one first, so that only one stays
				// open.
				if (lastClick != -1 && lastClick != groupPosition)  
				{  
					listView.collapseGroup(lastClick);
					listView.expandGroup(groupPosition);
				}
				else if (lastClick == groupPosition)
				{
					// Tapping the open group again collapses it and clears its arrow flag, while
					// tapping it when it is closed reopens it.
					if (listView.isGroupExpanded(groupPosition)) {
						map.put("select", "NO");
						listView.collapseGroup(groupPosition);
					}
					else if (!listView.isGroupExpanded(groupPosition))
					{
						listView.expandGroup(groupPosition);
					}
					
				}
				lastClick = groupPosition;
				// Returning true consumes the tap, so the list's own expand and collapse handling
				// does not run on top of the calls above.
				return true;
			}
		});
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final android.os.Message msg)
		{
			switch (msg.what)
			{
			// Runs on the handler's thread, after the worker thread has assigned list and mList.
			case 1:
				MyExpandAdapter myAdapter = new MyExpandAdapter(AllCourseListActivity.this);
				listView.setAdapter(myAdapter);
				break;
			case 4:
				// mAdapter is only created in getChildView, so this message assumes that a child
				// gallery has already been built.
				mAdapter.notifyDataSetChanged();
				break;
			case 5:
				// Without a network connection no request is made, so list stays null and no
				// adapter is ever set.
				if (NetworkUtil.isNetworkConnected(AllCourseListActivity.this))
				{
					Map<String, String> reqMap = new HashMap<String, String>();
					new GetAsyncReq(handler, reqMap, "http://api.example/gtapi/app/get_category_list", "", "GET").execute("");
				}
				break;
			case 101:// 所有老师课程
				final Bundle bundle = msg.getData();
				try
				{
					// The reply body is read from the bundle under req_result, and a result field
					// equal to the string false skips parsing.
					JSONObject job = new JSONObject(bundle.getString("req_result"));
					if (!job.getString("result").equals("false"))
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// Element 0 becomes the category maps and element 1 the
								// per-category course lists; a null or empty array leaves both
								// unchanged and sends no message.
								Object[] mObjects = JsonParse.getInstance().parseAllTeacherCourse(bundle.getString("req_result"));
								if (mObjects != null && mObjects.length > 0)
								{
									list = (List<Map<String, String>>) mObjects[0];
									mList = (List<List<TeacherCourseList>>) mObjects[1];
									handler.sendEmptyMessage(1);
								}
							}
						}).start();
					}
				}
				catch (Exception e)
				{
					// 返回数据无法解析时忽略
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	class MyExpandAdapter extends BaseExpandableListAdapter
	{
		private Context context;

		public MyExpandAdapter(Context context)
		{
			this.context = context;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children are not selectable; the course choice is made only through the gallery's
			// select callback.
			return false;
		}
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.all_course_item, null);
			}
			TextView groupText = (TextView) convertView.findViewById(R.id.all_course_item_msg);
			groupText.setText(list.get(groupPosition).get("name"));
			ImageView indicator = (ImageView) convertView.findViewById(R.id.all_course_item_Indicator);
			// The select flag written by the group listener picks the up arrow for YES and the
			// back arrow for any other value.
			if (list.get(groupPosition).get("select").equals("YES"))
			{
				indicator.setImageResource(R.drawable.task_next_up);
			}
			else
			{
				indicator.setImageResource(R.drawable.task_next_back);
			}
			return convertView;
		}
		@Override
		public long getGroupId(int groupPosition)
		{
			// All ids are 0, and hasStableIds returns false, so the list does not rely on them.
			return 0;
		}
		@Override
		public int getGroupCount()
		{
			return list.size();
		}
		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Every category has exactly one child row, which holds the gallery of that category's
			// courses.
			return 1;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.classify_child_item, null);
			}
			Gallery mGallery = ((Gallery) convertView.findViewById(R.id.classify_child_item_gallery));

			
			if (mCourseLists != null)
			{
				mCourseLists.clear();
			}
			
			if (mList.get(groupPosition)!=null && mList.get(groupPosition).size() > 0)
			{
				// The choice defaults to the group's first course, so pressing complete without
				// touching the gallery returns that course.
				mTeacherCourseList =mList.get(groupPosition).get(0);
				
				for (int i = 0; i < mList.get(groupPosition).size(); i++)
				{
					mCourseLists.add(mList.get(groupPosition).get(i));
				}
			}
			
			// A new adapter is built for each child view and kept in mAdapter, which message 4
			// refreshes.
			mAdapter = new GalleryCourseClassifyListAdapter(mCourseLists,AllCourseListActivity.this);

			mGallery.setAdapter(mAdapter);
			mAdapter.setOnSelectLinener(new GalleryCourseClassifyListAdapter.SelectClassify()
			{

				@Override
				public void select(TeacherCourseList mCourseList)
				{
					Log.d("eee", "是"+mCourseList.getName());
					mTeacherCourseList = mCourseList;
				}
			});
			return convertView;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

	}
	
	
	@Override
	protected void onDestroy() 
	{
		// mList is null if no reply was ever parsed, whereas mCourseLists was created in
		// findViews.
		if (mList != null)
		{
			mList.clear();
			mList = null;
		}
		mCourseLists.clear();
		mCourseLists = null;
		super.onDestroy();
	}
}
