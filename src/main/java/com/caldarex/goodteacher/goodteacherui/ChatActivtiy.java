/*
 * Shows the text chat with one contact and sends new messages over XMPP. The local database is the
 * only source for the list. Each reload clears the in-memory list, copies the stored history back
 * in and marks it read. A reload runs at start, after a send, and whenever the message-list
 * broadcast arrives. A sent message goes out on the shared connection and is then written to the
 * database before the reload, so it appears from the stored copy.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.entity.TeacherPersonageDetail;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.xmpp.connection.AsmackConniciton;
import com.caldarex.goodteacher.xmpp.listener.OfflineMessageListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 聊天页面（文字消息）：与一个聊天对象的记录，发送消息，收到的新消息即时显示
 * extras 由 MessageListActivity 放入：teacherName 对方姓名，teacherUserId 对方手机号，teacherIcon 对方头像
 */
public class ChatActivtiy extends BaseActivity {

	private ListView mListView = null;
	private EditText mEditText = null;
	private Button sendButton = null;
	private DBManage dbManage = null;
	private List<Map<String, String>> list = null;
	private ChatAdapter adapter = null;
	/**
	 * Read once from the intent extras in findViews. teacherUserId is both the database key for
	 * the history and the user part of the recipient JID.
	 */
	private String teacherName, teacherUserId, teacherIcon;
	private String loginUserPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.chat);
		findViews();
	}

	public void findViews() {
		Bundle bundle = getIntent().getExtras();
		teacherName = bundle.getString("teacherName");
		teacherUserId = bundle.getString("teacherUserId");
		teacherIcon = bundle.getString("teacherIcon");
		loginUserPhone = ((GoodTeacherApplication) getApplication()).loginUserPhone;
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(teacherName);
		mListView = (ListView) findViewById(R.id.listview);
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		dbManage = new DBManage(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new ChatAdapter();
		mListView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA);
		// Registered here and unregistered in onDestroy. Any XMPP_MESSAGE_LIST_UPDATA broadcast
		// while the screen is open triggers a full reload.
		super.registerReceiver(receiver, filter);
		// The first load of the history goes through the handler like every later reload.
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 从数据库加载聊天记录，并标为已读
				list.clear();
				// The whole history is reloaded each time rather than appended to, so rows cannot
				// pile up twice between reloads.
				list.addAll(dbManage.queryHistory(teacherUserId, loginUserPhone));
				dbManage.updateRead(teacherUserId, loginUserPhone);
				adapter.notifyDataSetChanged();
				// Scrolls to the newest entry: with 5 rows this selects position 4.
				mListView.setSelection(list.size() - 1);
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
		case R.id.btn_send:
			sendMessage();
			break;
		}
	}

	/**
	 * 发送文字消息：对方 JID 为 手机号@聊天服务器，消息属性带上自己的姓名和头像
	 */
	private void sendMessage() {
		String content = mEditText.getText().toString().trim();
		if (isTextEmpty(content)) {
			return;
		}
		XMPPConnection connection = AsmackConniciton.getInstance().getConnection();
		// Without an authenticated connection the message is neither sent nor stored, so nothing
		// is added to the history.
		if (connection == null || !connection.isAuthenticated()) {
			Shared.showToast(getString(R.string.sendError), this);
			return;
		}
		// The recipient JID is the contact's phone value, an @ sign and the chat server name, so
		// teacherUserId must be the bare number with no domain.
		Message message = new Message(teacherUserId + "@" + AsmackConniciton.SERVICE_NAME, Message.Type.chat);
		message.setBody(content);
		// The sender's own profile is parsed from stored info on every send. If parsing gives
		// null, the message still goes out, just without the name and head properties.
		TeacherPersonageDetail mine = JsonParse.getInstance().parseTeacherPersonageDetails(LoginUser.queryPersonalInfo(this));
		if (mine != null) {
			message.setProperty(OfflineMessageListener.PROPERTY_NAME, mine.getName());
			message.setProperty(OfflineMessageListener.PROPERTY_HEAD, mine.getPhoto());
		}
		connection.sendPacket(message);
		// The time is kept to the minute with no seconds, in the same string form the adapter
		// shows above the message text.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Stored only after sendPacket returns; the reload below then picks it up from the
		// database.
		dbManage.insertMessage(teacherUserId, loginUserPhone, teacherName, teacherIcon, content, time, true);
		mEditText.setText("");
		handler.sendEmptyMessage(1);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA)) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the broadcast below, so this screen does not react to its own
		// notice.
		unregisterReceiver(receiver);
		// 已读状态变了，刷新消息列表和主页未读数
		sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
		super.onDestroy();
	}

	/**
	 * 聊天记录：自己发出的在右，对方的在左
	 */
	class ChatAdapter extends BaseAdapter {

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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows whose IsSend value is the string "1" are own messages (type 1, right layout).
			// Any other value, including null, gives type 0 and the left layout.
			return "1".equals(list.get(position).get("IsSend")) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled view is given. Because two view types are
				// declared, a recycled view always matches this row's type, so each message stays
				// on its side.
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 1
						? R.layout.chatting_item_msg_text_right : R.layout.chatting_item_msg_text_left, null);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(list.get(position).get("Time"));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(list.get(position).get("Body"));
			return convertView;
		}
	}
}
