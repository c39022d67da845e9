// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * Something a message can be addressed to: a user (id 0, known by name) or a room (known by id).
 */
public abstract class GotyeChatTarget {
	private final long id;
	private final String name;

	GotyeChatTarget(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
