/*
 * Builds JSON command strings: each overload puts its arguments under fixed keys in a new
 * JSONObject and returns its compact text. A JSONException is only printed, so the caller still
 * gets whatever keys were put before it. With org.json, a null String argument removes its key
 * instead of writing null.
 */
package cn.zalvalia.star.iml;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketSendUtil {

	/**
	 * Example: sendMessage(5) returns {"cmd":5}.
	 */
	public static String sendMessage(int cmd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String sendMessage(int cmd, int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			jsonObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Profile fields nest under "data" while the ids stay at the top level, e.g.
	 * {"cmd":2,"userId":7,"roomId":"r1","isOwner":1,"data":{"username":"a","headUrl":"u"}}.
	 */
	public static String sendMessage(int cmd, String roomId, int userId, String headUrl, int isOwner, String username) {
		JSONObject jsonObject = new JSONObject();
		JSONObject dataJsonObject = new JSONObject();
		try {
			dataJsonObject.put("username", username);
			dataJsonObject.put("headUrl", headUrl);
			jsonObject.put("cmd", cmd);
			jsonObject.put("userId", userId);
			jsonObject.put("roomId", roomId);
			jsonObject.put("isOwner", isOwner);
			jsonObject.put("data", dataJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * bUserId is a String here, unlike the int userId of the other overloads.
	 */
	public static String sendMessage(int cmd, String bUserId, long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			jsonObject.put("bUserId", bUserId);
			jsonObject.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Same as the three-argument form plus roomId; a null roomId gives the same text as that form.
	 */
	public static String sendMessage(int cmd, String bUserId, long time, String roomId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			jsonObject.put("bUserId", bUserId);
			jsonObject.put("time", time);
			jsonObject.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 
	 * @Title: sendGift
	 * @Description: 发送礼物
	 * @return String 礼物消息的JSON
	 */
	public static String sendGift(int room_type, int msg_type, int gender, String head_url, String gift_name, String nick_name, String send_nickname, String imgPath) {
		JSONObject jsonObjectGift = new JSONObject();
		try {
			jsonObjectGift.put("room_type", room_type);
			jsonObjectGift.put("msg_type", msg_type);
			jsonObjectGift.put("gender", gender);
			jsonObjectGift.put("head_url", head_url);
			jsonObjectGift.put("gift_name", gift_name);
			// The nick_name argument is written under "nickname", not "nick_name".
			jsonObjectGift.put("nickname", nick_name);
			jsonObjectGift.put("send_nickname", send_nickname);
			jsonObjectGift.put("imgPath", imgPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjectGift.toString();
	}
}
