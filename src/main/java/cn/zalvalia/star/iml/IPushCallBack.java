package cn.zalvalia.star.iml;

import com.gotye.api.GotyeMessage;

/**
 * 
 * @ClassName: IPushCallBack
 * @Description: 聊天信息推送接收回调接口
 * 
 */
public abstract class IPushCallBack {

	/**
	 * 
	 * @Title: onPushReceive
	 * @Description: 消息接收
	 * @param message 消息对象
	 */
	public void onPushReceive(GotyeMessage message) {

	}

}
