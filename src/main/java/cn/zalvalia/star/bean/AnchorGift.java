/*
 * Gift list for an anchor: an image domain and an item list, added to the inherited errorCode and
 * msg.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 主播收到的礼物
 * @ClassName: AnchorGift
 *
 */
public class AnchorGift extends BaseRequestBean {

	private static final long serialVersionUID = -2910653466227392634L;

	public String imgDomain;
	public ArrayList<AnchorGiftListBean> list;
}
