/*
 * Loads one page of the user's tasks when the screen opens and shows them through
 * MyTaskListAdapter. The handler builds the request and GetAsyncReq sends it. The reply comes back
 * to the same handler as message 101, and the parsed tasks are appended to the list the adapter
 * shares.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.caldarex.goodteacher.adapter.MyTaskListAdapter;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.entity.TaskPersonal;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.GetAsyncReq;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的任务列表
 */
public class TaskPersonalActivity extends BaseActivity {

	private ListView mListView = null;
	private List<TaskPersonal> mList = null;
	private MyTaskListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.task_personal_activity);
		findViews();
	}

	public void findViews() {
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.taskTitle));
		mListView = (ListView) findViewById(R.id.task_personal_activity_mlistview);
		mList = new ArrayList<TaskPersonal>();
		// The adapter is given this same list, so appending to mList and notifying is enough to
		// show new rows.
		adapter = new MyTaskListAdapter(this, mList);
		mListView.setAdapter(adapter);
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取任务列表
				if (NetworkUtil.isNetworkConnected(TaskPersonalActivity.this)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("format", "json");
					map.put("userId", ((GoodTeacherApplication) getApplication()).userId);
					map.put("sessionKey", ((GoodTeacherApplication) getApplication()).sessionKey);
					// Asks for page 1 with count 20, and nothing here requests any further page.
					map.put("count", 20 + "");
					map.put("page", 1 + "");
					new GetAsyncReq(handler, map, "http://api.example/gtapi/app/get_task_list", "get_task_list", "GET").execute("");
				} else {
					Shared.showToast(getResources().getString(R.string.networdError), TaskPersonalActivity.this);
				}
				break;
			case 101:
				String result = msg.getData().getString("req_result");
				// Both a null reply and a null parse result end in the request-error toast.
				List<TaskPersonal> tasks = result == null ? null : JsonParse.getInstance().parseTaskPersonal(result);
				if (tasks != null) {
					// Appends rather than replaces; the load runs once from findViews, so the list
					// starts empty.
					mList.addAll(tasks);
					adapter.notifyDataSetChanged();
				} else {
					Shared.showToast(getResources().getString(R.string.reqAbnormal), TaskPersonalActivity.this);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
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
}
