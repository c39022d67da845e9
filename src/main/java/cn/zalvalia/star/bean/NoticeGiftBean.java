/*
 * Gift notice result: an image domain and NoticeGift entries; each entry has two description
 * texts, desc1 and desc2, an int id and a String userId.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 礼物的通知列表
 * 
 * @ClassName: NoticeGiftBean
 * 
 */
public class NoticeGiftBean extends BaseRequestBean {
	public String imgDomain;
	public ArrayList<NoticeGift> list;

	/**
	 * @ClassName: NoticeGift
	 * 
	 */
	public class NoticeGift {

		/** 用户头像地址 */
		public String headUrl;
		public String giftIcon;
		/** 消息描述 */
		public String desc1;
		/** 描述 */
		public String desc2;
		public int id;
		/** 时间 */
		public String time;
		public String userId;
	}

}
