/*
 * Holds the process's one XMPP connection to the chat server. xmppConnection builds a fresh
 * configuration and connection and connects; loginXmpp logs that connection in; desotryXmpp
 * disconnects it and clears the field. Every instance method is synchronized on the single
 * instance, so these steps never interleave across threads.
 */
package com.caldarex.goodteacher.xmpp.connection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP 连接管理（单例），一个进程只有一个聊天连接
 */
public class AsmackConniciton {

	public static final String HOST = "chat.example";
	public static final int PORT = 5222;
	/** 聊天服务器域名，用户的 JID 为 手机号@SERVICE_NAME */
	public static final String SERVICE_NAME = "chat.example";
	public static final String RESOURCE = "GoodTeacher";

	private static AsmackConniciton mAsmackConniciton = null;

	private ConnectionConfiguration config = null;
	private XMPPConnection connection = null;

	public static synchronized AsmackConniciton getInstance() {
		if (mAsmackConniciton == null) {
			mAsmackConniciton = new AsmackConniciton();
		}
		return mAsmackConniciton;
	}

	/**
	 * 当前连接，未连接或已销毁时为 null
	 */
	public synchronized XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 连接聊天服务器
	 * @param isReconnection 断线后由 smack 自动重连
	 */
	public synchronized boolean xmppConnection(boolean isReconnection) {
		// Each call replaces both config and connection. TLS is disabled, and presence sending
		// starts off, so only loginXmpp decides whether a login announces the user.
		config = new ConnectionConfiguration(HOST, PORT, SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(isReconnection);
		config.setSendPresence(false);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 登录
	 * @param waitOfflineMessage true 时登录后先不上线：离线消息在上线时才由服务器送来，
	 *        由收消息的一方（OfflineMessageListener）开始监听后再发送上线状态
	 */
	public synchronized boolean loginXmpp(String user, String password, boolean waitOfflineMessage) {
		if (connection == null) {
			return false;
		}
		// Smack reads this flag during login to decide whether to send available presence. It
		// relies on the config made by the latest xmppConnection call.
		config.setSendPresence(!waitOfflineMessage);
		try {
			connection.login(user, password, RESOURCE);
			// 自动重连后的重新登录直接上线
			config.setSendPresence(true);
			return true;
		} catch (Exception e) {
			// XMPPException, or IllegalStateException when the connection has dropped meanwhile
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 断开并丢弃连接，之后 getConnection() 为 null
	 */
	public synchronized void desotryXmpp() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even when disconnect throws, so getConnection returns null
			// afterwards in every case.
			connection = null;
		}
	}
}
