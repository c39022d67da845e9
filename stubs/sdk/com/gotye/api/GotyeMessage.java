// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * A chat message. The sender and date are filled in by GotyeAPI.sendMessage; the date is in
 * seconds. A message that came through the relay also has the relay's id.
 */
public class GotyeMessage {
	GotyeChatTarget receiver;
	final GotyeMessageType type;
	private final String text;
	final GotyeMedia media;
	GotyeUser sender;
	long date;
	/** The relay's id, 0 until the relay has it. */
	int id;
	private byte[] extraData;

	GotyeMessage(GotyeChatTarget receiver, GotyeMessageType type, String text, String mediaPath, int duration) {
		this.receiver = receiver;
		this.type = type;
		this.text = text;
		this.media = new GotyeMedia(mediaPath, duration);
	}

	public static GotyeMessage createTextMessage(GotyeChatTarget target, String text) {
		return new GotyeMessage(target, GotyeMessageType.GotyeMessageTypeText, text, "", 0);
	}

	public static GotyeMessage createImageMessage(GotyeChatTarget target, String imagePath) {
		return new GotyeMessage(target, GotyeMessageType.GotyeMessageTypeImage, "", imagePath, 0);
	}

	/** A voice message as GotyeAPI.stopTalk makes it: a clip of durationMillis. */
	static GotyeMessage createAudioMessage(GotyeChatTarget target, String clipPath, int durationMillis) {
		return new GotyeMessage(target, GotyeMessageType.GotyeMessageTypeAudio, "", clipPath, durationMillis);
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	public long getDate() {
		return date;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	/** The extra bytes attached with putExtraData, or null when there are none. */
	public byte[] getExtraData() {
		return extraData;
	}

	public void putExtraData(byte[] data) {
		this.extraData = data;
	}
}
