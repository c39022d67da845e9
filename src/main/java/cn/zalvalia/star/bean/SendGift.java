/*
 * Gift to send, with all four fields public.
 */
package cn.zalvalia.star.bean;

/**
 * 发送礼物的实体类
 * 
 * @ClassName: SendGift
 * 
 */
public class SendGift extends BaseRequestBean {

	private static final long serialVersionUID = 8542730075418846437L;

	/** 礼物金额 */
	public String coin;
	/** 礼物名称 */
	public String giftName;
	/** 图片路径 */
	public String imgPath;
	/** 权限 */
	public String rank;

	/**
	 * Arguments come in giftName, imgPath, coin, rank order, unlike the field order; an implicit
	 * super() still runs.
	 */
	public SendGift(String giftName, String imgPath, String coin, String rank) {
		this.giftName = giftName;
		this.imgPath = imgPath;
		this.coin = coin;
		this.rank = rank;
	}

	public SendGift() {
		super();
	}

}
