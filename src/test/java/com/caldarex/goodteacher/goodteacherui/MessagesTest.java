/*
 * Tests the chat path against ChatServer, started in setUp. Partner accounts log in with their own
 * smack XMPPConnection and send chat Messages that carry a SendFriendName property. The app's
 * GoodTeacherService connects through the shared AsmackConniciton connection and stores arriving
 * messages in DBManage, and the unread badge, the message list and the chat screen read from
 * there. tearDown destroys the service, tears down the shared connection and disconnects every
 * partner, so each test begins with no live connection.
 */
package com.caldarex.goodteacher.goodteacherui;

import static com.caldarex.goodteacher.TestSupport.*;
import static com.caldarex.goodteacher.goodteacherui.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.xmpp.connection.AsmackConniciton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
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

import backend.BackendServer;
import backend.ChatServer;

/** The background chat service, Home's unread badge, the message list and the chat, with a second chat account as partner. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Password for the teacher and for every partner account.
	 */
	private static final String PASSWORD = "secret6";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Held so tearDown can destroy the service. It stays null when no service was built, and is
	 * set back to null once a test has destroyed it itself.
	 */
	private ServiceController<GoodTeacherService> service;
	/**
	 * Partner connections keyed by phone, so calling partner() again for the same phone reuses the
	 * login instead of creating the account twice.
	 */
	private final Map<String, XMPPConnection> partners = new HashMap<String, XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		ChatServer.start();
		// The chat server shares this JVM with Robolectric; on a busy machine it can answer a login
		// later than smack's 5 s default (seen once in a full run), for the test's clients and the app's.
		SmackConfiguration.setPacketReplyTimeout(20000);
		newProcess();
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Destroying the service first keeps it from acting on the shared connection while
			// that connection is being torn down.
			service.destroy();
		}
		// Clears the shared connection, so the next test's connection() starts without it.
		AsmackConniciton.getInstance().desotryXmpp();
		for (XMPPConnection partner : partners.values()) {
			partner.disconnect();
		}
	}

	/** A second account, logged in to the chat server with its own smack client (once a phone). */
	private XMPPConnection partner(String phone, String name) throws Exception {
		if (partners.containsKey(phone)) {
			return partners.get(phone);
		}
		// The backend account must exist before the chat login can succeed.
		BackendServer.createAccount(phone, PASSWORD, name, "2");
		ConnectionConfiguration config = new ConnectionConfiguration(ChatServer.HOST, ChatServer.PORT, ChatServer.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(phone, PASSWORD, "test");
		partners.put(phone, connection);
		return connection;
	}

	private static void send(XMPPConnection from, String name, String toPhone, String body) {
		// Addressed to the teacher's phone at the chat domain. SendFriendName is the sender name
		// the app stores and shows, as the history and notification checks confirm.
		Message message = new Message(toPhone + "@" + ChatServer.DOMAIN, Message.Type.chat);
		message.setBody(body);
		message.setProperty("SendFriendName", name);
		message.setProperty("Head", "");
		from.sendPacket(message);
	}

	private static XMPPConnection connection() {
		// Can be null before the service has connected and after log-out.
		return AsmackConniciton.getInstance().getConnection();
	}

	/**
	 * Logs the teacher in after each partner (phone, name, body, ...) has written to them; Home starts
	 * the chat service, which stores the messages. Answers Home once all are stored.
	 */
	private Activity homeWithMessages(String teacher, String... phoneNameBody) throws Exception {
		Intent homeIntent = logIn(teacher, PASSWORD, "王老师");
		// Each message takes three arguments (phone, name, body). All messages are sent before
		// Home is built, so they wait on the server for the teacher.
		for (int i = 0; i < phoneNameBody.length; i += 3) {
			send(partner(phoneNameBody[i], phoneNameBody[i + 1]), phoneNameBody[i + 1], teacher, phoneNameBody[i + 2]);
		}
		Activity home = build(homeIntent);
		// the service as Home asked to start it; its first tick connects at once
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GoodTeacherService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the test builds it from that intent and
		// drives onStartCommand itself.
		service = Robolectric.buildService(GoodTeacherService.class, started).create().startCommand(0, 0);
		// Expected unread count is the argument count divided by 3; for example, six arguments
		// give "2".
		String unread = String.valueOf(phoneNameBody.length / 3);
		waitFor(() -> unread.equals(new DBManage(app).queryAllUnreadMessage(teacher)));
		return home;
	}

	@Test
	public void serviceLogsInStoresArrivingMessageNotifiesAndBroadcasts() throws Exception {
		String teacher = phone(), student = phone();
		logIn(teacher, PASSWORD, "王老师");
		// sent while the teacher is offline: the server keeps it until the teacher comes online
		send(partner(student, "李同学"), "李同学", teacher, "明天几点上课？");
		// The service is built directly here, without Home.
		service = Robolectric.buildService(GoodTeacherService.class).create().startCommand(0, 0);

		DBManage db = new DBManage(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait ends only when both the notification with id 1 and the list-update broadcast
		// are present.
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
	public void serviceStartedTwiceLeavesNoTimerRunningOnceDestroyed() {
		// Threads are recorded first, so that only Timer- threads created by this service count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The service is started twice and then destroyed; no timer thread started by either start
		// may outlive the destroy.
		Robolectric.buildService(GoodTeacherService.class).create().startCommand(0, 0).startCommand(0, 0).destroy();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
	}

	@Test
	public void alarmStartsTheServiceWhenItIsNotRunning() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Services started during the welcome screen's setup are cleared, so the check sees only
		// the start the alarm causes.
		shadowOf(app).clearStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 15000 ms.
		assertEquals(15000, alarm.interval);
		alarms.fireAlarm(alarm);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(GoodTeacherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logOutDisconnectsTheChat() throws Exception {
		Activity home = homeWithMessages(phone());
		waitFor(() -> connection() != null && connection().isAuthenticated());
		XMPPConnection loggedIn = connection();
		logOut(home);
		// Log-out must clear the shared connection and also disconnect the connection that had
		// been logged in.
		waitFor(() -> connection() == null && !loggedIn.isConnected());
	}

	@Test
	public void homeBadgeCountsUnreadMessages() throws Exception {
		String student = phone();
		// Two messages from the same student give a badge of 2.
		Activity home = homeWithMessages(phone(), student, "李同学", "老师好", student, "李同学", "作业写完了");
		waitFor(() -> "2".equals(text(home, R.id.all_title1_message)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.all_title1_message).getVisibility());
	}

	@Test
	public void messageListShowsConversationsDeletesOneAndClearsAll() throws Exception {
		String teacher = phone(), student = phone(), parent = phone();
		Activity home = homeWithMessages(teacher, student, "李同学", "老师好", parent, "张家长", "孩子今天请假");
		XMPPConnection studentChat = partner(student, "李同学");
		DBManage db = new DBManage(app);

		// On Home, the title's back button opens the message list.
		MessageListActivity messages = (MessageListActivity) open(home, R.id.all_title_back);
		ListView list = (ListView) messages.findViewById(R.id.message_activity_listview);
		assertEquals(2, list.getAdapter().getCount());

		// a new message moves its conversation to the top and raises its count
		send(studentChat, "李同学", teacher, "作业写完了");
		waitFor(() -> "李同学".equals(text(item(list, 0), R.id.unread_message_item_name))
				&& "2".equals(text(item(list, 0), R.id.unread_message_item_message_count)));
		assertEquals("作业写完了", text(item(list, 0), R.id.unread_message_item_body));
		assertEquals("张家长", text(item(list, 1), R.id.unread_message_item_name));
		assertEquals("孩子今天请假", text(item(list, 1), R.id.unread_message_item_body));
		assertEquals("1", text(item(list, 1), R.id.unread_message_item_message_count));
		// The badge follows the new message, rising to 3.
		waitFor(() -> "3".equals(text(home, R.id.all_title1_message)));

		// Long-pressing row 1, the parent's conversation, and choosing dialog item 0 deletes only
		// that partner's history.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, db.queryHistory(parent, teacher).size());
		assertEquals(2, db.queryHistory(student, teacher).size());
		// With the parent's one message gone, the badge falls back to 2.
		waitFor(() -> "2".equals(text(home, R.id.all_title1_message)));

		messages.findViewById(R.id.all_title_other).performClick();
		// The popup's clear button empties the list and the unread store, and the badge then
		// hides.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_clear_history).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.queryUnreadMessage(teacher).size());
		waitFor(() -> home.findViewById(R.id.all_title1_message).getVisibility() == View.GONE);
	}

	@Test
	public void chatShowsHistorySendsAndReceives() throws Exception {
		String teacher = phone(), student = phone();
		Activity home = homeWithMessages(teacher, student, "李同学", "在吗？");
		XMPPConnection studentChat = partner(student, "李同学");
		// The collector is created before anything is sent, so the teacher's reply cannot be
		// missed.
		PacketCollector received = studentChat.createPacketCollector(new PacketTypeFilter(Message.class));
		DBManage db = new DBManage(app);

		MessageListActivity messages = (MessageListActivity) open(home, R.id.all_title_back);
		ListView conversations = (ListView) messages.findViewById(R.id.message_activity_listview);
		conversations.performItemClick(null, 0, 0);
		// A controller is kept so the test can later pause, stop and destroy the chat screen by
		// hand.
		ActivityController<ChatActivtiy> chatScreen = Robolectric.buildActivity(ChatActivtiy.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ChatActivtiy chat = chatScreen.get();
		assertEquals("李同学", text(chat, R.id.all_title_Title));
		ListView history = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("在吗？", text(item(history, 0), R.id.tv_chatcontent));
		// Opening the chat marks its history as read.
		assertEquals("0", db.queryAllUnreadMessage(teacher));

		type(chat, R.id.et_sendmessage, "在的，请说");
		chat.findViewById(R.id.btn_send).performClick();
		// Waits up to 5000 ms for the reply to reach the student's client.
		Message sent = (Message) received.nextResult(5000);
		assertNotNull(sent);
		assertEquals("在的，请说", sent.getBody());
		assertEquals(teacher, sent.getFrom().split("@")[0]);
		assertEquals("王老师", sent.getProperty("SendFriendName"));
		waitFor(() -> history.getAdapter().getCount() == 2);
		assertEquals("在的，请说", text(item(history, 1), R.id.tv_chatcontent));
		// The input box is cleared only after a successful send.
		assertEquals("", text(chat, R.id.et_sendmessage));

		send(studentChat, "李同学", teacher, "明天的课改到下午");
		waitFor(() -> history.getAdapter().getCount() == 3);
		assertEquals("明天的课改到下午", text(item(history, 2), R.id.tv_chatcontent));

		// A message arriving while its chat is open is not counted as unread.
		assertEquals("0", db.queryAllUnreadMessage(teacher));

		// back in the list, the conversation shows nothing unread, and Home no unread badge
		chat.findViewById(R.id.all_title_back).performClick();
		// The back click only finishes the activity, so its lifecycle is driven to destroy to let
		// the list refresh.
		chatScreen.pause().stop().destroy();
		waitFor(() -> item(conversations, 0).findViewById(R.id.unread_message_item_message_count).getVisibility() == View.GONE);
		assertEquals("明天的课改到下午", text(item(conversations, 0), R.id.unread_message_item_body));
		assertEquals(View.GONE, home.findViewById(R.id.all_title1_message).getVisibility());
	}

	@Test
	public void offlineRowAndUnconnectedSendShowErrors() throws Exception {
		String teacher = phone(), student = phone();
		Activity home = homeWithMessages(teacher, student, "李同学", "在吗？");
		DBManage db = new DBManage(app);
		MessageListActivity messages = (MessageListActivity) open(home, R.id.all_title_back);
		ListView conversations = (ListView) messages.findViewById(R.id.message_activity_listview);

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network means offline: the row click shows an error and opens nothing.
		shadowOf(network).setActiveNetworkInfo(null);
		conversations.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.networdError), toast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the chat opens, but the chat connection has gone: nothing is sent or stored
		shadowOf(network).setActiveNetworkInfo(online);
		conversations.performItemClick(null, 0, 0);
		Activity chat = build(shadowOf(app).getNextStartedActivity());
		// The service and the shared connection are removed only after the chat has opened, so the
		// send finds no connection. The field is set to null so tearDown does not destroy the
		// service a second time.
		service.destroy();
		service = null;
		AsmackConniciton.getInstance().desotryXmpp();
		type(chat, R.id.et_sendmessage, "在的");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(app.getString(R.string.sendError), toast());
		// A failed send stores nothing: the history still holds only the first message.
		assertEquals(1, db.queryHistory(student, teacher).size());
		assertEquals("在的", text(chat, R.id.et_sendmessage));
	}
}
