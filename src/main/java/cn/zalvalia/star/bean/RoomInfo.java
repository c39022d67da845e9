/*
 * Room data returned on entering a room: counts, timers, ownership, gift, socket and share
 * details, with a Share list. The no-argument constructor leaves every field at its default except
 * list, which starts as an empty ArrayList. The long constructor copies its arguments into the
 * fields.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入房间后返回的数据
 * 
 * 
 */
public class RoomInfo extends BaseRequestBean {
	/**
	 * Fixes the serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	public static final long serialVersionUID = 148612142256360944L;

	/** 贵宾数量 */

	public int vipCount;
	/** 是否是创建者 */
	public int isCreater;
	/** 关注状态 0(未关注)1(关注) 2最高级 */
	public int attentionStatus;
	/** 排名查看 */
	public int pcRank;
	/** 排名 */
	public int rank;
	/** 贵宾剩余时间 */
	public int vipTime;
	/** 禁麦剩余时间 */
	public int shieldTime;
	/** 礼物数量 */
	public int giftCount;
	/** XX秒一次点赞 */
	public int limit;
	/** 粉丝数 */
	public int fansCount;

	/** socket地址 */
	public String socketHost;

	/** 普通用户ID */
	public int userId;
	/** 房间主人ID */
	public String ownerId;
	/** 头像 */
	public String headUrl;
	/** 礼物ID */
	public String giftId;
	/** 礼物图片地址 */
	public String giftImgUrl;
	public String giftName;
	public String consumeCoin;
	public String giftCoin;
	/** 背景图片地址 */
	public String backgroundUrl;
	public String name;
	/** 全屏播放时冒泡头像 */
	public String playHeadUrl;
	/** 点赞数 */
	public String zanCount;
	public int	isOnline;

	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	/**
	 * Starts empty rather than null, so code using the no-argument constructor can add to it at
	 * once.
	 */
	public	List<Share>	list = new ArrayList<RoomInfo.Share>();

	

	/** socket端口号 */
	public int socketPort;

	public String imgDomain;

	public String videoDomain;
	public String roomName;

	public RoomInfo() {
		super();
	}

	/**
	 * Fields without a parameter, such as fansCount, consumeCoin, zanCount, isOnline, roomName and
	 * the share texts, keep their defaults: 0 for ints and null for Strings. In the parameter list
	 * socketPort follows socketHost and comes ahead of userId.
	 */
	public RoomInfo(int vipCount, int isCreater, int attentionStatus,
			int pcRank, int rank, int vipTime, int shieldTime, int giftCount,
			 int limit, String socketHost, int
			 socketPort, int userId,
			String ownerId, String headUrl, String giftId, String giftImgUrl,
			String giftName, String giftCoin, String backgroundUrl,
			String name, String playHeadUrl, List<Share> shareList,
			String imgDomain, String videoDomain) {
		super();
		this.vipCount = vipCount;
		this.isCreater = isCreater;
		this.attentionStatus = attentionStatus;
		this.pcRank = pcRank;
		this.rank = rank;
		this.vipTime = vipTime;
		this.shieldTime = shieldTime;
		this.giftCount = giftCount;
		this.limit = limit;
		this.socketHost = socketHost;
		this.socketPort = socketPort;
		this.userId = userId;
		this.ownerId = ownerId;
		this.headUrl = headUrl;
		this.giftId = giftId;
		this.giftImgUrl = giftImgUrl;
		this.giftName = giftName;
		this.giftCoin = giftCoin;
		this.backgroundUrl = backgroundUrl;
		this.name = name;
		this.playHeadUrl = playHeadUrl;
		// Replaces the default list, so a null shareList makes list null.
		this.list = shareList;
		this.imgDomain = imgDomain;
		this.videoDomain = videoDomain;

	}

	/**
	 * @ClassName: Share
	 * 
	 */
	public class Share {
		/**
		 * Share is a non-static inner class, so each instance needs an enclosing RoomInfo, as in
		 * info.new Share().
		 */
		public String imgpath;
		public int shareId;
		/** 0 是视频 1 是图片 '; */
		public int shareType;
		/** 类型为视频，才有此字段的值 */
		public String videoPath;
	}
}
