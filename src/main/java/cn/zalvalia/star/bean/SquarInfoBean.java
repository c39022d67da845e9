/*
 * Square entry carrying user, room and media fields; type chooses between video and image.
 */
package cn.zalvalia.star.bean;

import java.util.List;

/**
 * 用于生活工作，家居服务，邻居，通信列表，嗨聊我主播，精彩推荐，好友分享，热聊天 ，1为视频 ，0 没有视频 1.视频链接，0.用户头像
 * 
 * @ClassName: SquarInfoBean
 * 
 */
public class SquarInfoBean extends BaseRequestBean {

	public String age;
	public String anchorUrl;
	public int gender;
	public String headUrl;
	public String nickName;
	public String mRoomHostId;
	public String playUrl;
	public String roomId;
	public String star;
	/** 0：视频 1：图片 */
	public int type;
	/**
	 * PostImage is a non-static inner class of PostImageBean, so each element needs an enclosing
	 * PostImageBean.
	 */
	public List<PostImageBean.PostImage> imgs;
	public String icon;
	public String doMain;
	public List<String> nicks;

	public String coverImg;

}
