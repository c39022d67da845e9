// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * The media part of a message: the local file path ("" until there is one), the relay's URL of the
 * file, and the length of a voice clip in milliseconds.
 */
public class GotyeMedia {
	private String path;
	private String url = "";
	private final int duration;

	public GotyeMedia(GotyeMediaType type) {
		this("", 0);
	}

	GotyeMedia(String path, int duration) {
		this.path = path == null ? "" : path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}

	String getUrl() {
		return url;
	}

	public int getDuration() {
		return duration;
	}
}
