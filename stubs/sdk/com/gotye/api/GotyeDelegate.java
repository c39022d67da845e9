// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * Receives GotyeAPI events on the main thread. Every method does nothing; subclasses override the
 * ones they need. A code of 0 means success.
 */
public class GotyeDelegate {

	public void onLogin(int code, GotyeUser currentLoginUser) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser currentLoginUser) {
	}

	public void onEnterRoom(int code, GotyeRoom room) {
	}

	public void onLeaveRoom(int code, GotyeRoom room) {
	}

	public void onGetUserDetail(int code, GotyeUser user) {
	}

	public void onModifyUserInfo(int code, GotyeUser user) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
	}

	public void onGetMessageList(int code, int totalCount) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onPlayStop(int code) {
	}

	public void onPlayStart(int code, GotyeMessage message) {
	}

	public void onPlaying(int time, int progress) {
	}
}
