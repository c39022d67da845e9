// Stand-in for the app's server: the relay of the chat stand-in (stubs/sdk/com/gotye/api) under gotye/: logins, rooms, private and room messages with their history, sessions, unread counts and profiles.
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message goes to "user:NAME" or "room:ID". Each login is a session with a token; a newer login
 * of the same user ends the older session (errorCode 600, as the chat SDK reports it). A session
 * hears the private messages to its user and the messages of the rooms it has entered, by
 * long-polling "Poll" with the id of the last message it knows.
 */
class ChatActions {

	/** errorCode of a session that the same user's newer login has ended. */
	static final int KICKED = 600;
	/** How long a Poll waits for a message. */
	private static final long POLL_MILLIS = 10_000;

	static class Message {
		int id;
		String from;
		String to;
		String type;
		String text = "";
		/** Base64 of the extra bytes, "" for none. */
		String extra = "";
		/** The URL of the media file, "" for none. */
		String media = "";
		int duration;
		/** Seconds. */
		long date;
	}

	static class Session {
		String token;
		String user;
		final Set<String> rooms = new HashSet<>();
		boolean kicked;
	}

	private final StarServer server;
	private final State state;
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	/** "user peer" -> the last message id of the pair that the user has read. */
	private final Map<String, Integer> read = new HashMap<>();
	/** "user peer" -> the last message id of the pair when the user deleted the conversation. */
	private final Map<String, Integer> deleted = new HashMap<>();
	/** name -> the profile set by ModifyUser. */
	private final Map<String, JsonObject> profiles = new HashMap<>();

	ChatActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("gotye/Login", this::login);
		map.put("gotye/Logout", this::logout);
		map.put("gotye/Poll", this::poll);
		map.put("gotye/Send", this::send);
		map.put("gotye/History", this::history);
		map.put("gotye/EnterRoom", r -> room(r, true));
		map.put("gotye/LeaveRoom", r -> room(r, false));
		map.put("gotye/User", r -> profile(r.str("name")));
		map.put("gotye/ModifyUser", this::modifyUser);
		map.put("gotye/Read", this::markRead);
		map.put("gotye/DeleteSession", this::deleteSession);
	}

	/**
	 * user: a new session, which ends the user's other sessions. Answers its token, the last message
	 * id, the user's profile and his private conversations (peer, unread count, messages).
	 */
	JsonObject login(Request r) {
		String user = r.str("user").trim();
		if (user.isEmpty()) {
			throw new StarServer.Fail(1, "用户名不能为空");
		}
		for (Session s : sessions.values()) {
			s.kicked |= s.user.equals(user);
		}
		Session s = new Session();
		s.token = Long.toHexString(state.random.nextLong()) + Long.toHexString(state.random.nextLong());
		s.user = user;
		sessions.put(s.token, s);
		state.notifyAll();
		Map<String, JsonArray> byPeer = new LinkedHashMap<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			String peer = peer(m, user);
			if (peer != null && m.id > mark(deleted, user, peer)) {
				byPeer.computeIfAbsent(peer, p -> new JsonArray()).add(json(m));
			}
		}
		JsonArray conversations = new JsonArray();
		for (Map.Entry<String, JsonArray> e : byPeer.entrySet()) {
			JsonArray oldestFirst = new JsonArray();
			for (int i = e.getValue().size() - 1; i >= 0; i--) {
				oldestFirst.add(e.getValue().get(i));
			}
			JsonObject c = new JsonObject();
			c.add("user", profile(e.getKey()));
			c.addProperty("unread", unread(user, e.getKey()));
			c.add("messages", oldestFirst);
			conversations.add(c);
		}
		JsonObject o = new JsonObject();
		o.addProperty("token", s.token);
		o.addProperty("seq", lastId());
		o.add("user", profile(user));
		o.add("sessions", conversations);
		return o;
	}

	/** token: ends the session. */
	JsonObject logout(Request r) {
		sessions.remove(r.str("token"));
		state.notifyAll();
		return new JsonObject();
	}

	/** token, after: the messages after that id that the session hears, waiting a while for one. */
	JsonObject poll(Request r) {
		Session s = session(r);
		int after = r.integer("after");
		long end = System.currentTimeMillis() + POLL_MILLIS;
		JsonArray heard = new JsonArray();
		while (true) {
			for (Message m : messages) {
				if (m.id > after && !m.from.equals(s.user)
						&& (m.to.equals("user:" + s.user) || s.rooms.contains(m.to))) {
					heard.add(json(m));
				}
			}
			long left = end - System.currentTimeMillis();
			if (heard.size() > 0 || left <= 0) {
				break;
			}
			try {
				state.wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			s = session(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("seq", Math.max(after, lastId()));
		o.add("messages", heard);
		return o;
	}

	/**
	 * token, to ("user:NAME" or "room:ID", a room that the session has entered), type, text, extra
	 * (base64), media (base64 of the file) with its name, duration (ms): stores and relays it.
	 */
	JsonObject send(Request r) {
		Session s = session(r);
		String to = r.str("to");
		if (to.startsWith("room:") ? !s.rooms.contains(to) : !to.startsWith("user:") || to.length() == 5) {
			throw new StarServer.Fail(1, "不在该聊天室");
		}
		if (!r.str("type").matches("GotyeMessageType(Text|Image|Audio)")) {
			throw new StarServer.Fail(1, "消息类型不正确");
		}
		Message m = new Message();
		m.id = lastId() + 1;
		m.from = s.user;
		m.to = to;
		m.type = r.str("type");
		m.text = r.str("text");
		m.extra = r.str("extra");
		if (!r.str("media").isEmpty()) {
			String name = r.str("name");
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
			m.media = server.url(state.store("chat", ext, Base64.getDecoder().decode(r.str("media"))));
		}
		m.duration = r.str("duration").isEmpty() ? 0 : r.integer("duration");
		m.date = System.currentTimeMillis() / 1000L;
		messages.add(m);
		state.notifyAll();
		return json(m);
	}

	/** token, target ("user:NAME" or "room:ID"), before (an id, 0 for none), count: older messages, oldest first. */
	JsonObject history(Request r) {
		Session s = session(r);
		String target = r.str("target");
		int before = r.integer("before");
		JsonArray newestFirst = new JsonArray();
		for (int i = messages.size() - 1; i >= 0 && newestFirst.size() < r.integer("count"); i--) {
			Message m = messages.get(i);
			boolean mine = target.startsWith("room:") ? m.to.equals(target)
					: target.substring(5).equals(peer(m, s.user)) && m.id > mark(deleted, s.user, target.substring(5));
			if (mine && (before == 0 || m.id < before)) {
				newestFirst.add(json(m));
			}
		}
		JsonArray list = new JsonArray();
		for (int i = newestFirst.size() - 1; i >= 0; i--) {
			list.add(newestFirst.get(i));
		}
		JsonObject o = new JsonObject();
		o.add("messages", list);
		return o;
	}

	/** token, room: the session enters or leaves a room (the square or a show room). */
	private JsonObject room(Request r, boolean enter) {
		Session s = session(r);
		int room = r.integer("room");
		if (room != state.squareId && state.room(room) == null) {
			throw new StarServer.Fail(1, "聊天室不存在");
		}
		if (enter) {
			s.rooms.add("room:" + room);
		} else {
			s.rooms.remove("room:" + room);
		}
		return new JsonObject();
	}

	/** token, nickname, info (the head URL), gender: the user's chat profile. */
	JsonObject modifyUser(Request r) {
		Session s = session(r);
		JsonObject p = new JsonObject();
		p.addProperty("name", s.user);
		p.addProperty("nickname", r.str("nickname"));
		p.addProperty("info", r.str("info"));
		p.addProperty("gender", r.str("gender"));
		profiles.put(s.user, p);
		return p;
	}

	/** token, peer: the user has read all that the peer sent him. */
	JsonObject markRead(Request r) {
		Session s = session(r);
		read.put(s.user + " " + r.str("peer"), lastId());
		return new JsonObject();
	}

	/** token, peer: the user drops the conversation and its messages. */
	JsonObject deleteSession(Request r) {
		Session s = session(r);
		deleted.put(s.user + " " + r.str("peer"), lastId());
		return new JsonObject();
	}

	/** The profile that the user set, else the one of his account. */
	private JsonObject profile(String name) {
		JsonObject set = profiles.get(name);
		if (set != null) {
			return set;
		}
		JsonObject p = new JsonObject();
		p.addProperty("name", name);
		State.User u = name.matches("\\d{1,9}") ? state.user(Integer.parseInt(name)) : null;
		p.addProperty("nickname", u == null ? "" : u.nickName);
		p.addProperty("info", u == null ? "" : server.headUrl(u));
		p.addProperty("gender", u != null && u.gender == 1 ? "Femal" : "Male");
		return p;
	}

	/** The live session of the request's token, or the Fail of one that is ended or unknown. */
	private Session session(Request r) {
		Session s = sessions.get(r.str("token"));
		if (s == null) {
			throw new StarServer.Fail(1, "未登录");
		}
		if (s.kicked) {
			sessions.remove(s.token);
			throw new StarServer.Fail(KICKED, "账号在别处登陆");
		}
		return s;
	}

	/** The other user of a private message that the user sent or got, else null. */
	private static String peer(Message m, String user) {
		if (m.to.equals("user:" + user)) {
			return m.from;
		}
		return m.from.equals(user) && m.to.startsWith("user:") ? m.to.substring(5) : null;
	}

	private int unread(String user, String peer) {
		int seen = Math.max(mark(read, user, peer), mark(deleted, user, peer));
		int n = 0;
		for (Message m : messages) {
			n += m.id > seen && m.from.equals(peer) && m.to.equals("user:" + user) ? 1 : 0;
		}
		return n;
	}

	private static int mark(Map<String, Integer> marks, String user, String peer) {
		return marks.getOrDefault(user + " " + peer, 0);
	}

	private int lastId() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).id;
	}

	private static JsonObject json(Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("from", m.from);
		o.addProperty("to", m.to);
		o.addProperty("type", m.type);
		o.addProperty("text", m.text);
		o.addProperty("extra", m.extra);
		o.addProperty("media", m.media);
		o.addProperty("duration", m.duration);
		o.addProperty("date", m.date);
		return o;
	}
}
