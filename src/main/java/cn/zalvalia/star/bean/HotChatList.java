/*
 * Hot chat room result: a head domain string and a list of HotChatRoomInfo rooms.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 专用于热门聊天房间列表
 * @ClassName: HotChatList 
 *
 */
public class HotChatList extends BaseRequestBean {

	private static final long serialVersionUID = 701716402654113597L;

	public String headDoamin;
	/**热门聊天房间列表*/
	public ArrayList<HotChatRoomInfo> list;
}
