// Stand-in for the app's server: the in-memory state (users, rooms, posts, follows, gifts, ads, verify codes, files), seeded from seed.json.
package cn.zalvalia.star.server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class State {

	static class User {
		int id;
		/** Login type: 1 phone, 2 QQ, 3 WeiXin, 4 Sina. */
		int type;
		/** Phone number or OAuth uid. */
		String account;
		String nickName = "";
		/** 0 male, 1 female. */
		int gender;
		/** Name of the head picture under files/, "" for none. */
		String head = "";
		/** 0 = no room. */
		int roomId;
		String roomName = "";
		/** Whether the profile was ever completed. */
		boolean complete;
		String md5Key;
		/** 星币 */
		int coin;
		/** "yyyy-MM-dd", "" when not given. */
		String birthday = "";
		String area = "";
		/** The ids of the users this user follows. */
		final Set<Integer> following = new LinkedHashSet<>();
	}

	static class Room {
		int id;
		int ownerId;
		/** 容纳人数 */
		int limit;
		int zanCount;
		/** Name of the background picture under files/. */
		String background;
		/** The users in the room, in order of entry. */
		final Set<Integer> present = new LinkedHashSet<>();
		/** The guests on the seats, at most six. */
		final List<Integer> seats = new ArrayList<>();
		/** user id -> when he last liked the room (ms). */
		final Map<Integer, Long> zans = new HashMap<>();
	}

	/** A post: pictures with a text, or a video with its cover. */
	static class Post {
		int id;
		int userId;
		String text = "";
		/** Names of the pictures under files/. */
		List<String> images = new ArrayList<>();
		/** Name of the video under files/, null for a picture post. */
		String video;
		/** Name of the video's cover under files/. */
		String cover;
		int seconds;
		long time;
		/** The users who liked the post. */
		final Set<Integer> zans = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		/** user id -> when he liked the post (ms), kept with zans. */
		final Map<Integer, Long> zanTimes = new HashMap<>();
	}

	static class Comment {
		int id;
		int userId;
		String content;
		long time;
	}

	/** A follow: who began to follow whom, and when. */
	static class Follow {
		int id;
		int from;
		int to;
		long time;
	}

	/** Something given: a gift, or coins spent on pulling popularity (giftId 0, to 0). */
	static class Spend {
		int id;
		int from;
		int to;
		int giftId;
		int coin;
		long time;
	}

	/** A gift given before the start: from, to, giftId, and how many hours before. */
	static class GivenGift {
		int from;
		int to;
		int giftId;
		int hoursAgo;
	}

	static class Ad {
		int id;
		String img;
		String shareTitle;
		String shareContent;
	}

	static class Gift {
		int id;
		String giftName;
		int giftCoin;
		String giftImg;
	}

	final SecureRandom random = new SecureRandom();
	final int squareId;
	final String currentVersion;
	final Map<Integer, User> users = new LinkedHashMap<>();
	/** "type:account" -> user. */
	final Map<String, User> accounts = new HashMap<>();
	final List<Ad> ads = new ArrayList<>();
	final List<Gift> gifts = new ArrayList<>();
	final Map<Integer, Room> rooms = new LinkedHashMap<>();
	final List<Post> posts = new ArrayList<>();
	final List<Spend> spends = new ArrayList<>();
	final List<Follow> follows = new ArrayList<>();
	/** Reports as "user_id type item_id content". */
	final List<String> reports = new ArrayList<>();
	/** Coins spent on pulling popularity for a room. */
	final int popularityCoin;
	/** phone -> last verify code sent. */
	final Map<String, String> codes = new HashMap<>();
	/** name -> bytes, served at files/name. */
	final Map<String, byte[]> files = new HashMap<>();
	private int nextUserId = 100001;
	private int nextFile = 1;
	private int nextPost = 1;
	private int nextComment = 1;
	private int nextSpend = 1;
	private int nextFollow = 1;

	/** The shape of seed.json. */
	static class Seed {
		int squareId;
		String currentVersion;
		List<User> users;
		List<Ad> ads;
		List<Gift> gifts;
		List<Room> rooms;
		List<Post> posts;
		List<GivenGift> given;
		int popularityCoin;
	}

	State() {
		InputStream in = State.class.getResourceAsStream("seed.json");
		Seed seed;
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		squareId = seed.squareId;
		currentVersion = seed.currentVersion;
		popularityCoin = seed.popularityCoin;
		for (User u : seed.users) {
			u.type = 1;
			u.complete = true;
			add(u);
			files.put(u.head, png(u.head, 120, 120));
		}
		for (User u : seed.users) {
			for (int to : u.following) {
				follow(u.id, to);
			}
		}
		for (Ad a : seed.ads) {
			ads.add(a);
			files.put(a.img, png(a.img, 640, 240));
			files.put(adPage(a), ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(a.shareTitle)
					+ "</title></head><body><h1>" + html(a.shareTitle) + "</h1><p>" + html(a.shareContent)
					+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		for (Gift g : seed.gifts) {
			gifts.add(g);
			files.put(g.giftImg, png(g.giftImg, 96, 96));
		}
		for (Room r : seed.rooms) {
			rooms.put(r.id, r);
			files.put(r.background, png(r.background, 640, 320));
		}
		for (Post p : seed.posts) {
			p.id = nextPost++;
			p.time = System.currentTimeMillis() - 3600_000L * (seed.posts.size() - p.id);
			posts.add(p);
			for (String img : p.images) {
				files.put(img, png(img, 320, 320));
			}
		}
		for (GivenGift g : seed.given) {
			spend(g.from, g.to, g.giftId, gift(g.giftId).giftCoin).time -= 3600_000L * g.hoursAgo;
		}
	}

	Room room(int id) {
		return rooms.get(id);
	}

	/** The room of a user, or null. */
	Room roomOf(User u) {
		return rooms.get(u.roomId);
	}

	/** A user or the Fail "用户不存在". */
	User needUser(int id) {
		User u = users.get(id);
		if (u == null) {
			throw new StarServer.Fail(1, "用户不存在");
		}
		return u;
	}

	int fansCount(int userId) {
		int n = 0;
		for (User u : users.values()) {
			if (u.following.contains(userId)) {
				n++;
			}
		}
		return n;
	}

	Gift gift(int id) {
		for (Gift g : gifts) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	Post post(int id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** Adds a new post, dated now. */
	void post(Post p) {
		p.id = nextPost++;
		p.time = System.currentTimeMillis();
		posts.add(p);
	}

		Comment comment(Post p, int userId, String content) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.userId = userId;
		c.content = content;
		c.time = System.currentTimeMillis();
		p.comments.add(c);
		return c;
	}

	/** Coins' worth of gifts the user received (魅力). */
	int charm(int userId) {
		int n = 0;
		for (Spend s : spends) {
			if (s.to == userId && s.giftId > 0) {
				n += s.coin;
			}
		}
		return n;
	}

	/** Whether the user is in his own room. */
	boolean online(User u) {
		Room r = roomOf(u);
		return r != null && r.present.contains(u.id);
	}

	/** Records coins given from one user to another (a gift) or spent (to 0). */
	Spend spend(int from, int to, int giftId, int coin) {
		Spend s = new Spend();
		s.id = nextSpend++;
		s.from = from;
		s.to = to;
		s.giftId = giftId;
		s.coin = coin;
		s.time = System.currentTimeMillis();
		spends.add(s);
		return s;
	}

	/** Records that from began to follow to. */
	Follow follow(int from, int to) {
		Follow f = new Follow();
		f.id = nextFollow++;
		f.from = from;
		f.to = to;
		f.time = System.currentTimeMillis();
		follows.add(f);
		return f;
	}

	/** Whole years since the birthday, 0 when not given. */
	static int age(User u) {
		return u.birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
	}

	private static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座" };
	/** The first day of the next sign in each month. */
	private static final int[] STAR_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** 星座 of the birthday, "" when not given. */
	static String star(User u) {
		if (u.birthday.isEmpty()) {
			return "";
		}
		LocalDate d = LocalDate.parse(u.birthday);
		int m = d.getMonthValue() - 1;
		return STARS[d.getDayOfMonth() < STAR_DAYS[m] ? m : (m + 1) % 12];
	}

	static String adPage(Ad a) {
		return "ad_" + a.id + ".html";
	}

	User user(int id) {
		return users.get(id);
	}

	/** Finds the user of (type, account), or creates a new one with an uncompleted profile. */
	User account(int type, String account) {
		User u = accounts.get(type + ":" + account);
		if (u == null) {
			u = new User();
			u.id = nextUserId;
			u.type = type;
			u.account = account;
			add(u);
		}
		return u;
	}

	/** Stores bytes under a new unique name ("prefix_N.ext") and returns the name. */
	String store(String prefix, String ext, byte[] bytes) {
		String name = prefix + "_" + (nextFile++) + "." + ext;
		files.put(name, bytes);
		return name;
	}

	private void add(User u) {
		byte[] key = new byte[16];
		random.nextBytes(key);
		StringBuilder hex = new StringBuilder();
		for (byte b : key) {
			hex.append(String.format("%02x", b));
		}
		u.md5Key = hex.toString();
		users.put(u.id, u);
		accounts.put(u.type + ":" + u.account, u);
		nextUserId = Math.max(nextUserId, u.id + 1);
	}

	/** A solid-colour PNG, the colour taken from the name. */
	static byte[] png(String name, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.45f, 0.9f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
