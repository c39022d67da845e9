// Stand-in for the app's server: the actions of the personal centre (own data, profile edits, following and fans, tasks and sign-in, opening a room, top-up orders and the unpaid pay page, feedback).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PersonalActions {

	/** Coins for the daily sign-in. */
	private static final int SIGN_COIN = 10;
	/** The tasks before a room can be opened: name, description. */
	private static final String[][] TASKS = { { "上传头像", "设置一张自己的头像" }, { "完善资料", "填写生日和所在城市" },
			{ "关注主播", "在广场关注一位喜欢的主播" } };
	/** The price list: coins, yuan. */
	private static final int[][] PRICES = { { 60, 6 }, { 300, 30 }, { 980, 98 }, { 1980, 198 } };
	private static final int ROOM_LIMIT = 50;

	/** A top-up order; only the payment service, which is not here, could mark it paid. */
	private static class Order {
		String sn;
		int userId;
		int coin;
		int rmb;
	}

	private final StarServer server;
	private final State state;
	/** user id -> the day he last signed in. */
	private final Map<Integer, LocalDate> signs = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	/** Feedback as "user_id content". */
	private final List<String> feedbacks = new ArrayList<>();

	PersonalActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetMeInfo", this::getMeInfo);
		map.put("EditUserInfo1", this::editUserInfo);
		map.put("GetAttentionList", this::getAttentionList);
		map.put("GetAnchorFansList", this::getAnchorFansList);
		map.put("GetEarnInfo", this::getEarnInfo);
		map.put("SignIn", this::signIn);
		map.put("OpenUserRoom", this::openUserRoom);
		map.put("GetRechargeList", this::getRechargeList);
		map.put("GetAlipayOrder", this::getAlipayOrder);
		map.put("AlipayPage", this::alipayPage);
		map.put("ProtocolPage", this::protocolPage);
		map.put("FeedBack", this::feedBack);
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

	/** user_id: today's sign-in and the tasks; compelete is 1 once all tasks are done. */
	JsonObject getEarnInfo(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		boolean[] done = tasksDone(u);
		JsonArray list = new JsonArray();
		boolean all = true;
		for (int i = 0; i < TASKS.length; i++) {
			JsonObject task = new JsonObject();
			task.addProperty("name", TASKS[i][0]);
			task.addProperty("desc", TASKS[i][1]);
			task.addProperty("isDone", done[i] ? 1 : 0);
			list.add(task);
			all &= done[i];
		}
		boolean signed = signedToday(u);
		JsonObject o = new JsonObject();
		o.addProperty("isSign", signed ? 1 : 0);
		o.addProperty("signDesc", signed ? "今天已签到，明天再来" : "每天签到领" + SIGN_COIN + "星币");
		o.addProperty("compelete", all ? 1 : 0);
		o.add("showList", list);
		return o;
	}

	/** user_id: once a day, SIGN_COIN coins. */
	JsonObject signIn(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		if (signedToday(u)) {
			throw new StarServer.Fail(1, "今天已经签到过了");
		}
		signs.put(u.id, LocalDate.now());
		u.coin += SIGN_COIN;
		JsonObject o = new JsonObject();
		o.addProperty("desc", "签到成功，获得" + SIGN_COIN + "星币");
		o.addProperty("coin", String.valueOf(u.coin));
		o.addProperty("taskCoin", String.valueOf(SIGN_COIN));
		return o;
	}

	/** user_id: makes the user's room, once all tasks are done. */
	JsonObject openUserRoom(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		if (u.roomId != 0) {
			throw new StarServer.Fail(1, "秀场已开通");
		}
		for (boolean done : tasksDone(u)) {
			if (!done) {
				throw new StarServer.Fail(1, "完成新手任务才能开秀");
			}
		}
		State.Room room = new State.Room();
		room.id = state.rooms.isEmpty() ? 20001 : Collections.max(state.rooms.keySet()) + 1;
		room.ownerId = u.id;
		room.limit = ROOM_LIMIT;
		room.background = "room_" + room.id + ".png";
		state.files.put(room.background, State.png(room.background, 640, 320));
		state.rooms.put(room.id, room);
		u.roomId = room.id;
		if (u.roomName.isEmpty()) {
			u.roomName = u.nickName + "的秀场";
		}
		JsonObject o = new JsonObject();
		o.addProperty("roomId", String.valueOf(room.id));
		return o;
	}

	/** user_id: the balance and the price list. */
	JsonObject getRechargeList(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		JsonArray list = new JsonArray();
		for (int[] price : PRICES) {
			JsonObject item = new JsonObject();
			item.addProperty("coin", price[0]);
			item.addProperty("rmb", price[1]);
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("coin", String.valueOf(u.coin));
		o.add("coinList", list);
		return o;
	}

	/** title, price, user_id, coin, sign = MD5(title + price + user_id + coin + md5Key): a new unpaid order. */
	JsonObject getAlipayOrder(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		if (!md5(r.str("title") + r.str("price") + r.str("user_id") + r.str("coin") + u.md5Key)
				.equalsIgnoreCase(r.str("sign"))) {
			throw new StarServer.Fail(1, "签名错误");
		}
		Order order = new Order();
		order.userId = u.id;
		order.coin = r.integer("coin");
		order.rmb = r.integer("price");
		boolean listed = false;
		for (int[] price : PRICES) {
			listed |= price[0] == order.coin && price[1] == order.rmb;
		}
		if (!listed) {
			throw new StarServer.Fail(1, "充值金额不正确");
		}
		order.sn = String.format("%d%04d", System.currentTimeMillis(), orders.size() + 1);
		orders.put(order.sn, order);
		JsonObject o = new JsonObject();
		o.addProperty("orderSn", order.sn);
		return o;
	}

	/**
	 * user_id, order_sn, sign = MD5(user_id + order_sn + md5Key): the pay page (HTML) of the order.
	 * No payment service is here, so the order stays unpaid and no coins are added.
	 */
	JsonObject alipayPage(Request r) {
		String text;
		try {
			State.User u = state.needUser(r.integer("user_id"));
			Order order = orders.get(r.str("order_sn"));
			if (order == null || order.userId != u.id
					|| !md5(r.str("user_id") + r.str("order_sn") + u.md5Key).equalsIgnoreCase(r.str("sign"))) {
				throw new StarServer.Fail(1, "订单不存在");
			}
			text = "订单 " + order.sn + "：" + order.coin + "星币，" + order.rmb + "元。状态：未支付。"
					+ "<br>此处没有支付服务，订单不会完成。";
		} catch (StarServer.Fail f) {
			text = f.getMessage();
		}
		return page("充值", "<p>" + text + "</p>");
	}

	/** The user agreement that ProtocolActivity shows (Constants.PROTOCOLURL). */
	JsonObject protocolPage(Request r) {
		return page("用户协议", "<h3>用户协议</h3>"
				+ "<p>1. 注册和使用本应用，即表示您同意本协议。</p>"
				+ "<p>2. 请文明发言，不得发布违法、色情、暴力或侵犯他人权利的内容。</p>"
				+ "<p>3. 星币用于在房间里送礼物，充值后不予退还。</p>"
				+ "<p>4. 违反本协议的账号，可能被禁言或停用。</p>");
	}

	/** A web page, with its title and body. */
	private static JsonObject page(String title, String body) {
		JsonObject o = new JsonObject();
		o.addProperty("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>");
		return o;
	}

	/** user_id, content. */
	JsonObject feedBack(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		if (r.str("content").trim().isEmpty()) {
			throw new StarServer.Fail(1, "内容不能为空");
		}
		feedbacks.add(u.id + " " + r.str("content"));
		return new JsonObject();
	}

	private boolean signedToday(State.User u) {
		return LocalDate.now().equals(signs.get(u.id));
	}

	/** Which of TASKS the user has done. */
	private static boolean[] tasksDone(State.User u) {
		return new boolean[] { !u.head.isEmpty(), !u.birthday.isEmpty() && !u.area.isEmpty(), !u.following.isEmpty() };
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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
