// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

import java.util.Objects;

/**
 * A chat user, identified by name; nickname, gender and info (the head image URL) are profile
 * fields. Two users with the same name are equal.
 */
public class GotyeUser extends GotyeChatTarget {
	private String nickname = "";
	private String info = "";
	private GotyeUserGender gender;

	public GotyeUser(String name) {
		super(0, name);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public GotyeUserGender getGender() {
		return gender;
	}

	public void setGender(GotyeUserGender gender) {
		this.gender = gender;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GotyeUser && Objects.equals(getName(), ((GotyeUser) other).getName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}
}
