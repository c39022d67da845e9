// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * A chat room, identified by its id.
 */
public class GotyeRoom extends GotyeChatTarget {

	public GotyeRoom(long id) {
		super(id, "");
	}

	public long getRoomID() {
		return getId();
	}
}
