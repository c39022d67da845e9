/*
 * Sent gifts result: an image domain plus MyGift entries whose coin, count, name and path are all
 * Strings.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 我赠送的礼物
 * 
 * @ClassName: MyGiftListBean
 * 
 */
public class MyGiftListBean extends BaseRequestBean {
	public String imgDomain;
	public ArrayList<MyGift> list;

	/**
	 * @ClassName: MyGift
	 * 
	 */
	public class MyGift {
		public String coin;
		public String count;
		public String name;
		public String path;
	}

}
