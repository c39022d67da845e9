// Stand-in for the app's server: the room socket that MySocket talks to (one UTF-8 text line a message, on loopback).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The room socket. A client answers "ping" with "pong" and sends JSON lines: cmd 2 enters a room,
 * 4 seats a guest (six seats at most), "9" takes a guest off his seat, 3 mutes a user for "time"
 * seconds. The server sends: 1 the seats, 2 and 3 a user muted and unmuted, 4 to the guest taken
 * off, 5 the count of users in the room, 6 a user entered.
 */
class RoomSockets {

	private static final int SEATS = 6;

	/** One connected client. */
	private static class Client {
		final Socket socket;
		final OutputStream out;
		int userId;
		/** 0 until the client entered a room. */
		int roomId;
		/** The "data" of the client's cmd 2: username and headUrl. */
		JsonObject data;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void send(String line) {
			try {
				synchronized (out) {
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private final StarServer server;
	private final State state;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "StarServer-room-timer");
		t.setDaemon(true);
		return t;
	});

	RoomSockets(StarServer server) {
		this.server = server;
		this.state = server.state;
	}

	/** Serves a connection on a thread of its own. */
	void accept(Socket socket) {
		Thread t = new Thread(() -> serve(socket), "StarServer-room");
		t.setDaemon(true);
		t.start();
	}

	/** Closes every connection. */
	void close() {
		for (Client c : clients) {
			c.close();
		}
		timer.shutdownNow();
	}

	private void serve(Socket socket) {
		Client c;
		try {
			c = new Client(socket);
		} catch (IOException e) {
			return;
		}
		clients.add(c);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("ping")) {
					c.send("pong");
				} else if (line.startsWith("{")) {
					handle(c, line);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(c);
			c.close();
			synchronized (state) {
				leave(c);
			}
		}
	}

	private void handle(Client c, String line) {
		JsonObject m;
		try {
			m = JsonParser.parseString(line).getAsJsonObject();
		} catch (RuntimeException e) {
			return; // not JSON: ignored
		}
		synchronized (state) {
			switch (m.get("cmd").getAsInt()) {
			case 2:
				enter(c, m);
				break;
			case 4:
				sit(m.get("bUserId").getAsInt(), Integer.parseInt(m.get("roomId").getAsString()));
				break;
			case 9:
				stand(c, m.get("bUserId").getAsInt());
				break;
			case 3:
				mute(c, m.get("bUserId").getAsInt(), m.get("time").getAsLong());
				break;
			default:
				break;
			}
		}
	}

	/** cmd 2: {userId, roomId, isOwner, data}. */
	private void enter(Client c, JsonObject m) {
		State.Room room = state.room(Integer.parseInt(m.get("roomId").getAsString()));
		if (room == null) {
			return;
		}
		c.userId = m.get("userId").getAsInt();
		c.roomId = room.id;
		c.data = m.getAsJsonObject("data");
		room.present.add(c.userId);
		JsonObject entered = cmd(6);
		entered.addProperty("data", c.data.toString());
		for (Client other : inRoom(room.id)) {
			if (other != c) {
				other.send(entered.toString());
			}
		}
		count(room);
		c.send(seats(room).toString());
	}

	/** cmd 4: the user takes a free seat. */
	private void sit(int userId, int roomId) {
		State.Room room = state.room(roomId);
		if (room == null || userId == room.ownerId || room.seats.contains(userId) || room.seats.size() >= SEATS) {
			return;
		}
		room.seats.add(userId);
		broadcast(room, seats(room));
	}

	/** cmd "9": the user leaves his seat, or the owner takes him off it. */
	private void stand(Client c, int userId) {
		State.Room room = state.room(c.roomId);
		if (room == null || c.userId != userId && c.userId != room.ownerId || !room.seats.remove((Integer) userId)) {
			return;
		}
		for (Client guest : inRoom(room.id)) {
			if (guest.userId == userId) {
				guest.send(cmd(4).toString());
			}
		}
		broadcast(room, seats(room));
	}

	/** cmd 3: the user is muted now, and unmuted after the given seconds. */
	private void mute(Client c, int userId, long seconds) {
		State.Room room = state.room(c.roomId);
		if (room == null) {
			return;
		}
		JsonObject muted = cmd(2);
		muted.addProperty("userId", userId);
		broadcast(room, muted);
		timer.schedule(() -> {
			JsonObject unmuted = cmd(3);
			unmuted.addProperty("userId", userId);
			synchronized (state) {
				broadcast(room, unmuted);
			}
		}, seconds, TimeUnit.SECONDS);
	}

	/** A closed connection: its user leaves the room, unless he is still in it on another. */
	private void leave(Client c) {
		State.Room room = state.room(c.roomId);
		if (room == null) {
			return;
		}
		for (Client other : inRoom(room.id)) {
			if (other.userId == c.userId) {
				return;
			}
		}
		room.present.remove(c.userId);
		if (room.seats.remove((Integer) c.userId)) {
			broadcast(room, seats(room));
		}
		count(room);
	}

	/** cmd 5 to the room. */
	private void count(State.Room room) {
		JsonObject count = cmd(5);
		count.addProperty("count", room.present.size());
		broadcast(room, count);
	}

	/** cmd 1: each guest with the data of his cmd 2. */
	private JsonObject seats(State.Room room) {
		JsonArray arr = new JsonArray();
		for (int id : room.seats) {
			JsonObject guest = new JsonObject();
			guest.addProperty("userId", id);
			guest.add("data", data(room, id));
			arr.add(guest);
		}
		JsonObject o = cmd(1);
		o.add("arr", arr);
		return o;
	}

	private JsonObject data(State.Room room, int userId) {
		for (Client c : inRoom(room.id)) {
			if (c.userId == userId) {
				return c.data;
			}
		}
		State.User u = state.user(userId);
		JsonObject data = new JsonObject();
		data.addProperty("username", u.nickName);
		data.addProperty("headUrl", server.headUrl(u));
		return data;
	}

	private void broadcast(State.Room room, JsonObject message) {
		for (Client c : inRoom(room.id)) {
			c.send(message.toString());
		}
	}

	private List<Client> inRoom(int roomId) {
		List<Client> in = new CopyOnWriteArrayList<>();
		for (Client c : clients) {
			if (c.roomId == roomId) {
				in.add(c);
			}
		}
		return in;
	}

	private static JsonObject cmd(int cmd) {
		JsonObject o = new JsonObject();
		o.addProperty("cmd", cmd);
		return o;
	}
}
