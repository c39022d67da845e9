/*
 * Holds the same four gift values as SendGift, but private, reached through getters and setters,
 * with a constructor and a toString.
 */
package cn.zalvalia.star.bean;

/**
 * 发送礼物的实体类
 * 
 * @ClassName: SendGiftBean
 * 
 */
public class SendGiftBean extends BaseRequestBean {

	/** 礼物名称 */
	private String giftName;
	/** 图片路径 */
	private String imgPath;
	/** 礼物金额 */
	private String coin;

	/** 权限 */
	private String rank;

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	/**
	 * Takes giftName, imgPath, coin and rank in that order and assigns them directly, bypassing
	 * the setters.
	 */
	public SendGiftBean(String giftName, String imgPath, String coin,
			String rank) {
		this.giftName = giftName;
		this.imgPath = imgPath;
		this.coin = coin;
		this.rank = rank;
	}

	public SendGiftBean() {
		super();
	}

	@Override
	public String toString() {
		// For example Rose, a.png, 10, 1 prints SendGift [giftName=Rose, imgPath=a.png, coin=10,
		// rank=1].
		return "SendGift [giftName=" + giftName + ", imgPath=" + imgPath
				+ ", coin=" + coin + ", rank=" + rank + "]";
	}

}
