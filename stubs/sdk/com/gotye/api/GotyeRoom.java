// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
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
