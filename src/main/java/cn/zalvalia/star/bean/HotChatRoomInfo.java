package cn.zalvalia.star.bean;

/**
 * One room in HotChatList; every count here is a String.
 */
public class HotChatRoomInfo {

	/**房间介绍*/
	public String	intro;
	/**房间号*/
	public String	roomId;
	/**分享数*/
	public String	shareCount;
	/**年龄*/
	public String	age;
	/**用户头像*/
	public String	headPath;
	/**用户昵称*/
	public String	nickName;
	/**房间名称*/
	public String	roomName;
	/**图标*/
	public String	icon;
	/**在线数*/
	public String	onlineCount;
	/** 0:在线  2：在直播  3：隐身 */
	public int	online;
	/**限制*/
	public String	limit;
	/**用户Id*/
	public String userId;
	/**魅力*/
	public String	charm;
	/**粉丝数*/
	public String	fansCount;
	/**身高*/
	public String	height;
	/**地区*/
	public String	area;
	/**星座*/
	public String	star;
}
