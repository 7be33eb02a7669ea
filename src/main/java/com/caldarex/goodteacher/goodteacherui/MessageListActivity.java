/*
 * Lists unread conversations for the logged-in phone from DBManage, and lets the user open a chat,
 * delete one conversation or clear all history. findViews registers a receiver for
 * XMPP_MESSAGE_LIST_UPDATA, binds the adapter to an empty shared list (message 1) and then loads
 * it (message 2). Each reload refills that same list object and notifies the adapter (message 3).
 * Deletions change the database and the list, then broadcast the update action; this screen's own
 * receiver also catches it and reloads from the database.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldarex.goodteacher.adapter.UnreadMessageAdapter;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullDownListView mListView=null;
	private DBManage dbManage=null;
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned.
	 */
	private List<Map<String, String>> list=null;
	private UnreadMessageAdapter adapter=null;
	private PopupWindow popupWindow=null;
	private LinearLayout rl_layout=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.message_activity);
		findViews();
	}
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://加载数据
				// The list is still empty here; rows arrive with message 2.
				adapter =new UnreadMessageAdapter(list, MessageListActivity.this);
				mListView.setAdapter(adapter);
				break;
			case 2://从数据库重新加载
				// Rows are filtered by the phone number stored in the application object at login.
				List<Map<String, String>> mList=dbManage.queryUnreadMessage(((GoodTeacherApplication)getApplication()).loginUserPhone);
				// Cleared and refilled instead of replaced, since the adapter holds this same list
				// object.
				list.clear();
				for (int i = 0; i < mList.size(); i++) {
					list.add(mList.get(i));
				}
				handler.sendEmptyMessage(3);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:	//返回
			finish();
			break;	
		case R.id.all_title_other:	//更多
			View view=getLayoutInflater().inflate(R.layout.chat_more, null);
	        // A new popup is built on each tap of the more button; passing true makes it
	        // focusable.
	        popupWindow =new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);  
	        // Together with setOutsideTouchable, the background lets a touch outside the popup
	        // close it.
	        popupWindow.setBackgroundDrawable(new ColorDrawable());
	        popupWindow.setAnimationStyle(R.style.MoreAnimation);
	        popupWindow.setOutsideTouchable(true);  
	        
	        LinearLayout cancelLayout=(LinearLayout) view.findViewById(R.id.chat_more_cancel);
	        RelativeLayout clearHistoryLayout=(RelativeLayout) view.findViewById(R.id.chat_more_clear_history);
	        
	        cancelLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
	        clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes rows in XmppMessageHistory for the logged-in phone, then empties the
					// visible list to match.
					dbManage.delAllHistory("XmppMessageHistory", ((GoodTeacherApplication)getApplication()).loginUserPhone);
					list.clear();
					adapter.notifyDataSetChanged();
					popupWindow.dismiss();
					sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
				}
			});
	        
	        int[] moreLocation=new int[2];
	        otherButton.getLocationOnScreen(moreLocation);
	        if(moreLocation.length>0)
	        {
	        	popupWindow.setFocusable(true); 
		        // Drops below rl_layout, shifted right by the more button's screen x; for a button
		        // at x=600 the popup starts 600 pixels from rl_layout's left edge.
		        popupWindow.showAsDropDown(rl_layout, moreLocation[0], 0); 
	        }
	        
			break;
		}
	}

	BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA)) {
				handler.sendEmptyMessage(2);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return false;
		}
	}

	public void findViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA);
		super.registerReceiver(receiver, filter);
		list=new ArrayList<Map<String, String>>();
		dbManage=new DBManage(this);
		
		
		getTopTitle();
		setGoodTeacherTitle(getString(R.string.allMessage));
		backButton.setVisibility(View.VISIBLE);
		otherButton.setText("");
		rl_layout=(LinearLayout) findViewById(R.id.rl_layout);
		otherButton.setBackgroundResource(R.drawable.user_more);
		mListView=(PullDownListView) findViewById(R.id.message_activity_listview);
		// Message 1 is queued before 2 so the adapter exists when case 3 calls
		// notifyDataSetChanged.
		handler.sendEmptyMessage(1);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(NetworkUtil.isNetworkConnected(getApplicationContext()))
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Values come from the database row: SendFriendName, Phone (passed as the teacher's
			// user id) and Head; the course name is left empty.
			mBundle.putString("teacherName", list.get(position).get("SendFriendName"));
			mBundle.putString("teacherUserId", list.get(position).get("Phone"));
			mBundle.putString("teacherCourseName", "");
			mBundle.putString("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
			mBundle.putString("teacherIcon", list.get(position).get("Head"));
			intent.putExtras(mBundle);
			intent.setClass(this, ChatActivtiy.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}else{
			Shared.showToast(getResources().getString(R.string.networdError), this);
		}
	
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Index 0 deletes; index 1 matches no case, so the dialog just closes.
		final String [] moreInfo=new String[]{"删除","取消"};
		AlertDialog.Builder mDialog=new AlertDialog.Builder(this);
		mDialog.setTitle("请选择!");
		mDialog.setItems(moreInfo, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Deletes by the peer's Phone and the logged-in phone before removing the row,
					// using the position captured at long-press time.
					dbManage.delAll(list.get(position).get("Phone"), ((GoodTeacherApplication)getApplication()).loginUserPhone);
					list.remove(position);
					adapter.notifyDataSetChanged();
					sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
					break;
				}
			}
		});
		mDialog.show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}
}
