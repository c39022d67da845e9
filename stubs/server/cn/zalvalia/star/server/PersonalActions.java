// Stand-in for the app's server: the actions of the personal centre (own data, profile edits, following and fans).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PersonalActions {

	private final StarServer server;
	private final State state;

	PersonalActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetMeInfo", this::getMeInfo);
		map.put("EditUserInfo1", this::editUserInfo);
		map.put("GetAttentionList", this::getAttentionList);
		map.put("GetAnchorFansList", this::getAnchorFansList);
	}

	/**
	 * user_id: the user's profile and counts; "online"/"total" are the people now in his room and
	 * the room's capacity ("0"/"0" without a room).
	 */
	JsonObject getMeInfo(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.Room room = state.roomOf(u);
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("nickName", u.nickName);
		o.addProperty("headUrl", server.headUrl(u));
		o.addProperty("gender", u.gender);
		o.addProperty("age", State.age(u));
		o.addProperty("area", u.area);
		o.addProperty("roomId", String.valueOf(u.roomId));
		o.addProperty("roomName", u.roomName);
		o.addProperty("type", room == null ? 0 : 1);
		o.addProperty("icon", "");
		o.addProperty("coin", u.coin);
		o.addProperty("giftCount", String.valueOf(giftsReceived(u.id)));
		o.addProperty("fansCount", String.valueOf(state.fansCount(u.id)));
		o.addProperty("attentionCount", String.valueOf(u.following.size()));
		o.addProperty("online", String.valueOf(room == null ? 0 : room.present.size()));
		o.addProperty("total", String.valueOf(room == null ? 0 : room.limit));
		return o;
	}

	/**
	 * p0 = userId, p1 = head picture file or "", p2 = nickName, p3 = room name, p4 = gender (0 male,
	 * 1 female), p5 = birthday "yyyy-MM-dd" or "", p6 = area or ""; "" leaves the head, birthday and
	 * area as they were.
	 */
	JsonObject editUserInfo(Request r) {
		State.User u = state.needUser(r.integer("p0"));
		String nick = r.p(2).trim();
		if (nick.isEmpty()) {
			throw new StarServer.Fail(1, "昵称不能为空");
		}
		int gender = r.integer("p4");
		if (gender != 0 && gender != 1) {
			throw new StarServer.Fail(1, "性别不正确");
		}
		String birthday = r.p(5).trim();
		if (!birthday.isEmpty()) {
			try {
				if (LocalDate.parse(birthday).isAfter(LocalDate.now())) {
					throw new StarServer.Fail(1, "出生时间大于当前时间!");
				}
			} catch (DateTimeParseException e) {
				throw new StarServer.Fail(1, "生日格式不正确");
			}
			u.birthday = birthday;
		}
		Request.Upload head = r.file("p1");
		if (head != null && head.bytes.length > 0) {
			u.head = state.store("head_" + u.id, head.filename.toLowerCase().endsWith(".png") ? "png" : "jpg",
					head.bytes);
		}
		if (!r.p(6).trim().isEmpty()) {
			u.area = r.p(6).trim();
		}
		u.nickName = nick;
		u.roomName = r.p(3).trim();
		u.gender = gender;
		JsonObject o = new JsonObject();
		o.addProperty("nickName", u.nickName);
		o.addProperty("headUrl", server.headUrl(u));
		o.addProperty("gender", u.gender);
		return o;
	}

	/** user_id, page, page_size: whom the user follows, the latest followed first. */
	JsonObject getAttentionList(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		List<Integer> ids = new ArrayList<>(u.following);
		Collections.reverse(ids);
		JsonArray list = new JsonArray();
		for (int id : StarServer.page(ids, r)) {
			State.User other = state.user(id);
			JsonObject item = card(other);
			item.addProperty("headUrl", other.head);
			item.addProperty("area", other.area);
			item.addProperty("age", String.valueOf(State.age(other)));
			item.addProperty("charm", charm(other.id));
			item.addProperty("fansCount", state.fansCount(other.id));
			item.addProperty("giftCount", giftsReceived(other.id));
			item.addProperty("attention", 1);
			item.addProperty("roomId", String.valueOf(other.roomId));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.addProperty("videoDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/**
	 * play_user_id, page, page_size: who follows the user, in the order they came; giftCount is
	 * what each fan gave him (贡献). The type parameter ("4") is kept by nobody.
	 */
	JsonObject getAnchorFansList(Request r) {
		State.User u = state.needUser(r.integer("play_user_id"));
		List<State.User> fans = new ArrayList<>();
		for (State.User other : state.users.values()) {
			if (other.following.contains(u.id)) {
				fans.add(other);
			}
		}
		JsonArray list = new JsonArray();
		for (State.User fan : StarServer.page(fans, r)) {
			JsonObject item = card(fan);
			item.addProperty("headPath", fan.head);
			item.addProperty("age", String.valueOf(State.age(fan)));
			item.addProperty("value", fan.area);
			item.addProperty("charm", String.valueOf(charm(fan.id)));
			item.addProperty("fansCount", String.valueOf(state.fansCount(fan.id)));
			item.addProperty("giftCount", String.valueOf(given(fan.id, u.id)));
			item.addProperty("rank", "");
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("headDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** The fields that a row of both lists has alike. */
	private JsonObject card(State.User u) {
		State.Room room = state.roomOf(u);
		JsonObject item = new JsonObject();
		item.addProperty("userId", u.id);
		item.addProperty("nickName", u.nickName);
		item.addProperty("gender", u.gender);
		item.addProperty("constellation", State.star(u));
		item.addProperty("icon", "");
		item.addProperty("isOnline", room != null && room.present.contains(u.id) ? 1 : 0);
		return item;
	}

	/** How many gifts the user received. */
	private int giftsReceived(int userId) {
		int n = 0;
		for (State.Spend s : state.spends) {
			if (s.to == userId && s.giftId > 0) {
				n++;
			}
		}
		return n;
	}

	/** 魅力: the coins of the gifts the user received. */
	private int charm(int userId) {
		int coin = 0;
		for (State.Spend s : state.spends) {
			if (s.to == userId && s.giftId > 0) {
				coin += s.coin;
			}
		}
		return coin;
	}

	/** The coins of the gifts one user gave another. */
	private int given(int from, int to) {
		int coin = 0;
		for (State.Spend s : state.spends) {
			if (s.from == from && s.to == to && s.giftId > 0) {
				coin += s.coin;
			}
		}
		return coin;
	}
}
