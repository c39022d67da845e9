/*
 * Room display data; gender starts at -1, so one never assigned reads -1 rather than 0.
 */
package cn.zalvalia.star.bean;

/**
 * 房间信息类
 * 
 */
public class RoomBean {

	/** 头像地址 */
	public String headUrl;
	/** 昵称 */
	public String nickName;
	public int gender = -1;
	public String giftNameRange;
	public String imgPath;
	public String receiverNameRange;

}
