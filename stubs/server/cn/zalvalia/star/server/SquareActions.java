// Stand-in for the app's server: the actions of the square (hot rooms, the rooms of followed users).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SquareActions {

	private final StarServer server;
	private final State state;

	SquareActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetHotRoomList", this::getHotRoomList);
		map.put("GetAttentionRoomList", this::getAttentionRoomList);
	}

	/** size, user_id: the rooms, live ones first, then by how many are in them. */
	JsonObject getHotRoomList(Request r) {
		List<State.Room> rooms = new ArrayList<>(state.rooms.values());
		rooms.sort(Comparator.comparing((State.Room room) -> !state.online(state.user(room.ownerId)))
				.thenComparing(room -> -room.present.size()));
		int size = r.str("size").isEmpty() ? rooms.size() : r.integer("size");
		JsonArray list = new JsonArray();
		for (State.Room room : rooms.subList(0, Math.min(size, rooms.size()))) {
			State.User u = state.user(room.ownerId);
			JsonObject o = new JsonObject();
			o.addProperty("roomId", String.valueOf(room.id));
			o.addProperty("userId", String.valueOf(u.id));
			o.addProperty("roomName", u.roomName);
			o.addProperty("nickName", u.nickName);
			o.addProperty("headPath", u.head);
			o.addProperty("online", state.online(u) ? 1 : 0);
			o.addProperty("onlineCount", String.valueOf(room.present.size()));
			o.addProperty("limit", String.valueOf(room.limit));
			o.addProperty("charm", String.valueOf(state.charm(u.id)));
			o.addProperty("age", String.valueOf(State.age(u)));
			o.addProperty("star", State.star(u));
			o.addProperty("area", u.area);
			o.addProperty("fansCount", String.valueOf(state.fansCount(u.id)));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("headDoamin", server.url(""));
		o.add("list", list);
		return o;
	}

	/** page, page_size, user_id: the rooms of the users whom the user follows. */
	JsonObject getAttentionRoomList(Request r) {
		State.User me = state.user(r.integer("user_id"));
		List<State.Room> rooms = new ArrayList<>();
		if (me != null) {
			for (int id : me.following) {
				State.Room room = state.roomOf(state.user(id));
				if (room != null) {
					rooms.add(room);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (State.Room room : StarServer.page(rooms, r)) {
			State.User u = state.user(room.ownerId);
			JsonObject o = new JsonObject();
			o.addProperty("roomId", String.valueOf(room.id));
			o.addProperty("userId", String.valueOf(u.id));
			o.addProperty("isOnline", state.online(u) ? 1 : 0);
			o.addProperty("gender", u.gender);
			o.addProperty("age", String.valueOf(State.age(u)));
			o.addProperty("area", u.area);
			o.addProperty("constellation", State.star(u));
			o.addProperty("headUrl", u.head);
			o.addProperty("attentionCount", String.valueOf(u.following.size()));
			o.addProperty("fansCount", String.valueOf(state.fansCount(u.id)));
			o.addProperty("roomName", u.roomName);
			o.addProperty("nickName", u.nickName);
			o.addProperty("icon", "");
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.add("list", list);
		return o;
	}
}
