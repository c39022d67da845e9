package cn.zalvalia.star;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A second phone on the chat relay of the server stand-in, logged in there as a user. */
public class ChatPhone {

	private final String token;
	/** The id of the last message heard. */
	private int heard;

	public ChatPhone(String user) throws IOException {
		// The token from this login goes with every later call.
		token = AppRunner.call("gotye/Login", "user=" + user).get("token").getAsString();
	}

	public ChatPhone enter(long room) throws IOException {
		AppRunner.call("gotye/EnterRoom", "token=" + token + "&room=" + room);
		return this;
	}

	/** Sends a text to "user:NAME" or "room:ID", with the extra JSON (or null); returns the message. */
	public JsonObject send(String to, String text, String extra) throws IOException {
		// The text is URL-encoded; "to" is passed as it is.
		return AppRunner.call("gotye/Send", "token=" + token + "&to=" + to + "&type=GotyeMessageTypeText&text="
				+ encode(text) + (extra == null ? "" : "&extra=" + base64(extra.getBytes(StandardCharsets.UTF_8))));
	}

	/** Sends a picture ("Image") or a voice clip ("Audio") of the bytes, with the extra JSON (or null). */
	public JsonObject sendFile(String to, String type, byte[] bytes, String name, int millis, String extra)
			throws IOException {
		// name is not encoded, so it must be URL-safe. The duration is in milliseconds.
		return AppRunner.call("gotye/Send", "token=" + token + "&to=" + to + "&type=GotyeMessageType" + type
				+ "&media=" + base64(bytes) + "&name=" + name + "&duration=" + millis
				+ (extra == null ? "" : "&extra=" + base64(extra.getBytes(StandardCharsets.UTF_8))));
	}

	/** The messages heard since the last call, waiting a while for one. */
	public JsonArray hear() throws IOException {
		JsonObject answer = AppRunner.call("gotye/Poll", "token=" + token + "&after=" + heard);
		// heard starts at 0, so the first poll asks for everything. Keeping seq means each later
		// poll asks only for newer messages.
		heard = answer.get("seq").getAsInt();
		return answer.getAsJsonArray("messages");
	}

	/** The card that the app sends with each square message: the sender's nick, age and the like. */
	public static String card(String nick, int gender, int type) {
		// The JSON is built by hand, so the nick must hold no quote or backslash. Age and star are
		// fixed.
		return "{\"nickName\":\"" + nick + "\",\"gender\":" + gender + ",\"age\":\"25\",\"star\":\"双鱼座\",\"icon\":\"\",\"headUrl\":\"\",\"type\":"
				+ type + "}";
	}

	private static String base64(byte[] bytes) {
		// Base64 output holds '+', '/' and '=', which a query would misread, so it is URL-encoded
		// too.
		return encode(Base64.getEncoder().encodeToString(bytes));
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
