/*
 * Lets the user keep a list of education entries, each a school name with a start and end year,
 * and sync that list to the server. On creation, two year pickers are filled and message 1 is
 * posted to the handler, which requests the user's info when online. requestSuccess parses that
 * reply on a background thread and passes the list back through message 3, which swaps it in and
 * rebuilds the adapter. Adding a row appends a placeholder locally. Renaming a row, or deleting
 * one not marked "local", calls updateData, which serialises named rows into the shared map and
 * posts message 4 to send them. Every request result posts message 5 to close the loading dialog.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.MessageItem;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class EducationalBackgroundActivity extends FinalActivity implements
		SlideView.OnSlideListener, OnHttpRequestListener {
	/**
	 * UI控键
	 */
	@ViewInject(id = R.id.all_title_Title)
	TextView titleView = null;
	@ViewInject(click = "btnClick", id = R.id.add_teaching_dialog_determine)
	TextView addTeaching = null;
	@ViewInject(click = "btnClick", id = R.id.all_title_back)
	TextView backButton = null;
	@ViewInject(click = "btnClick", id = R.id.all_title_other)
	TextView otherButton = null;
	@ViewInject(id = R.id.educational_background_activity_layout)
	LinearLayout mLayout = null;
	/**
	 * Looked up by hand in findViews rather than injected like the other views.
	 */
	private ScrollerNumberPicker mNumberPicker1 = null, mNumberPicker2 = null;
	@ViewInject(id = R.id.list)
	ListViewCompat mListView = null;
	LoadingDialog dialog = null;
	/**
	 * Backing list for the adapter: message 3 replaces it wholesale, while add, delete and rename
	 * change it in place.
	 */
	List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	/**
	 * Lets onSlide keep at most one row slid open.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * 请求参数
	 */
	private HttpRequest httpRequest = null;
	/**
	 * Shared by both requests: the GET puts sessionKey and userId into it, and the update POST
	 * reuses those entries alongside roleId and education.
	 */
	private Map<String, String> map = null;

	/**
	 * Hold the last year each picker settled on, copied into the next row that is added.
	 */
	private String startYear = null;
	private String endYear = null;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.educational_background_activity);
		findViews();
	}

	/**
	 * 查找控建
	 */
	private void findViews() {
		map = new HashMap<String, String>();
		otherButton.setText(getString(R.string.add));
		titleView.setText(getString(R.string.teacherBackground));
		mNumberPicker1 = (ScrollerNumberPicker) findViewById(R.id.numberPicker1);
		mNumberPicker2 = (ScrollerNumberPicker) findViewById(R.id.numberPicker2);
		// The list runs "1990" to "2020", so index 1 is "1991": both pickers and both year fields
		// start at 1991.
		ArrayList<String> data = getYear();
		mNumberPicker1.setData(data);
		mNumberPicker1.setDefault(1);
		mNumberPicker2.setData(data);
		mNumberPicker2.setDefault(1);
		// 初始化年份
		startYear = data.get(1);
		endYear = data.get(1);
		mNumberPicker1.setOnSelectListener(startYearListener);
		mNumberPicker2.setOnSelectListener(endYearListener);
		// Posted only after the map and pickers are ready, because message 1 writes into the map.
		handler.sendEmptyMessage(1);
	}

	/**
	 * UI点击事件
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
			mLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.add_teaching_dialog_determine:
			// Guard so an add still works if the list reference is ever unset.
			if (mMessageItems == null) {
				mMessageItems = new ArrayList<MessageItem>();
			}
			MessageItem messageItem = new MessageItem();
			// The placeholder name is skipped by updateData, and "local" stops a delete from
			// syncing, so a new row reaches the server only once it is renamed.
			messageItem.msg = "点击编辑校名";
			messageItem.from = "local";
			messageItem.startYear = startYear;
			messageItem.endYear = endYear;
			// For example, start "1995" and end "2000" give the title "1995年-2000年".
			messageItem.title = startYear + "年" + "-" + endYear + "年";
			mMessageItems.add(messageItem);
			// 重新设置listadapter
			mListView.setAdapter(new SlideAdapter());
			mLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 开始年份
	 */
	ScrollerNumberPicker.OnSelectListener startYearListener = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {

		}

		@Override
		public void endSelect(int id, String text) {
			startYear = text;
		}
	};
	/**
	 * 结束年份
	 */
	ScrollerNumberPicker.OnSelectListener endYearListener = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {

		}

		@Override
		public void endSelect(int id, String text) {
			endYear = text;
		}
	};
	/**
	 * 消息传递Handler
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With no network nothing is sent and no retry is scheduled.
			case 1:
				// 请求所有信息
				if (NetworkUtil
						.isNetworkConnected(EducationalBackgroundActivity.this)) {
					map.put("sessionKey",
							((GoodTeacherApplication) getApplication()).sessionKey);
					map.put("userId",
							((GoodTeacherApplication) getApplication()).userId);
					httpRequest = new HttpRequest("GET",
							"http://app-server.example/gtapi/app/get_user_info",
							"GET_USER_INFO", map);
					httpRequest
							.setOnRequestListener(EducationalBackgroundActivity.this);
					httpRequest.runRequest();
				}
				break;
			case 3:
				// The list parsed on the worker thread is swapped in here on the main thread, so
				// the adapter never reads it mid-change.
				mMessageItems = (List<MessageItem>) msg.obj;
				mListView.setAdapter(new SlideAdapter());
				break;
			case 4:
				// Shown before the network check; it is closed by message 5 when the request
				// reports back.
				dialog = new LoadingDialog(EducationalBackgroundActivity.this,
						"更新中...");
				dialog.ladingShow(2.0f);
				if (NetworkUtil
						.isNetworkConnected(EducationalBackgroundActivity.this)) {
					httpRequest = new HttpRequest("POST",
							"http://app-server.example/gtapi/app/update_profile",
							"UPDATE_USER_PROFILE", map);
					httpRequest
							.setOnRequestListener(EducationalBackgroundActivity.this);
					httpRequest.runRequest();
				}
				break;
			case 5:
				// Setting dialog to null makes a later message 5 a no-op.
				if (dialog != null) {
					dialog.ladingDismess();
					dialog = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads mMessageItems live; a new instance is set whenever rows are added or the list is
	 * replaced.
	 */
	private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater = getLayoutInflater();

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are SlideViews that carry their ViewHolder as the tag, so only a null
			// convertView inflates a new row.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(
						R.layout.educatioa_background_item, null);

				slideView = new SlideView(EducationalBackgroundActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(EducationalBackgroundActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			final MessageItem item = mMessageItems.get(position);

			item.slideView = slideView;
			// A recycled view may still be slid open from its previous row, so it is closed before
			// reuse.
			item.slideView.shrink();
			holder.title.setText(item.title);
			holder.msg.setText(item.msg);
			// 删除
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// from is read before removal because the captured item leaves the list on the
					// next line.
					String from = item.from;
					mMessageItems.remove(position);
					// Rows marked "local" were never named, so the server has nothing to drop.
					if (!from.equals("local")) {
						updateData();
					}
					notifyDataSetChanged();
				}
			});
			// 修改
			holder.msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							EducationalBackgroundActivity.this);
					builder.setTitle("请输入校名!");
					final EditText editText = new EditText(
							EducationalBackgroundActivity.this);
					builder.setView(editText);
					editText.setSingleLine(true);
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.setNeutralButton(getString(R.string.determine),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The row is looked up again by position when the dialog is
									// confirmed. Blank input leaves the row unchanged.
									MessageItem item = mMessageItems
											.get(position);
									if (!editText.getText().toString()
											.equals("")) {
										item.msg = editText.getText()
												.toString();
										// Marking the row "server" lets a later delete trigger a
										// sync.
										item.from = "server";
										updateData();
										notifyDataSetChanged();
									}
								}
							});
					builder.show();
				}
			});
			return slideView;
		}

	}

	/**
	 * Only title, msg and deleteHolder are bound by the constructor.
	 */
	private static class ViewHolder {
		public TextView title;
		public TextView msg;
		public ImageView icon;
		public TextView time;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			title = (TextView) view
					.findViewById(R.id.education_background_item_content);
			msg = (TextView) view
					.findViewById(R.id.education_background_item_name);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the item has been slid open
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

	}

	@Override
	public void requestError(String errorMsg, String requestName) {
		// Closes any loading dialog before showing the error toast.
		handler.sendEmptyMessage(5);
		Shared.showToast(getString(R.string.reqAbnormal) + errorMsg, this);
	}

	@Override
	public void requestSuccess(final String res, String requestName, String url) {
		handler.sendEmptyMessage(5);
		if (requestName.equals("GET_USER_INFO")) {
			new Thread(new Runnable() {
				public void run() {
					// 解析在后台，列表在主线程替换
					List<MessageItem> items = JsonParse.getInstance()
							.parseTeacherTeachingBack(res);
					if (items != null && items.size() > 0) {
						handler.obtainMessage(3, items).sendToTarget();
					}
				}
			}).start();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(res);
				// A missing or non-boolean "result" throws, which the catch reports as an update
				// failure.
				boolean result = jsonObject.getBoolean("result");
				if (result) {
					// Broadcasts QUERY_USER_INFO after a successful update.
					sendBroadcast(new Intent(BroadcastActionConfig.QUERY_USER_INFO));
					Shared.showToast(getString(R.string.updateSuccess), this);
				} else {
					Shared.showToast(getString(R.string.updateError), this);
				}
			} catch (Exception e) {
				Shared.showToast(getString(R.string.updateError), this);
			}
		}
	}

	private ArrayList<String> getYear() {
		// Builds the strings for 1990 through 2020 inclusive, 31 entries in order.
		ArrayList<String> mYear = new ArrayList<String>();
		for (int i = 1990; i <= 2020; i++) {
			mYear.add(String.valueOf(i));
		}
		return mYear;
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		try {
			// Adds roleId "3" to the shared map before the update is sent.
			map.put("roleId", "3");
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = null;
			for (int i = 0; i < mMessageItems.size(); i++) {
				jsonObject = new JSONObject();
				String msg = mMessageItems.get(i).msg;
				// Rows still holding the placeholder are left out. For example, one row renamed
				// "X" for 1995–2000 plus one unnamed row yields
				// [{"end":"2000","desc":"X","start":"1995"}].
				if (!msg.equals("点击编辑校名")) {
					jsonObject.put("end", mMessageItems.get(i).endYear);
					jsonObject.put("desc", msg);
					jsonObject.put("start", mMessageItems.get(i).startYear);
					jsonArray.put(jsonObject);
				}
			}
			String edcation = jsonArray.toString().trim();
			map.put("education", edcation);
			// The POST runs on the handler thread through message 4. If building the JSON throws,
			// the catch skips this step and nothing is sent.
			handler.sendEmptyMessage(4);
		} catch (Exception e) {
		}
	}

}
