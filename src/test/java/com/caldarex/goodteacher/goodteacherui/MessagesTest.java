package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.newProcess;
import static com.caldarex.goodteacher.TestSupport.build;
import static com.caldarex.goodteacher.TestSupport.follow;
import static com.caldarex.goodteacher.TestSupport.logIn;
import static com.caldarex.goodteacher.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.xmpp.connection.AsmackConniciton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.ChatServer;

/** The background chat service, Home's unread badge, the message list and the chat, with a second chat account as partner. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static final String PASSWORD = "secret6";
	private static int seq;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<GoodTeacherService> service;
	private final List<XMPPConnection> partners = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		ChatServer.start();
		newProcess();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		AsmackConniciton.getInstance().desotryXmpp();
		for (XMPPConnection partner : partners) {
			partner.disconnect();
		}
	}

	private static String phone() {
		return "136" + String.format("%08d", (System.currentTimeMillis() / 10 + 7 * seq++) % 100000000);
	}

	/** A second account, logged in to the chat server with its own smack client. */
	private XMPPConnection partner(String phone, String name) throws Exception {
		BackendServer.createAccount(phone, PASSWORD, name, "2");
		ConnectionConfiguration config = new ConnectionConfiguration(ChatServer.HOST, ChatServer.PORT, ChatServer.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(phone, PASSWORD, "test");
		partners.add(connection);
		return connection;
	}

	private static void send(XMPPConnection from, String name, String toPhone, String body) {
		Message message = new Message(toPhone + "@" + ChatServer.DOMAIN, Message.Type.chat);
		message.setBody(body);
		message.setProperty("SendFriendName", name);
		message.setProperty("Head", "");
		from.sendPacket(message);
	}

	/** Starts the service as it was asked to start; its first tick connects at once. */
	private void startService(Intent started) {
		assertEquals(GoodTeacherService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(GoodTeacherService.class, started).create().startCommand(0, 0);
	}

	private static XMPPConnection connection() {
		return AsmackConniciton.getInstance().getConnection();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void serviceLogsInStoresArrivingMessageNotifiesAndBroadcasts() throws Exception {
		String teacher = phone(), student = phone();
		logIn(teacher, PASSWORD, "王老师");
		// sent while the teacher is offline: the server keeps it until the teacher comes online
		send(partner(student, "李同学"), "李同学", teacher, "明天几点上课？");
		service = Robolectric.buildService(GoodTeacherService.class).create().startCommand(0, 0);

		DBManage db = new DBManage(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getNotification(1) != null && shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA.equals(i.getAction())));
		assertEquals(teacher, connection().getUser().split("@")[0]);
		List<Map<String, String>> history = db.queryHistory(student, teacher);
		assertEquals(1, history.size());
		assertEquals("明天几点上课？", history.get(0).get("Body"));
		assertEquals("李同学", history.get(0).get("SendFriendName"));
		assertEquals("1", db.queryAllUnreadMessage(teacher));
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("李同学", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("明天几点上课？", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageListActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmStartsTheServiceWhenItIsNotRunning() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(app).clearStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(15000, alarm.interval);
		alarms.fireAlarm(alarm);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(GoodTeacherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logOutDisconnectsTheChat() throws Exception {
		String teacher = phone();
		Activity home = build(logIn(teacher, PASSWORD, "王老师"));
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> connection() != null && connection().isAuthenticated());
		XMPPConnection loggedIn = connection();

		home.findViewById(R.id.all_title_other).performClick();
		Activity settings = follow();
		ListView rows = (ListView) settings.findViewById(R.id.setings_activity_listview);
		rows.performItemClick(null, 6, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> connection() == null && !loggedIn.isConnected());
	}

	@Test
	public void homeBadgeCountsUnreadMessages() throws Exception {
		String teacher = phone(), student = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		Activity home = build(homeIntent);
		TextView badge = (TextView) home.findViewById(R.id.all_title1_message);
		assertEquals(View.GONE, badge.getVisibility());

		XMPPConnection partner = partner(student, "李同学");
		send(partner, "李同学", teacher, "老师好");
		send(partner, "李同学", teacher, "作业写完了");
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void messageListShowsConversationsDeletesOneAndClearsAll() throws Exception {
		String teacher = phone(), student = phone(), parent = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		XMPPConnection studentChat = partner(student, "李同学");
		send(studentChat, "李同学", teacher, "老师好");
		send(partner(parent, "张家长"), "张家长", teacher, "孩子今天请假");
		DBManage db = new DBManage(app);
		Activity home = build(homeIntent);
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> db.queryUnreadMessage(teacher).size() == 2);

		home.findViewById(R.id.all_title_back).performClick();
		MessageListActivity messages = (MessageListActivity) follow();
		ListView list = (ListView) messages.findViewById(R.id.message_activity_listview);
		assertEquals(2, list.getAdapter().getCount());

		// a new message moves its conversation to the top and raises its count
		send(studentChat, "李同学", teacher, "作业写完了");
		waitFor(() -> "李同学".equals(text(row(list, 0), R.id.unread_message_item_name))
				&& "2".equals(text(row(list, 0), R.id.unread_message_item_message_count)));
		assertEquals("作业写完了", text(row(list, 0), R.id.unread_message_item_body));
		assertEquals("张家长", text(row(list, 1), R.id.unread_message_item_name));
		assertEquals("孩子今天请假", text(row(list, 1), R.id.unread_message_item_body));
		assertEquals("1", text(row(list, 1), R.id.unread_message_item_message_count));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, db.queryHistory(parent, teacher).size());
		assertEquals(2, db.queryHistory(student, teacher).size());

		messages.findViewById(R.id.all_title_other).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_clear_history).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.queryUnreadMessage(teacher).size());
	}

	@Test
	public void chatShowsHistorySendsAndReceives() throws Exception {
		String teacher = phone(), student = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		XMPPConnection studentChat = partner(student, "李同学");
		PacketCollector received = studentChat.createPacketCollector(new PacketTypeFilter(Message.class));
		send(studentChat, "李同学", teacher, "在吗？");
		DBManage db = new DBManage(app);
		Activity home = build(homeIntent);
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> "1".equals(db.queryAllUnreadMessage(teacher)));

		home.findViewById(R.id.all_title_back).performClick();
		MessageListActivity messages = (MessageListActivity) follow();
		ListView conversations = (ListView) messages.findViewById(R.id.message_activity_listview);
		conversations.performItemClick(null, 0, 0);
		ActivityController<ChatActivtiy> chatScreen = Robolectric.buildActivity(ChatActivtiy.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ChatActivtiy chat = chatScreen.get();
		assertEquals("李同学", ((TextView) chat.findViewById(R.id.all_title_Title)).getText().toString());
		ListView history = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("在吗？", text(row(history, 0), R.id.tv_chatcontent));
		assertEquals("0", db.queryAllUnreadMessage(teacher));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在的，请说");
		chat.findViewById(R.id.btn_send).performClick();
		Message sent = (Message) received.nextResult(5000);
		assertNotNull(sent);
		assertEquals("在的，请说", sent.getBody());
		assertEquals(teacher, sent.getFrom().split("@")[0]);
		assertEquals("王老师", sent.getProperty("SendFriendName"));
		waitFor(() -> history.getAdapter().getCount() == 2);
		assertEquals("在的，请说", text(row(history, 1), R.id.tv_chatcontent));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		send(studentChat, "李同学", teacher, "明天的课改到下午");
		waitFor(() -> history.getAdapter().getCount() == 3);
		assertEquals("明天的课改到下午", text(row(history, 2), R.id.tv_chatcontent));
		assertEquals(1, history.getAdapter().getItemViewType(1));
		assertEquals(0, history.getAdapter().getItemViewType(2));

		assertEquals("0", db.queryAllUnreadMessage(teacher));

		// back in the list, the conversation shows nothing unread
		chat.findViewById(R.id.all_title_back).performClick();
		chatScreen.pause().stop().destroy();
		waitFor(() -> row(conversations, 0).findViewById(R.id.unread_message_item_message_count).getVisibility() == View.GONE);
		assertEquals("明天的课改到下午", text(row(conversations, 0), R.id.unread_message_item_body));
	}

	@Test
	public void offlineRowAndUnconnectedSendShowErrors() throws Exception {
		String teacher = phone(), student = phone();
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		send(partner(student, "李同学"), "李同学", teacher, "在吗？");
		DBManage db = new DBManage(app);
		Activity home = build(homeIntent);
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> "1".equals(db.queryAllUnreadMessage(teacher)));
		home.findViewById(R.id.all_title_back).performClick();
		MessageListActivity messages = (MessageListActivity) follow();
		ListView conversations = (ListView) messages.findViewById(R.id.message_activity_listview);

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		conversations.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.networdError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the chat opens, but the chat connection has gone: nothing is sent or stored
		shadowOf(network).setActiveNetworkInfo(online);
		conversations.performItemClick(null, 0, 0);
		Activity chat = build(shadowOf(app).getNextStartedActivity());
		service.destroy();
		service = null;
		AsmackConniciton.getInstance().desotryXmpp();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在的");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(app.getString(R.string.sendError), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.queryHistory(student, teacher).size());
		assertEquals("在的", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}
}
