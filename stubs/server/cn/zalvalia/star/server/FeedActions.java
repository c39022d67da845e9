// Stand-in for the app's server: the actions of the posts (the feed, likes, comments).
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class FeedActions {

	/** get_type of GetLastList: the newest posts; any other: those older than last_id. */
	private static final int NEWEST_POSTS = 1;
	/** get_type of GetCommentList: the newest comments; any other: those older than last_id. */
	private static final int NEWEST_COMMENTS = 2;

	private final StarServer server;
	private final State state;

	FeedActions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetLastList", this::getLastList);
		map.put("AddZan", this::addZan);
		map.put("GetCommentList", this::getCommentList);
		map.put("AddShareComment", this::addShareComment);
		map.put("PostImage", this::postImage);
		map.put("PostVideo", this::postVideo);
		map.put("GetAnchorShareList", this::getAnchorShareList);
		map.put("GetAnchorImgList", this::getAnchorImgList);
	}

	/** user_id, page, page_size: the user's posts, newest first. */
	JsonObject getAnchorShareList(Request r) {
		return posts(StarServer.page(postsOf(state.needUser(r.integer("user_id"))), r), 0);
	}

	/** user_id, page, page_size, content: the pictures of the user's posts, newest first. */
	JsonObject getAnchorImgList(Request r) {
		List<JsonObject> photos = new ArrayList<>();
		for (State.Post p : postsOf(state.needUser(r.integer("user_id")))) {
			for (int i = 0; i < p.images.size(); i++) {
				JsonObject photo = new JsonObject();
				photo.addProperty("id", p.id * 100 + i);
				photo.addProperty("path", p.images.get(i));
				photos.add(photo);
			}
		}
		JsonArray list = new JsonArray();
		StarServer.page(photos, r).forEach(list::add);
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	private List<State.Post> postsOf(State.User u) {
		List<State.Post> found = new ArrayList<>();
		for (int i = state.posts.size() - 1; i >= 0; i--) {
			if (state.posts.get(i).userId == u.id) {
				found.add(state.posts.get(i));
			}
		}
		return found;
	}

	/** p0 = user, p1 = text, p2 = how many pictures, p3... = the pictures. */
	JsonObject postImage(Request r) {
		State.User u = state.needUser(r.integer("p0"));
		int count = r.integer("p2");
		State.Post p = new State.Post();
		JsonArray list = new JsonArray();
		for (int i = 0; i < count; i++) {
			Request.Upload pic = r.file("p" + (3 + i));
			if (pic == null || pic.bytes.length == 0) {
				throw new StarServer.Fail(1, "未添加照片");
			}
			String name = state.store("photo_" + u.id, Actions.imageExt(pic), pic.bytes);
			p.images.add(name);
			JsonObject path = new JsonObject();
			path.addProperty("path", name);
			list.add(path);
		}
		if (count < 1) {
			throw new StarServer.Fail(1, "未添加照片");
		}
		p.userId = u.id;
		p.text = r.p(1);
		state.post(p);
		JsonObject o = new JsonObject();
		o.addProperty("photoDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** p0 = user, p1 = the video, p2 = text, p3 = its seconds, p4 = its cover picture. */
	JsonObject postVideo(Request r) {
		State.User u = state.needUser(r.integer("p0"));
		Request.Upload video = r.file("p1");
		Request.Upload cover = r.file("p4");
		if (video == null || video.bytes.length == 0 || cover == null || cover.bytes.length == 0) {
			throw new StarServer.Fail(1, "未添加视频");
		}
		State.Post p = new State.Post();
		p.userId = u.id;
		p.text = r.p(2);
		p.seconds = r.integer("p3");
		p.video = state.store("video_" + u.id, "mp4", video.bytes);
		p.cover = state.store("cover_" + u.id, Actions.imageExt(cover), cover.bytes);
		state.post(p);
		JsonObject o = new JsonObject();
		o.addProperty("playUrl", server.url(p.video));
		o.addProperty("coverImg", server.url(p.cover));
		return o;
	}

	/** get_type, last_id, size, user_id ("0" for a guest): posts, newest first. */
	JsonObject getLastList(Request r) {
		boolean newest = r.integer("get_type") == NEWEST_POSTS;
		int lastId = r.integer("last_id");
		List<State.Post> found = new ArrayList<>();
		for (int i = state.posts.size() - 1; i >= 0 && found.size() < r.integer("size"); i--) {
			State.Post p = state.posts.get(i);
			if (newest || p.id < lastId) {
				found.add(p);
			}
		}
		return posts(found, r.integer("user_id"));
	}

	/** The posts as HotLists, seen by the user viewer (0 for a guest). */
	JsonObject posts(List<State.Post> posts, int viewer) {
		JsonArray list = new JsonArray();
		for (State.Post p : posts) {
			State.User u = state.user(p.userId);
			JsonObject o = new JsonObject();
			o.addProperty("shareId", String.valueOf(p.id));
			o.addProperty("userId", String.valueOf(u.id));
			o.addProperty("nickName", u.nickName);
			o.addProperty("headUrl", u.head);
			o.addProperty("gender", u.gender);
			o.addProperty("icon", "");
			o.addProperty("online", state.online(u) ? 1 : 0);
			o.addProperty("roomId", String.valueOf(u.roomId));
			o.addProperty("description", p.text);
			o.addProperty("createTime", time(p.time));
			o.addProperty("shareType", p.video != null ? 1 : 0);
			JsonArray images = new JsonArray();
			if (p.video != null) {
				images.add(p.cover);
				o.addProperty("videoPath", p.video);
			} else {
				p.images.forEach(images::add);
			}
			o.add("imgList", images);
			// the app shows 0 as "liked"
			o.addProperty("isZan", p.zans.contains(viewer) ? 0 : 1);
			o.addProperty("zanCount", p.zans.size());
			o.addProperty("commentCount", p.comments.size());
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("imgDomain", server.url(""));
		o.addProperty("videoDomain", server.url(""));
		o.addProperty("shareContent", "#nickName#发布了新动态，快来看看");
		o.addProperty("shareUrl", server.base + "share");
		o.add("list", list);
		return o;
	}

	/** user_id, share_id, imei: a user likes a post once. */
	JsonObject addZan(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.Post p = needPost(r.integer("share_id"));
		if (!p.zans.add(u.id)) {
			throw new StarServer.Fail(1, "已赞过");
		}
		p.zanTimes.put(u.id, System.currentTimeMillis());
		return new JsonObject();
	}

	/** share_id, user_id, get_type, last_id, size: a post's comments, newest first. */
	JsonObject getCommentList(Request r) {
		State.Post p = needPost(r.integer("share_id"));
		boolean newest = r.integer("get_type") == NEWEST_COMMENTS;
		int lastId = r.integer("last_id");
		JsonArray list = new JsonArray();
		for (int i = p.comments.size() - 1; i >= 0 && list.size() < r.integer("size"); i--) {
			State.Comment c = p.comments.get(i);
			if (newest || c.id < lastId) {
				State.User u = state.user(c.userId);
				JsonObject o = new JsonObject();
				o.addProperty("id", c.id);
				o.addProperty("userId", u.id);
				o.addProperty("nickName", u.nickName);
				o.addProperty("headUrl", u.head);
				o.addProperty("icon", "");
				o.addProperty("gender", u.gender);
				o.addProperty("content", c.content);
				o.addProperty("createTime", time(c.time));
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("headDomain", server.url(""));
		o.add("list", list);
		return o;
	}

	/** user_id, share_id, content. */
	JsonObject addShareComment(Request r) {
		State.User u = state.needUser(r.integer("user_id"));
		State.Post p = needPost(r.integer("share_id"));
		String content = r.str("content").trim();
		if (content.isEmpty()) {
			throw new StarServer.Fail(1, "内容不能为空");
		}
		state.comment(p, u.id, content);
		return new JsonObject();
	}

	private State.Post needPost(int id) {
		State.Post p = state.post(id);
		if (p == null) {
			throw new StarServer.Fail(1, "动态不存在");
		}
		return p;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}
}
