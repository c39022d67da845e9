// Stand-in for the app's server: the actions, one method each, answered from the in-memory State.
package cn.zalvalia.star.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class Actions {

	private static final String PHONE = "1\\d{10}";

	private final StarServer server;
	private final State state;

	Actions(StarServer server, Map<String, StarServer.Action> map) {
		this.server = server;
		this.state = server.state;
		map.put("GetAppInfo", this::getAppInfo);
		map.put("GetVerifyCode", this::getVerifyCode);
		map.put("Login", this::login);
		map.put("CompleteUserInfo", this::completeUserInfo);
	}

	/** user_id (unused so far). */
	JsonObject getAppInfo(Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("time", String.valueOf(System.currentTimeMillis()));
		o.addProperty("socketIP", server.host);
		o.addProperty("socketPort", String.valueOf(server.port + 1));
		o.addProperty("squareId", state.squareId);
		o.addProperty("currentVersion", state.currentVersion);
		o.addProperty("force", "0");
		o.addProperty("shareUrl", server.base);
		JsonArray ads = new JsonArray();
		for (State.Ad a : state.ads) {
			JsonObject ad = new JsonObject();
			// the app appends the user's id to both addresses
			ad.addProperty("adUrl", server.url(State.adPage(a)) + "?user_id=");
			ad.addProperty("adImgUrl", server.url(a.img));
			ad.addProperty("isShowAd", 1);
			ad.addProperty("shareTitle", a.shareTitle);
			ad.addProperty("shareContent", a.shareContent);
			ad.addProperty("shareUrl", server.url(State.adPage(a)) + "?user_id=");
			ads.add(ad);
		}
		o.add("adList", ads);
		return o;
	}

	/** p0 = phone. */
	JsonObject getVerifyCode(Request r) {
		String phone = r.p(0).trim();
		if (!phone.matches(PHONE)) {
			throw new StarServer.Fail(1, "手机号码格式不正确");
		}
		String code = String.format("%04d", state.random.nextInt(10000));
		state.codes.put(phone, code);
		System.out.println("verify code for " + phone + ": " + code);
		JsonObject o = new JsonObject();
		o.addProperty("msg", "验证码已发送");
		return o;
	}

	/** p0 = phone or OAuth uid, p1 = type (1 phone, 2 QQ, 3 WeiXin, 4 Sina), p2 = verify code ("" for OAuth). */
	JsonObject login(Request r) {
		String id = r.p(0).trim();
		int type = r.integer("p1");
		if (type < 1 || type > 4) {
			throw new StarServer.Fail(1, "登录方式不正确");
		}
		if (id.isEmpty()) {
			throw new StarServer.Fail(1, "账号不能为空");
		}
		if (type == 1) {
			if (!id.matches(PHONE)) {
				throw new StarServer.Fail(1, "手机号码格式不正确");
			}
			String kept = state.codes.get(id);
			if (kept == null || !kept.equals(r.p(2).trim())) {
				throw new StarServer.Fail(1, "验证码错误");
			}
			state.codes.remove(id);
		}
		State.User u = state.account(type, id);
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("isFirst", u.complete ? 0 : 1);
		o.addProperty("roomId", u.roomId);
		o.addProperty("nickName", u.nickName);
		o.addProperty("headUrl", server.headUrl(u));
		o.addProperty("gender", u.gender);
		o.addProperty("md5Key", u.md5Key);
		return o;
	}

	/** p0 = userId, p1 = nickName, p2 = gender (0 male, 1 female), p3 = head picture file. */
	JsonObject completeUserInfo(Request r) {
		State.User u = state.user(r.integer("p0"));
		if (u == null) {
			throw new StarServer.Fail(1, "用户不存在");
		}
		String nick = r.p(1).trim();
		if (nick.isEmpty()) {
			throw new StarServer.Fail(1, "昵称不能为空");
		}
		int gender = r.integer("p2");
		if (gender != 0 && gender != 1) {
			throw new StarServer.Fail(1, "性别不正确");
		}
		Request.Upload pic = r.file("p3");
		if ((pic == null || pic.bytes.length == 0) && u.head.isEmpty()) {
			throw new StarServer.Fail(1, "请上传头像");
		}
		if (pic != null && pic.bytes.length > 0) {
			u.head = state.store("head_" + u.id, imageExt(pic), pic.bytes);
		}
		u.nickName = nick;
		u.gender = gender;
		u.complete = true;
		JsonObject o = new JsonObject();
		o.addProperty("nickName", u.nickName);
		o.addProperty("headUrl", server.headUrl(u));
		o.addProperty("gender", u.gender);
		return o;
	}

	/** The file extension of an uploaded image: from its first bytes, else from its filename. */
	static String imageExt(Request.Upload f) {
		byte[] b = f.bytes;
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "png";
		} else if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "jpg";
		} else if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "gif";
		}
		String name = f.filename.toLowerCase();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && name.substring(dot + 1).matches("[a-z0-9]{1,5}") ? name.substring(dot + 1) : "jpg";
	}
}
