/*
 * Callback invoked with a chat message to show its user's info.
 */
package cn.zalvalia.star.fragment.tab3;

import com.gotye.api.GotyeMessage;

public interface ShowUserInfoListener {
	void showUserInfo(GotyeMessage msg);
}
