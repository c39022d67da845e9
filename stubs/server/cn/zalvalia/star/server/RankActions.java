// Stand-in for the app's server: the ranks (charm from gifts received, riches from coins spent, by period) and the user search.
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RankActions {

	private static final long DAY = 24 * 3600_000L;

	private final StarServer server;
	private final State state;

	RankActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetCharmRank", r -> rank(r, true));
		map.put("GetRegalRank", r -> rank(r, false));
		map.put("SearchUser", this::searchUser);
	}

	/**
	 * page, page_size, type (1 the last day, 2 the last 7 days, any other the last 30 days): the users
	 * by the coins of the gifts they received (charm) or by the coins they spent (riches) in that
	 * time, most first; users with none are left out.
	 */
	private JsonObject rank(Request r, boolean charm) {
		int type = r.integer("type");
		long since = System.currentTimeMillis() - (type == 1 ? 1 : type == 2 ? 7 : 30) * DAY;
		Map<Integer, Integer> coins = new LinkedHashMap<>();
		Map<Integer, Integer> gifts = new LinkedHashMap<>();
		for (State.Spend s : state.spends) {
			if (s.time < since) {
				continue;
			}
			coins.merge(charm ? s.to : s.from, s.coin, Integer::sum);
			if (s.giftId > 0) {
				gifts.merge(s.to, 1, Integer::sum);
			}
		}
		coins.remove(0);
		List<Map.Entry<Integer, Integer>> order = new ArrayList<>(coins.entrySet());
		order.sort(Comparator.comparing((Map.Entry<Integer, Integer> e) -> -e.getValue())
				.thenComparing(Map.Entry::getKey));
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, Integer> e : StarServer.page(order, r)) {
			State.User u = state.user(e.getKey());
			JsonObject row = card(u);
			row.addProperty("age", String.valueOf(State.age(u)));
			row.addProperty("fansCount", String.valueOf(state.fansCount(u.id)));
			row.addProperty(charm ? "charm" : "consumeCoin", String.valueOf(e.getValue()));
			row.addProperty("giftCount", String.valueOf(gifts.getOrDefault(u.id, 0)));
			list.add(row);
		}
		JsonObject o = new JsonObject();
		o.addProperty("headDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/**
	 * page, page_size, word, user_id: the users whose nickname holds the word; when none does,
	 * isRecommend 1 and the other users, most fans first. An empty page has no list.
	 */
	private JsonObject searchUser(Request r) {
		String word = r.str("word").trim().toLowerCase();
		State.User me = state.user(r.str("user_id").isEmpty() ? 0 : r.integer("user_id"));
		List<State.User> found = new ArrayList<>();
		List<State.User> others = new ArrayList<>();
		for (State.User u : state.users.values()) {
			if (u.complete && u.nickName.toLowerCase().contains(word)) {
				found.add(u);
			} else if (u.complete && u != me) {
				others.add(u);
			}
		}
		boolean recommend = found.isEmpty();
		if (recommend) {
			found = others;
			found.sort(Comparator.comparing((State.User u) -> -state.fansCount(u.id)).thenComparing(u -> u.id));
		}
		JsonObject o = new JsonObject();
		o.addProperty("isRecommend", recommend ? 1 : 0);
		o.addProperty("imgDomain", server.url(""));
		List<State.User> page = StarServer.page(found, r);
		if (!page.isEmpty()) {
			JsonArray list = new JsonArray();
			for (State.User u : page) {
				JsonObject row = card(u);
				row.addProperty("age", State.age(u));
				row.addProperty("fansCount", state.fansCount(u.id));
				row.addProperty("area", u.area);
				row.addProperty("intro", u.roomName);
				row.addProperty("roomId", String.valueOf(u.roomId));
				row.addProperty("attentionCount", u.following.size());
				row.addProperty("attention", me != null && me.following.contains(u.id) ? 1 : 0);
				list.add(row);
			}
			o.add("list", list);
		}
		return o;
	}

	/** What the rank and search rows share. */
	private JsonObject card(State.User u) {
		State.Room room = state.roomOf(u);
		JsonObject row = new JsonObject();
		row.addProperty("userId", u.id);
		row.addProperty("nickName", u.nickName);
		row.addProperty("headUrl", u.head);
		row.addProperty("icon", "");
		row.addProperty("gender", u.gender);
		row.addProperty("constellation", State.star(u));
		row.addProperty("isOnline", room != null && room.present.contains(u.id) ? 1 : 0);
		return row;
	}
}
