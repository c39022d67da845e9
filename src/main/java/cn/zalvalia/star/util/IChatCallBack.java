package cn.zalvalia.star.util;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;

/**
 * Base class with empty defaults; ChatManager forwards Gotye events here, and subclasses override
 * only what they use.
 */
public abstract class IChatCallBack {
	/**
	 * 退出结果回调
	 * 
	 * @param code
	 *            错误码
	 */
	public void onLogout(int code) {
	}

	/**
	 * 登录完成后回调
	 * 
	 * @param code
	 *            错误码
	 * @param currentLoginUser
	 *            当前登录用户的信息
	 */
	public void onLogin(int code, GotyeUser currentLoginUser) {

	}

	/**
	 * 正在重连服务器时回调，页面可以显示一个正在连接图示
	 * 
	 * @param code
	 *            错误码
	 * @param currentLoginUser
	 *            当前登录用户的信息
	 */
	public void onReconnecting(int code, GotyeUser currentLoginUser) {

	}

	/**
	 * 通知收到新消息
	 * 
	 * @param message
	 *            收到的消息
	 */
	public void onReceiveMessage(GotyeMessage message) {

	}

	/**
	 * 发送消息的回调
	 * 
	 * @param code
	 *            错误码
	 * @param message
	 *            发送的消息
	 */
	public void onSendMessage(int code, GotyeMessage message) {

	}

	/**
	 * 获取本地聊天信息回调
	 * 
	 * @param code
	 *            错误码
	 * @param totalCount
	 *            消息总数
	 */
	public void onGetMessageList(int code, int totalCount) {
	}

	/**
	 * 上传用户信息修改回调
	 * 
	 * @param code
	 *            错误码
	 * @param user
	 *            当前登录用户信息
	 */
	public void onModifyUserInfo(int code, GotyeUser user) {
	}

	/**
	 * 开始说话的回调
	 * 
	 * @param code
	 * @param target
	 */
	public void onStartTalk(int code, boolean isRealTime, int targetType, GotyeChatTarget target) {

	}

	/**
	 * 结束说话后的回调
	 * 
	 * @param code
	 * @param message
	 * @param isVoiceReal
	 */
	public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {

	}

	/**
	 * 进入直播间的回调
	 * 
	 * @param code
	 *            返回码
	 * @param room
	 *            当前房间
	 */
	public void onEnterRoom(int code, GotyeRoom room) {

	}

	/**
	 * 停止播放消息的回调
	 * 
	 * @param code
	 *            播放的错误码
	 */
	public void onPlayStop(int code) {

	}

	/**
	 * 开始播放消息的回调
	 * 
	 * @param code
	 *            播放的错误码
	 * @param message
	 *            播放的消息
	 */
	public void onPlayStart(int code, GotyeMessage message) {

	}

	/**
	 * IM SDK消息下载完成的回调
	 * 
	 * @param code
	 *            错误码
	 * @param message
	 *            下载完成数据的对应消息
	 */
	public void onDownloadMediaInMessage(int code, GotyeMessage message) {

	}

	/**
	 * 获取用户信息的回调
	 * 
	 * @param code
	 * @param user
	 */
	public void onGetUserDetail(int code, GotyeUser user) {

	}
}
