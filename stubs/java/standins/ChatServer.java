/*
 * Stand-in for Google Talk (XMPP at talk.google.com:5222, service gmail.com), which can't be had here.
 * Enough XMPP for Smack 3.2.1 as the app uses it: stream features without STARTTLS, SASL PLAIN against the
 * chat accounts of stubs/gateway-data.txt, resource bind and session, an empty roster, presence taken, and
 * <message type="chat"> delivered to the connected sessions of its address. A message to the gateway's own
 * chat account is run as a gateway command for the account its sender belongs to; the reply comes back by chat.
 */
package standins;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {

	private final Gateway gateway;
	private final List<Session> online = new ArrayList<Session>();
	private int streams;

	public ChatServer(Gateway gateway) {
		this.gateway = gateway;
	}

	public void serve(int port) throws Exception {
		final ServerSocket listener = new ServerSocket();
		listener.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread(() -> {
			try {
				while (true)
					new Thread(new Session(listener.accept())).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Only the bare part of the address is matched, so a message sent to one full address reaches
	 * every connected session of that user, and a message for a user with no session online is
	 * dropped without an error. An XMPP server delivers a full-address message to that resource
	 * alone and answers or stores undeliverable ones.
	 */
	private synchronized void deliver(String from, String to, String body) throws Exception {
		String bare = to.split("/")[0];
		for (Session s : new ArrayList<Session>(online))
			if (bare.equals(s.user))
				s.send("<message from='" + from + "' to='" + s.jid + "' type='chat'><body>" + escape(body) + "</body></message>");
	}

	private class Session implements Runnable {
		final Socket socket;
		final StringBuilder buf = new StringBuilder();
		Reader in;
		Writer out;
		String user, jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) throws Exception {
			out.write(xml);
			out.flush();
		}

		public void run() {
			try {
				in = new InputStreamReader(socket.getInputStream(), "UTF-8");
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				for (String unit; (unit = next()) != null && !unit.startsWith("</stream:stream");)
					handle(unit);
			} catch (Exception e) {
				// the client went away
			} finally {
				synchronized (ChatServer.this) {
					online.remove(this);
				}
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Presence stanzas match no branch and are dropped, so no presence reaches other sessions,
		 * unlike an XMPP server, which routes it to subscribers.
		 */
		private void handle(String unit) throws Exception {
			if (unit.startsWith("<stream:stream")) {
				send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s" + (++streams)
						+ "' from='gmail.com' version='1.0'><stream:features>" + (user == null
								? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
								: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>") + "</stream:features>");
			} else if (unit.startsWith("<auth")) {
				String[] plain = new String(Base64.getDecoder().decode(text(unit).trim()), "UTF-8").split("\0", -1);
				String name = plain.length == 3 ? plain[1] : "";
				if (gateway.chatPasswords.containsKey(name) && gateway.chatPasswords.get(name).equals(plain[2])) {
					user = name;
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (unit.startsWith("<iq")) {
				String id = attr(unit, "id"), reply = "<iq type='result' id='" + id + "'";
				if (user != null && unit.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
					Matcher r = Pattern.compile("<resource>([^<]*)</resource>").matcher(unit);
					// A requested resource is taken as is even if another session already holds
					// that full address, a case an XMPP server settles as a conflict.
					jid = user + "/" + (r.find() ? r.group(1) : "Smack");
					synchronized (ChatServer.this) {
						online.add(this);
					}
					send(reply + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind></iq>");
				} else if (user != null && unit.contains("urn:ietf:params:xml:ns:xmpp-session")) {
					send(reply + "/>");
				} else if (user != null && unit.contains("jabber:iq:roster")) {
					send(reply + "><query xmlns='jabber:iq:roster'/></iq>");
				} else if (!"result".equals(attr(unit, "type")) && !"error".equals(attr(unit, "type"))) {
					send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				}
			} else if (unit.startsWith("<message") && jid != null) {
				String to = attr(unit, "to");
				Matcher b = Pattern.compile("<body>(.*?)</body>", Pattern.DOTALL).matcher(unit);
				if (to == null || !b.find())
					return;
				String body = unescape(b.group(1));
				if (to.split("/")[0].equals(gateway.chatAddress)) {
					String mobile = gateway.chatOwners.get(user);
					String reply = mobile == null ? "Your chat address is not registered with the gateway." : gateway.run(mobile, body, "CHAT");
					deliver(gateway.chatAddress + "/gateway", jid, reply);
				} else {
					deliver(jid, to, body);
				}
			}
		}

		// the next whole unit of the stream: a declaration, the stream's opening or closing tag, or a stanza
		private String next() throws Exception {
			char[] chunk = new char[4096];
			while (true) {
				while (buf.length() > 0 && Character.isWhitespace(buf.charAt(0)))
					buf.deleteCharAt(0);
				int end = -1;
				String s = buf.toString();
				int gt = s.indexOf('>');
				if (s.startsWith("<?")) {
					end = s.indexOf("?>") < 0 ? -1 : s.indexOf("?>") + 2;
				} else if (s.startsWith("<stream:stream") || s.startsWith("</")) {
					end = gt < 0 ? -1 : gt + 1;
				} else if (gt > 0) {
					String name = s.substring(1).split("[\\s/>]")[0];
					int close = s.indexOf("</" + name + ">", gt);
					end = s.charAt(gt - 1) == '/' ? gt + 1 : close < 0 ? -1 : close + name.length() + 3;
				}
				if (end > 0) {
					buf.delete(0, end);
					return s.substring(0, end);
				}
				int n = in.read(chunk);
				if (n < 0)
					return null;
				buf.append(chunk, 0, n);
			}
		}
	}

	private static String attr(String unit, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=['\"]([^'\"]*)['\"]").matcher(unit.substring(0, unit.indexOf('>')));
		return m.find() ? m.group(1) : null;
	}

	private static String text(String unit) {
		return unit.substring(unit.indexOf('>') + 1, unit.lastIndexOf('<'));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
