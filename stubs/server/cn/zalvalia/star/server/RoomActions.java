// Stand-in for the app's server: the actions of the show room (room info, follow, like, report, gifts, the room's tabs).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RoomActions {

	/** errorCode of 余额不足, answered with the balance in "coin". */
	static final int NOT_ENOUGH_COIN = 2;
	/** errorCode of 秀场已满. */
	static final int ROOM_FULL = 3;
	/** Seconds that a mute lasts, as GetRoomInfo hands it out. */
	private static final int SHIELD_TIME = 300;
	private static final long ZAN_INTERVAL = 60_000;

	private final StarServer server;
	private final State state;

	RoomActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetRoomInfo", this::getRoomInfo);
		map.put("GetSquareInfo", this::getSquareInfo);
		map.put("GetGiftList", this::getGiftList);
		map.put("AttentionOthers", this::attentionOthers);
		map.put("CancelAttention", this::cancelAttention);
		map.put("AddRoomZan", this::addRoomZan);
		map.put("Report", this::report);
		map.put("PullPopularity", this::pullPopularity);
		map.put("SendGift", this::sendGift);
		map.put("GetAnchorGiftList", this::getAnchorGiftList);
		map.put("GetRoomShareList", this::getRoomShareList);
		map.put("GetRoomUserList", this::getRoomUserList);
	}

	/** user_id, room_id: enters the room, unless it is full (the owner always gets in). */
	JsonObject getRoomInfo(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.Room room = needRoom(r.integer("room_id"));
		State.User owner = state.needUser(room.ownerId);
		if (u.id != owner.id && !room.present.contains(u.id) && room.present.size() >= room.limit) {
			throw new StarServer.Fail(ROOM_FULL, "秀场已满");
		}
		room.present.add(u.id);
		JsonObject o = new JsonObject();
		o.addProperty("ownerId", String.valueOf(owner.id));
		o.addProperty("userId", u.id);
		o.addProperty("isCreater", u.id == owner.id ? 1 : 0);
		o.addProperty("attentionStatus", u.following.contains(owner.id) ? 1 : 0);
		o.addProperty("fansCount", state.fansCount(owner.id));
		o.addProperty("isOnline", room.present.contains(owner.id) ? 1 : 0);
		o.addProperty("zanCount", String.valueOf(room.zanCount));
		o.addProperty("giftCount", giftsReceived(owner.id));
		o.addProperty("roomName", owner.roomName);
		o.addProperty("name", owner.nickName);
		o.addProperty("backgroundUrl", server.url(room.background));
		o.addProperty("playHeadUrl", server.headUrl(owner));
		o.addProperty("headUrl", server.headUrl(owner));
		o.addProperty("limit", room.limit);
		o.addProperty("shieldTime", SHIELD_TIME);
		o.addProperty("consumeCoin", String.valueOf(state.popularityCoin));
		o.addProperty("shareTitle", owner.roomName);
		o.addProperty("shareContent", "#nickName#正在秀场开秀(ID:#userId#)，快来捧场");
		o.addProperty("shareUrl", server.base);
		return o;
	}

	/** user_id: the card that goes with the user's chat messages. */
	JsonObject getSquareInfo(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		JsonObject o = new JsonObject();
		o.addProperty("nickName", u.nickName);
		o.addProperty("headUrl", server.headUrl(u));
		o.addProperty("gender", u.gender);
		o.addProperty("age", String.valueOf(State.age(u)));
		o.addProperty("star", State.star(u));
		o.addProperty("icon", "");
		return o;
	}

	/** user_id, page, page_size: the gift catalogue. */
	JsonObject getGiftList(Request r) {
		JsonArray list = new JsonArray();
		for (State.Gift g : StarServer.page(state.gifts, r)) {
			JsonObject gift = new JsonObject();
			gift.addProperty("id", String.valueOf(g.id));
			gift.addProperty("giftName", g.giftName);
			gift.addProperty("giftCoin", String.valueOf(g.giftCoin));
			gift.addProperty("giftImg", g.giftImg);
			list.add(gift);
		}
		JsonObject o = new JsonObject();
		o.addProperty("giftImgDomain", server.url(""));
		o.addProperty("defaultWord", "爱你，送你礼物。。。");
		o.add("list", list);
		return o;
	}

	/** user_id follows attention_user_id. */
	JsonObject attentionOthers(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.User other = state.needUser(r.integer("attention_user_id"));
		if (u.id == other.id) {
			throw new StarServer.Fail(1, "不能关注自己");
		}
		if (!u.following.add(other.id)) {
			throw new StarServer.Fail(1, "已经关注过了");
		}
		state.follow(u.id, other.id);
		return new JsonObject();
	}

	/** user_id no longer follows attention_user_id. */
	JsonObject cancelAttention(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		if (!u.following.remove(r.integer("attention_user_id"))) {
			throw new StarServer.Fail(1, "还没有关注");
		}
		return new JsonObject();
	}

	/** user_id likes room_id, at most once a minute. */
	JsonObject addRoomZan(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.Room room = needRoom(r.integer("room_id"));
		long now = System.currentTimeMillis();
		Long last = room.zans.get(u.id);
		if (last != null && now - last < ZAN_INTERVAL) {
			throw new StarServer.Fail(1, "您已经赞过~！");
		}
		room.zans.put(u.id, now);
		room.zanCount++;
		JsonObject o = new JsonObject();
		o.addProperty("zanCount", String.valueOf(room.zanCount));
		return o;
	}

	/** user_id, type (1 a user, 2 a room), item_id, content. */
	JsonObject report(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		int type = r.integer("type");
		int item = r.integer("item_id");
		if (type == 1 ? state.user(item) == null : type == 2 ? state.room(item) == null : true) {
			throw new StarServer.Fail(1, "举报的对象不存在");
		}
		state.reports.add(u.id + " " + type + " " + item + " " + r.str("content"));
		return new JsonObject();
	}

	/** p0 = user, p1 = the room's owner: spends popularityCoin. */
	JsonObject pullPopularity(Request r) {
		State.User u = state.needUser(r.integer("p0"));
		State.User owner = state.needUser(r.integer("p1"));
		if (state.roomOf(owner) == null) {
			throw new StarServer.Fail(1, "秀场不存在");
		}
		if (u.coin < state.popularityCoin) {
			return notEnough(u);
		}
		u.coin -= state.popularityCoin;
		state.spend(u.id, 0, 0, state.popularityCoin);
		JsonObject o = new JsonObject();
		o.addProperty("coin", String.valueOf(u.coin));
		return o;
	}

	/** p0 = sender, p1 = receiver, p2 = gift id, p5 = how many; p3, p4 and p6 (the word) are kept by nobody. */
	JsonObject sendGift(Request r) {
		State.User u = state.needUser(r.integer("p0"));
		State.User to = state.needUser(r.integer("p1"));
		State.Gift g = state.gift(r.integer("p2"));
		int count = r.integer("p5");
		if (g == null || count < 1) {
			throw new StarServer.Fail(1, "礼物不存在");
		}
		if (u.id == to.id) {
			throw new StarServer.Fail(1, "不能送给自己礼物");
		}
		if (u.coin < g.giftCoin * count) {
			return notEnough(u);
		}
		u.coin -= g.giftCoin * count;
		for (int i = 0; i < count; i++) {
			state.spend(u.id, to.id, g.id, g.giftCoin);
		}
		JsonObject o = new JsonObject();
		o.addProperty("giftName", g.giftName);
		o.addProperty("imgPath", server.url(g.giftImg));
		o.addProperty("coin", String.valueOf(u.coin));
		return o;
	}

	/** user_id, page, page_size: the gifts the user received, one row a kind. */
	JsonObject getAnchorGiftList(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		for (State.Spend s : state.spends) {
			if (s.to == u.id && s.giftId > 0) {
				counts.merge(s.giftId, 1, Integer::sum);
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, Integer> e : StarServer.page(new ArrayList<>(counts.entrySet()), r)) {
			State.Gift g = state.gift(e.getKey());
			JsonObject gift = new JsonObject();
			gift.addProperty("name", g.giftName);
			gift.addProperty("path", g.giftImg);
			gift.addProperty("count", String.valueOf(e.getValue()));
			gift.addProperty("coin", String.valueOf(g.giftCoin));
			list.add(gift);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** play_user_id, page, page_size, type (1 videos, 2 pictures): the user's posted media. */
	JsonObject getRoomShareList(Request r) {
		State.User u = state.needUser(r.integer("play_user_id"));
		boolean videos = r.integer("type") == 1;
		List<JsonObject> all = new ArrayList<>();
		int photos = 0;
		int clips = 0;
		for (int i = state.posts.size() - 1; i >= 0; i--) {
			State.Post p = state.posts.get(i);
			if (p.userId != u.id) {
				continue;
			}
			if (p.video != null) {
				clips++;
				if (videos) {
					JsonObject item = new JsonObject();
					item.addProperty("path", p.cover);
					item.addProperty("playUrl", p.video);
					all.add(item);
				}
			} else {
				for (String img : p.images) {
					photos++;
					if (!videos) {
						JsonObject item = new JsonObject();
						item.addProperty("path", img);
						all.add(item);
					}
				}
			}
		}
		JsonArray list = new JsonArray();
		StarServer.page(all, r).forEach(list::add);
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.addProperty("videoDomain", server.url(""));
		o.addProperty("photoCount", photos);
		o.addProperty("videoCount", clips);
		o.add("list", list);
		return o;
	}

	/** room_id: who is in the room; type "3" the owner, "2" a guest on a seat, "1" the others. */
	JsonObject getRoomUserList(Request r) {
		State.Room room = needRoom(r.integer("room_id"));
		JsonArray list = new JsonArray();
		for (int id : room.present) {
			State.User u = state.user(id);
			JsonObject user = new JsonObject();
			user.addProperty("userId", u.id);
			user.addProperty("nickname", u.nickName);
			user.addProperty("headUrl", u.head);
			user.addProperty("gender", u.gender);
			user.addProperty("age", String.valueOf(State.age(u)));
			user.addProperty("star", State.star(u));
			user.addProperty("type", u.id == room.ownerId ? "3" : room.seats.contains(u.id) ? "2" : "1");
			list.add(user);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imageDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	private State.Room needRoom(int id) {
		State.Room room = state.room(id);
		if (room == null) {
			throw new StarServer.Fail(1, "秀场不存在");
		}
		return room;
	}

	private int giftsReceived(int userId) {
		int n = 0;
		for (State.Spend s : state.spends) {
			if (s.to == userId && s.giftId > 0) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject notEnough(State.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", NOT_ENOUGH_COIN);
		o.addProperty("msg", "星币不足");
		o.addProperty("coin", String.valueOf(u.coin));
		return o;
	}
}
