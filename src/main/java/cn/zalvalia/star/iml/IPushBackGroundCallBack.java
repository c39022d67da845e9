package cn.zalvalia.star.iml;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;

/**
 * 
 * @ClassName: IPushBackGroundCallBack
 * @Description: 聊天信息后台接收回调接口
 * 
 */
public class IPushBackGroundCallBack {

	/**
	 * 
	 * @Title: onPushReceive
	 * @Description: 消息接收
	 * @param message 消息对象
	 */
	public void onPushReceive(GotyeMessage message) {

	}

	/**
	 * Forwarded from ChatManager after any user detail lookup; the default does nothing, so
	 * subclasses override only what they need.
	 */
	public void onGetUserDetail(int code, GotyeUser user) {
	}
}
