/*
 * Fan list result: a head domain and MyFan entries.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 我的粉丝列表
 * 
 * @ClassName: MyFansBean
 * 
 */
public class MyFansBean extends BaseRequestBean {
	public String headDomain;
	public ArrayList<MyFan> list;

	/**
	 * Non-static inner class, so instances need an enclosing MyFansBean; the area is kept in the
	 * field named value, per its comment.
	 */
	public class MyFan {
		public String charm;
		/** 普通用户头像地址 */
		public String headPath;
		/** 粉丝数 */
		public String fansCount;
		public String constellation;
		/** 在线0未上麦 1上麦 */
		public int isOnline;
		public String rank;
		/** 贡献 */
		public String giftCount;
		/** 区域 */
		public String value;
		public String nickName;
		/** 用户id */
		public int userId;
		public String icon;
		public String age;
		/** 性别 */
		public int gender;
	}

}
