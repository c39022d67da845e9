// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * The media part of a message: the local file path, or "" when the message has none.
 */
public class GotyeMedia {
	private final String path;

	GotyeMedia(String path) {
		this.path = path == null ? "" : path;
	}

	public String getPath() {
		return path;
	}
}
