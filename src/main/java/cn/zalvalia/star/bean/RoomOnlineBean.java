/*
 * Online users in a room: an image domain and OnlineBean entries; userType, type, isCreater and
 * age are Strings, while gender and userId are ints.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 用于房间中在线用户列表
 * 
 */
public class RoomOnlineBean extends BaseRequestBean {
	public static final long serialVersionUID = 148612142256360944L;

	public String imageDomain;

	/** 主播类型列表 */
	public ArrayList<OnlineBean> list;

	/**
	 * @ClassName: OnlineBean
	 * @Description: 主播
	 * 
	 * 
	 */
	public class OnlineBean {
		public String nickname;
		/** 头像 */
		public String headUrl;
		public	String	icon;
		/** 0用户 1主播 */
		public String userType;
		public String type;
		public String star;
		public int	gender;
		/** 用户ID */
		public int userId;
		/** 是否是创建者 */
		public String isCreater;
		
		public	String	age;
	}
}
