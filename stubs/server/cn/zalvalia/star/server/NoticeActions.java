// Stand-in for the app's server: the notices of the message tab (system messages, likes on my posts, gifts to me, new followers), made from State.
package cn.zalvalia.star.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NoticeActions {

	private static final String SYS_HEAD = "sys_head.png";
	private static final String NAME_COLOR = "#8E44AD";

	/** A system message of the seed. */
	static class SysMsg extends Notice {
		String content;
	}

	/** The part of seed.json that is read here. */
	static class Seed {
		List<SysMsg> sysMessages;
	}

	/** One notice of any kind: its id, time, who made it and its texts. */
	static class Notice {
		int id;
		long time;
		int userId;
		String desc1 = "";
		String desc2 = "";
		String giftIcon = "";
	}

	/** A like on a post, with the id of its notice. */
	private static class Like {
		int id;
		State.Post post;
		int userId;
		long time;
	}

	private final StarServer server;
	private final State state;
	private final List<SysMsg> sysMessages;
	/** "postId userId" -> the like, numbered when first seen. */
	private final Map<String, Like> likes = new HashMap<>();
	private int nextLike = 1;

	NoticeActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		try (InputStreamReader r = new InputStreamReader(State.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)) {
			sysMessages = new Gson().fromJson(r, Seed.class).sysMessages;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (int i = 0; i < sysMessages.size(); i++) {
			sysMessages.get(i).id = i + 1;
			sysMessages.get(i).time = System.currentTimeMillis() - 3600_000L * (sysMessages.size() - i);
		}
		state.files.put(SYS_HEAD, State.png(SYS_HEAD, 120, 120));
		map.put("GetMsgList", this::getMsgList);
		map.put("GetSysMsg", this::getSysMsg);
		map.put("GetAttentionShareNoticeList", this::getShareNotices);
		map.put("GetUserGiftNoticeList", this::getGiftNotices);
		map.put("GetAttentionNoticeList", this::getAttentionNotices);
	}

	/** user_id, sys_msg_id, share_id, gift_id, att_id (the newest ids seen): how many of each are newer, and the newest. */
	JsonObject getMsgList(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		JsonObject o = new JsonObject();
		int sys = 0;
		for (SysMsg m : sysMessages) {
			if (m.id > r.integer("sys_msg_id")) {
				sys++;
			}
		}
		SysMsg last = sysMessages.isEmpty() ? null : sysMessages.get(sysMessages.size() - 1);
		o.addProperty("sysIdCount", sys);
		o.addProperty("sysContent", last == null ? "" : last.content);
		o.addProperty("sysTime", last == null ? "" : time(last.time));
		int share = summary(o, "share", likeNotices(u), r.integer("share_id"));
		int gift = summary(o, "gift", giftNotices(u), r.integer("gift_id"));
		int att = summary(o, "att", attentionNotices(u), r.integer("att_id"));
		o.addProperty("total", sys + share + gift + att);
		return o;
	}

	/** user_id, get_type (2 the newest, 1 older than last_id), last_id, size: the system messages. */
	JsonObject getSysMsg(Request r) {
		state.needUser(r.integer("user_id"));
		JsonArray list = new JsonArray();
		for (SysMsg m : page(newestFirst(new ArrayList<>(sysMessages)), r)) {
			JsonObject item = new JsonObject();
			item.addProperty("messageId", m.id);
			item.addProperty("content", m.content);
			item.addProperty("headPath", SYS_HEAD);
			item.addProperty("createTime", time(m.time));
			item.addProperty("userId", "0");
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("headDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** The likes on the user's posts, paged as GetSysMsg. */
	JsonObject getShareNotices(Request r) {
		JsonArray list = new JsonArray();
		for (Notice n : page(likeNotices(state.needUser(r.integer("user_id"))), r)) {
			JsonObject item = new JsonObject();
			item.addProperty("shareId", n.id);
			item.addProperty("headUrl", state.user(n.userId).head);
			item.addProperty("desc", n.desc1 + " " + n.desc2);
			item.addProperty("time", time(n.time));
			item.addProperty("userId", String.valueOf(n.userId));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** The gifts given to the user, paged as GetSysMsg. */
	JsonObject getGiftNotices(Request r) {
		return noticeList(page(giftNotices(state.needUser(r.integer("user_id"))), r));
	}

	/** The follows of the user, paged as GetSysMsg. */
	JsonObject getAttentionNotices(Request r) {
		return noticeList(page(attentionNotices(state.needUser(r.integer("user_id"))), r));
	}

	private List<Notice> likeNotices(State.User u) {
		numberLikes();
		List<Notice> all = new ArrayList<>();
		for (Like l : likes.values()) {
			if (l.post.userId == u.id && l.userId != u.id && l.post.zans.contains(l.userId)) {
				Notice n = notice(l.id, l.time, l.userId);
				n.desc2 = "赞了你的动态：" + html(l.post.text);
				all.add(n);
			}
		}
		return newestFirst(all);
	}

	private List<Notice> giftNotices(State.User u) {
		List<Notice> all = new ArrayList<>();
		for (State.Spend s : state.spends) {
			if (s.to == u.id && s.giftId > 0) {
				State.Gift g = state.gift(s.giftId);
				Notice n = notice(s.id, s.time, s.from);
				n.desc2 = "送给你1个" + html(g.giftName);
				n.giftIcon = g.giftImg;
				all.add(n);
			}
		}
		return newestFirst(all);
	}

	private List<Notice> attentionNotices(State.User u) {
		List<Notice> all = new ArrayList<>();
		for (State.Follow f : state.follows) {
			if (f.to == u.id) {
				Notice n = notice(f.id, f.time, f.from);
				n.desc2 = "关注了你";
				all.add(n);
			}
		}
		return newestFirst(all);
	}

	/** Gives each like in State without a notice the next ids, the oldest first. */
	private void numberLikes() {
		List<Like> fresh = new ArrayList<>();
		for (State.Post p : state.posts) {
			for (int userId : p.zans) {
				if (!likes.containsKey(p.id + " " + userId)) {
					Like l = new Like();
					l.post = p;
					l.userId = userId;
					l.time = p.zanTimes.getOrDefault(userId, System.currentTimeMillis());
					fresh.add(l);
				}
			}
		}
		fresh.sort(Comparator.comparingLong((Like l) -> l.time));
		for (Like l : fresh) {
			l.id = nextLike++;
			likes.put(l.post.id + " " + l.userId, l);
		}
	}

	private Notice notice(int id, long time, int userId) {
		Notice n = new Notice();
		n.id = id;
		n.time = time;
		n.userId = userId;
		n.desc1 = "<font color=\"" + NAME_COLOR + "\">" + html(state.user(userId).nickName) + "</font>";
		return n;
	}

	/** Puts the count of notices newer than seen, and the newest's text and time, under prefix. */
	private static int summary(JsonObject o, String prefix, List<Notice> newest, int seen) {
		int count = 0;
		for (Notice n : newest) {
			if (n.id > seen) {
				count++;
			}
		}
		o.addProperty(prefix + "IdCount", count);
		o.addProperty(prefix + "Content", newest.isEmpty() ? "" : newest.get(0).desc1 + " " + newest.get(0).desc2);
		o.addProperty(prefix + "Time", newest.isEmpty() ? "" : time(newest.get(0).time));
		return count;
	}

	private JsonObject noticeList(List<Notice> notices) {
		JsonArray list = new JsonArray();
		for (Notice n : notices) {
			JsonObject item = new JsonObject();
			item.addProperty("id", n.id);
			item.addProperty("headUrl", state.user(n.userId).head);
			item.addProperty("giftIcon", n.giftIcon);
			item.addProperty("desc1", n.desc1);
			item.addProperty("desc2", n.desc2);
			item.addProperty("time", time(n.time));
			item.addProperty("userId", String.valueOf(n.userId));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** get_type 2: the newest size notices; 1: the size notices before last_id. */
	private static <T extends Notice> List<T> page(List<T> newest, Request r) {
		List<T> page = new ArrayList<>();
		for (T n : newest) {
			if (page.size() < r.integer("size") && (r.integer("get_type") != 1 || n.id < r.integer("last_id"))) {
				page.add(n);
			}
		}
		return page;
	}

	private static <T extends Notice> List<T> newestFirst(List<T> all) {
		all.sort(Comparator.comparingInt((Notice n) -> n.id).reversed());
		return all;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
