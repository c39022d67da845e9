// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * The media part of a message: the local file path, or "" when the message has none, and the
 * length of a voice clip in milliseconds.
 */
public class GotyeMedia {
	private final String path;
	private final int duration;

	GotyeMedia(String path, int duration) {
		this.path = path == null ? "" : path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}
}
