// Stand-in for the app's server: the in-memory state (users, ads, gifts, verify codes, files), seeded from seed.json.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
	/** phone -> last verify code sent. */
	final Map<String, String> codes = new HashMap<>();
	/** name -> bytes, served at files/name. */
	final Map<String, byte[]> files = new HashMap<>();
	private int nextUserId = 100001;
	private int nextFile = 1;

	/** The shape of seed.json. */
	static class Seed {
		int squareId;
		String currentVersion;
		List<User> users;
		List<Ad> ads;
		List<Gift> gifts;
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
		for (User u : seed.users) {
			u.type = 1;
			u.complete = true;
			add(u);
			files.put(u.head, png(u.head, 120, 120));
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
