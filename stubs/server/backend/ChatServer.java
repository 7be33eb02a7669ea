/*
 * Stands in for the app's chat (XMPP) server, which can't be had: it hands on to Apache Vysper 0.7,
 * listening on 127.0.0.1:5222 with domain "chat.example" (a user's JID is phone@chat.example).
 * Accounts are the backend replacement's: a login's phone/password is checked with
 * BackendServer.checkPassword. No TLS: the client connects with security disabled, a new loopback
 * session counts as encrypted so Vysper offers SASL PLAIN at once, and the keystore Vysper insists
 * on at start is an empty one.
 * A message to a user who is not online is kept in memory (Vysper's XEP-0160 offline storage) and
 * delivered when that user next sends presence.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityFormatException;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

public class ChatServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 5222;
	public static final String DOMAIN = "chat.example";
	private static final String KEYSTORE_PASSWORD = "chatserver";

	private static ChatServer running;

	/** Starts the chat server once; later calls return the running one. */
	public static synchronized ChatServer start() {
		if (running != null) {
			return running;
		}
		BackendAccounts accounts = new BackendAccounts();

		OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
		registry.add(accounts);
		registry.add(new MemoryRosterManager());
		registry.add(new MemoryOfflineStorageProvider());

		XMPPServer server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(registry);
		server.addEndpoint(new LoopbackEndpoint());
		try {
			// Vysper builds its TLS context at start and needs a keystore for it; clients here
			// never use STARTTLS, so an empty one is enough
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(null, null);
			ByteArrayOutputStream keyStoreBytes = new ByteArrayOutputStream();
			keyStore.store(keyStoreBytes, KEYSTORE_PASSWORD.toCharArray());
			server.setTLSCertificateInfo(new ByteArrayInputStream(keyStoreBytes.toByteArray()), KEYSTORE_PASSWORD);
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("chat server could not start on " + HOST + ":" + PORT, e);
		}
		running = new ChatServer();
		System.out.println("[chat] XMPP server on " + HOST + ":" + PORT + ", domain " + DOMAIN);
		return running;
	}

	/** Vysper's user store, answered by the backend replacement's accounts (its state is static). */
	static class BackendAccounts implements UserAuthorization, AccountManagement {

		public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
			return jid.getNode() != null && BackendServer.checkPassword(jid.getNode(), passwordCleartext);
		}

		public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
			try {
				return verifyCredentials(EntityImpl.parse(username), passwordCleartext, credentials);
			} catch (EntityFormatException e) {
				return false;
			}
		}

		/** Accounts are made through the backend (create_account), not over XMPP. */
		public void addUser(Entity username, String password) throws AccountCreationException {
			throw new AccountCreationException("accounts are made by the backend");
		}

		public void changePassword(Entity username, String password) throws AccountCreationException {
			throw new AccountCreationException("passwords are changed by the backend");
		}

		/**
		 * Any phone in this domain may be written to: a message to someone who is not online is
		 * kept until they log in.
		 */
		public boolean verifyAccountExists(Entity jid) {
			return jid.getNode() != null && jid.getNode().length() > 0 && DOMAIN.equals(jid.getDomain());
		}
	}

	/** Vysper's TCP endpoint, bound to loopback only. */
	static class LoopbackEndpoint implements Endpoint {

		private ServerRuntimeContext serverRuntimeContext;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
			this.serverRuntimeContext = serverRuntimeContext;
		}

		public void start() throws IOException {
			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
			filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			filters.addLast("loggingFilter", new StanzaLoggingFilter());
			acceptor.setFilterChainBuilder(filters);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				private final ProtocolWorker worker = new ProtocolWorker();

				/**
				 * Vysper hands each stanza to a thread pool, so the answer to one stanza can be
				 * written before the thread that wrote the answer before it has marked the stream
				 * opener as written; the later answer then goes out as a second stream opener
				 * (seen under load). Here a session's stanzas are worked in order on its own thread.
				 */
				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (!(message instanceof Stanza)) {
						super.messageReceived(session, message);
						return;
					}
					worker.processStanza(serverRuntimeContext, (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION),
							(Stanza) message, (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
				}

				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					// Loopback only: a new session counts as encrypted already, so Vysper offers
					// SASL at once instead of demanding STARTTLS first
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
							.setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(serverRuntimeContext);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(HOST, PORT));
			this.acceptor = acceptor;
		}

		public void stop() {
			if (acceptor != null) {
				acceptor.unbind();
				acceptor.dispose();
				acceptor = null;
			}
		}
	}
}
