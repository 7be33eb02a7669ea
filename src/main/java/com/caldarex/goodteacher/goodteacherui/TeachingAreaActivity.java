/*
 * Shows a teacher's teaching areas and lets the teacher add areas from a picker and remove them by
 * sliding a row. findViews queues message 1, which fetches every city, and message 3, which
 * fetches the user's profile. requestSuccess parses each reply on a new thread and hands the
 * result back to handler. The city list fills the picker through message 2, and the profile's
 * areas replace mMessageItems through message 6. Adding or deleting a row rebuilds cityIds and
 * posts the profile update through message 4. map is shared, so the update also sends the
 * sessionKey, userId and roleId that message 3 stored.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.MessageItem;
import com.caldarex.goodteacher.entity.TeacherPersonageDetail;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.ListViewCompat;
import com.caldarex.goodteacher.view.ScrollerNumberPicker;
import com.caldarex.goodteacher.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 我的-教师教学区域界面
 * @ClassName: TeachingAreaActivity
 */
public class TeachingAreaActivity extends FinalActivity implements SlideView.OnSlideListener, OnHttpRequestListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private LoadingDialog dialog = null;
	/**
	 * The one row currently slid open, so onSlide can close it when another row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private TeacherPersonageDetail mTeacher = null;// 老师信息
	@ViewInject(id = R.id.list)
	ListViewCompat mListView;// 教学区域列表
	List<MessageItem> mMessageItems = new ArrayList<MessageItem>();// 教学区域列表数据源
	@ViewInject(id = R.id.all_title_Title)
	TextView titleView = null;// 标题文本
	@ViewInject(click = "btnClick", id = R.id.add_teaching_dialog_determine)
	TextView addTeaching = null;// 添加教学区域按钮
	@ViewInject(click = "btnClick", id = R.id.all_title_other)
	TextView otherButton;// 添加教学区域
	@ViewInject(id = R.id.teaching_area_activity_layout)
	LinearLayout areaLayout;// 区县布局
	private String area;// 区域名称
	private Map<String, String> map = null;// 参数
	@ViewInject(click = "btnClick", id = R.id.all_title_back)
	TextView backButton = null;// 返回按钮
	private HttpRequest httpRequest = null;// 网络请求
	/**
	 * Parallel lists filled from the same parse: list holds the picker texts, and list1 holds the
	 * id entry at the same index. Both stay null until the city reply is parsed.
	 */
	private ArrayList<String> list, list1;// 区县数据源
	/**
	 * Used as the index into list and list1. It starts at 1 and changes when the picker stops.
	 */
	private int selectPosition = 1;// 默认选中位置
	private ScrollerNumberPicker mNumberPicker1;// 区县选择器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teaching_area_activity);
		findViews();
	}

	/**
	 * 区域选择监听
	 */
	ScrollerNumberPicker.OnSelectListener listener = new ScrollerNumberPicker.OnSelectListener() {
		@Override
		public void selecting(int id, String text) {

		}

		@Override
		public void endSelect(int id, String text) {
			// id is the picked index, later used to read list1.
			area = text;
			selectPosition = id;
		}

	};

	/**
	 * 初始化
	 */
	private void findViews() {
		map = new HashMap<String, String>();
		otherButton.setText(getString(R.string.add));
		titleView.setText(getString(R.string.teachingAddress));
		mNumberPicker1 = (ScrollerNumberPicker) findViewById(R.id.numberPicker1);
		mNumberPicker1.setOnSelectListener(listener);
		mListView.setOnItemClickListener(this);
		// The two requests run independently, so their replies may arrive in either order.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
	}

	/**
	 * Called by name through the click attributes of the ViewInject annotations.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.add_teaching_dialog_determine:
			if (mMessageItems == null) {
				mMessageItems = new ArrayList<MessageItem>();
			}
			areaLayout.setVisibility(View.GONE);
			MessageItem item = new MessageItem();
			item.msg = area;
			// This needs the city list to have arrived. With the default selectPosition 1, it
			// takes the second id entry.
			item.cityId = list1.get(selectPosition);
			mMessageItems.add(item);
			// A fresh adapter shows the new row before the update request goes out.
			mListView.setAdapter(new SlideAdapter());
			updateTeachingArea();
			break;
		case R.id.all_title_other:
			areaLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新教学区域
	 */
	private void updateTeachingArea() {
		// Builds a comma-joined list from the part of each cityId before the first "_". For
		// example, "12_x" and "7_y" give "12,7", and an empty list gives "".
		String cityId = "";
		for (int i = 0; i < mMessageItems.size(); i++) {
			String id = mMessageItems.get(i).cityId.split("_")[0];
			if (i == mMessageItems.size() - 1) {
				cityId += id;
			} else {
				cityId = cityId + id + ",";
			}
		}
		map.put("cityIds", cityId);
		handler.sendEmptyMessage(4);
	}

	/**
	 * Created while the activity is constructed, so the cases below run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (NetworkUtil.isNetworkConnected(TeachingAreaActivity.this)) {
					httpRequest = new HttpRequest("GET", "http://teacher-api.example/gtapi/app/get_city_all_list", "GET_CITY_ALL_DATA", null);
					httpRequest.setOnRequestListener(TeachingAreaActivity.this);
					httpRequest.runRequest(); // 发送请求
				}
				break;
			case 2:
				// Reached only after the background parse has set list and list1.
				mNumberPicker1.setData(list);
				mNumberPicker1.setDefault(selectPosition);
				// Sets area from the default index, so adding without scrolling the picker still
				// has a text.
				area = list.get(selectPosition);
				break;
			case 3:
				if (NetworkUtil.isNetworkConnected(TeachingAreaActivity.this)) {
					map.put("sessionKey", ((GoodTeacherApplication) getApplication()).sessionKey);
					map.put("userId", ((GoodTeacherApplication) getApplication()).userId);
					map.put("roleId", "3");
					httpRequest = new HttpRequest("GET", "http://teacher-api.example/gtapi/app/get_user_info", "GET_USER_INFO", map);
					httpRequest.setOnRequestListener(TeachingAreaActivity.this);
					httpRequest.runRequest(); // 发送请求
				}
				break;
			case 4:
				// The dialog is shown before the network check, so the offline branch must send
				// message 5 to close it.
				dialog = new LoadingDialog(TeachingAreaActivity.this, "更新中...");
				dialog.ladingShow(2);
				if (NetworkUtil.isNetworkConnected(TeachingAreaActivity.this)) {
					httpRequest = new HttpRequest("POST", "http://teacher-api.example/gtapi/app/update_profile", "UPDATE_USER_PROFILE", map);
					httpRequest.setOnRequestListener(TeachingAreaActivity.this);
					httpRequest.runRequest(); // 发送请求
				} else {
					handler.sendEmptyMessage(5);
					Shared.showToast(getString(R.string.networdError), TeachingAreaActivity.this);
				}
				break;
			case 5:
				if (dialog != null) {
					dialog.ladingDismess();
					dialog = null;
				}
				break;
			case 6:
				// Replaces the data source on the main thread, where the adapter reads it.
				mMessageItems = (List<MessageItem>) msg.obj;
				mListView.setAdapter(new SlideAdapter());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onSlide(View view, int status) {
		// Closes the row that was open before when a different row starts to slide.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void requestError(String errorMsg, String requestName) {
		System.out.println(errorMsg);
		// Closes any loading dialog after a failed request of any kind.
		handler.sendEmptyMessage(5);
		Shared.showToast(getString(R.string.reqAbnormal) + errorMsg, this);
	}

	@Override
	public void requestSuccess(final String res, final String requestName, final String url) {
		// Each reply closes the dialog first, before it is parsed.
		handler.sendEmptyMessage(5);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (requestName.equals("GET_CITY_ALL_DATA")) {
					// City replies of 50 characters or fewer are ignored, so the picker stays
					// empty.
					if (res.length() > 50) {
						Object[] mObject = JsonParse.getInstance().parseCityListData(res);
						if (mObject != null && mObject.length > 0) {
							list = (ArrayList<String>) mObject[0];
							list1 = (ArrayList<String>) mObject[1];
							handler.sendEmptyMessage(2);
						}
					}
				} else if (requestName.equals("GET_USER_INFO")) {
					Log.d("ddd", res);
					// 解析在后台，列表在主线程替换，列表显示时不会被换掉
					List<MessageItem> items = JsonParse.getInstance().parseTeacherTeachingArea(res);
					// An empty or unparsable area list keeps the rows already shown.
					if (items != null && items.size() > 0) {
						handler.obtainMessage(6, items).sendToTarget();
					}
				} else if (requestName.equals("UPDATE_USER_PROFILE")) {
					// The update reply is parsed and toasted on the UI thread, because Toasts need
					// it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsObject = new JSONObject(res);
								boolean result = jsObject.getBoolean("result");
								if (result) {
									Shared.showToast(getString(R.string.updateSuccess), TeachingAreaActivity.this);
								} else {
									Shared.showToast(getString(R.string.updateError), TeachingAreaActivity.this);
								}
							} catch (Exception e) {
								Shared.showToast(getString(R.string.updateError), TeachingAreaActivity.this);
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Reads mMessageItems on every call, so a replaced list shows up once the adapter is reset.
	 */
	private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are SlideViews that already carry a ViewHolder tag, so only new rows
			// are inflated and wrapped.
			SlideView slideView = (SlideView) convertView;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.teaching_area_item, null);
				slideView = new SlideView(TeachingAreaActivity.this);
				slideView.setContentView(itemView);
				ViewHolder holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(TeachingAreaActivity.this);
				slideView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) slideView.getTag();
			MessageItem item = mMessageItems.get(position);
			// Stores the row's SlideView on the item and collapses it, so a recycled row does not
			// reopen on its delete area.
			item.slideView = slideView;
			item.slideView.shrink();
			holder.msg.setText("上海市\t\t" + item.msg);
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time. The update and notifyDataSetChanged that
					// follow rebind every row, which refreshes the indexes.
					mMessageItems.remove(position);
					updateTeachingArea();
					notifyDataSetChanged();
				}
			});
			return slideView;
		}

	}

	private static class ViewHolder {
		public TextView msg, time, title;// 正文，时间
		public ImageView icon;
		public ViewGroup deleteHolder;

		/**
		 * Looks up the row text and the delete area inside the wrapped item layout.
		 */
		ViewHolder(View view) {
			msg = (TextView) view.findViewById(R.id.teaching_area_item_content);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

}
