/*
 * Starts receiving chat messages after login. It registers a packet listener on the current
 * connection and only then sends available presence, so the messages the server kept while the
 * user was offline arrive after the listener is in place. Each incoming message with a body, other
 * than error or group chat messages, is stored in the database as unread. It is then shown as a
 * notification and followed by a broadcast that refreshes the message list.
 */
package com.caldarex.goodteacher.xmpp.listener;

import android.content.Context;
import android.content.Intent;

import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.message.notify.XmppNotifyMessage;
import com.caldarex.goodteacher.xmpp.connection.AsmackConniciton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 登录后收消息：先开始监听，再上线，服务器上线时送来的离线消息和之后的消息都存入数据库，
 * 弹出通知并广播刷新消息列表
 */
public class OfflineMessageListener extends Thread {

	/** 消息属性：发送者姓名、头像（发送方放入 Message.setProperty） */
	public static final String PROPERTY_NAME = "SendFriendName";
	public static final String PROPERTY_HEAD = "Head";

	private Context mContext;
	private DBManage dbManage;

	public OfflineMessageListener(Context context, DBManage dbManage) {
		this.mContext = context;
		this.dbManage = dbManage;
	}

	@Override
	public void run() {
		XMPPConnection connection = AsmackConniciton.getInstance().getConnection();
		// Without a logged-in connection there is no receiving user to store messages under, so
		// nothing is registered.
		if (connection == null || connection.getUser() == null) {
			return;
		}
		// parseName keeps the part of the JID before the @, which is the logged-in user's phone.
		final String loginUserPhone = StringUtils.parseName(connection.getUser());

		connection.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// The PacketTypeFilter passed below lets only Message packets through, so this
				// cast holds.
				Message message = (Message) packet;
				if (message.getBody() == null || message.getType() == Message.Type.error
						|| message.getType() == Message.Type.groupchat) {
					return;
				}
				String phone = StringUtils.parseName(message.getFrom());
				Object name = message.getProperty(PROPERTY_NAME);
				Object head = message.getProperty(PROPERTY_HEAD);
				// The sender's name falls back to the phone when the message has no name property.
				// A missing avatar is passed on as an empty string.
				String sendFriendName = name == null ? phone : name.toString();
				// The stored time is the moment of receipt, so offline messages get the time they
				// were delivered, not the time they were sent.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

				dbManage.insertMessage(phone, loginUserPhone, sendFriendName,
						head == null ? "" : head.toString(), message.getBody(), time, false);
				XmppNotifyMessage.getInstence(mContext).runNotify(message.getBody(), sendFriendName,
						phone, head == null ? "" : head.toString());
				mContext.sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
			}
		}, new PacketTypeFilter(Message.class));

		// 上线后服务器才送来离线消息
		connection.sendPacket(new Presence(Presence.Type.available));
	}
}
