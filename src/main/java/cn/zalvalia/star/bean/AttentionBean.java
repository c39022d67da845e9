/*
 * Followed-users result: a top-level giftCount, image and video domains, and a list of Attention
 * entries.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 我关注的列表
 * 
 * @ClassName: AttentionBean
 * 
 */
public class AttentionBean extends BaseRequestBean {

	public int giftCount;
	public String imgDomain;
	public String videoDomain;
	public ArrayList<Attention> list;

	/**
	 * Attention is a non-static inner class, so each instance created in code needs an enclosing
	 * AttentionBean, as in bean.new Attention().
	 */
	public class Attention {
		public String area;
		public String age;
		public int charm;
		public int fansCount;
		public String headUrl;
		public int gender;
		public String nickName;
		public String icon;
		/** 是否关注 -- 0:未关注 1:已关注 */
		public int attention;
		/**是否在线 -- 0下麦 1上麦*/
		public int isOnline;
		public String constellation;
		public String roomId;
		public int giftCount;
		public int userId;
	}

}
