package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * 主播收到的一种礼物, one of AnchorGift.list; path is relative to AnchorGift.imgDomain
 */
public class AnchorGiftListBean implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	/** 收到的个数 */
	public String count;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
