package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * One post of DynamicDetailListBean; Serializable as that bean is.
 */
public class DynamicDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 未关注， 1  已关注   2 最高级
	 */
	public int	attentionStatus;
	/**
	 * 评论数
	 */
	public int	commentCount;
	/** 创建时间 */
	public String	createTime;
	/** 查看数 */
	public int	showCount;
	/** 赞数 */
	public int	voteCount;
	/** 描述信息  */
	public String	description;
	/** 是否赞过--0:否 1:是 */
	public int	isZan;
	/** 头像地址 */
	public String	headUrl;
	/** 用户id  */
	public int	userId;
	/** 用户昵称 */
	public String	nickName;
	/** 动态Id */
	public int	shareId;
	/** 0视频 1文字+图片 */
	public int	type;
	/** 占位视频的图片 */
	public String	icon;
	/**
	 * 文字+图片数组
	 */
	public String[]	imgList;
	/** 在第几页 */
	public int	length;
	/** 收藏数 */
	public int	favoriteCount;
	/**
	 * 图片路径
	 */
	public String	cover;
	/**
	 * 网路视频 ---仅type=0时有效
	 */
	public String	videoUrl;
	/**
	 * 头像路径
	 */
	public String	headDomain;
	/**
	 * 视频网路 --仅 type=0时有效
	 */
	public String	videoDomain;
	/**
	 * shareTitle, shareConetent and shareUrl carry the share text for this post.
	 */
	public String shareTitle;
	/**
	 * The misspelled name must stay as it is if it is matched to a server key.
	 */
	public String shareConetent;
	public String shareUrl;

}
