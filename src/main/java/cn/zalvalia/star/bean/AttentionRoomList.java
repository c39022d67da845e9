/*
 * Followed-users result that also carries room data per entry; unlike Attention in AttentionBean,
 * userId, fansCount and attentionCount here are Strings.
 */
package cn.zalvalia.star.bean;

import java.util.List;

/**
 * 我关注的列表 -- 包含房间列表
 * @ClassName: AttentionRoomList 
 *
 */
public class AttentionRoomList extends BaseRequestBean {

	public String imgDomain;
	public List<AttentionRoom>	list;
	
	/**
	 * Non-static inner class, so an instance needs an enclosing AttentionRoomList.
	 */
	public class AttentionRoom {
		public String	roomId;
		public int	isOnline;
		public int	gender;
		public String	age;
		public String	area;
		public String	constellation;
		public String	userId;
		public String	headUrl;
		public String	attentionCount;
		public String	roomName;
		public String	nickName;
		public String	fansCount;
		public String	icon;
		public String	intro;
	}
}
