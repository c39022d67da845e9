/*
 * Notice list result: an image domain and Notice entries, each with a head URL, int shareId, time,
 * description and user id.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 通知的bean
 * 
 * @ClassName: NoticeBean
 * 
 */
public class NoticeBean extends BaseRequestBean {
	public String imgDomain;
	public ArrayList<Notice> list;

	/**
	 * @ClassName: Notice
	 * 
	 */
	public class Notice {
		public String headUrl;
		/**
		 * 通知id
		 */
		public int shareId;
		public String time;
		public String desc;
		public String userId;
	}

}
