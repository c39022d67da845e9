/*
 * System message result: a head domain plus Msg items.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 系统消息
 * 
 * @ClassName: MsgBean
 * 
 */
public class MsgBean extends BaseRequestBean {

	public String headDomain;
	public ArrayList<Msg> list;

	/**
	 * Non-static inner class; creating one needs an enclosing MsgBean, as in bean.new Msg().
	 */
	public class Msg {
		public String content;
		/** 头像路径 */
		public String headPath;
		/** 消息id */
		public int messageId;
		/** 时间 */
		public String createTime;
		//用户Id
		public String userId;
	}
}
