package cn.zalvalia.star.bean;

/**
 * 点击热门广场进入聊天室信息
 * @ClassName: HotInfo 
 *
 */
public class HotInfo {

	/**分享id*/
	public String	shareId;
	/**	 主播名称*/
	public String	nickName;
	/** 图片信息 */
	public String []	imgList;
	/**0 嗨推 1嗨房*/
	public int shareType;
	/**
	 * Text shown with the share.
	 */
	public String	description;
	/**头像url*/
	public String	headUrl;
	/**关注*/
	public String attention;
	/**创建时间*/
	public String	createTime;
	/**
	 * commentCount is an int, while zanCount below is also an int.
	 */
	public int	commentCount;
	public String videoPath;
	/**是否点赞过*/
	public int isZan;
	/**赞数*/
	public int	zanCount;
	/**
	 * icon is a path string from the server.
	 */
	public String icon;
	/**房间id*/
	public String	roomId;
	/**主播id*/
	public String userId;
	/**主播性别*/
	public int gender;
	/**是否在线 0:在线  2：在直播  3：隐身 */
	public int online;
}
