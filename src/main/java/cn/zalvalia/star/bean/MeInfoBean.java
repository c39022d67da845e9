/*
 * Current user's profile result, mixing int fields (age, gender, userId, type, coin) with String
 * ones, including counts such as fansCount and giftCount; type tells an ordinary user from an
 * anchor.
 */
package cn.zalvalia.star.bean;

public class MeInfoBean extends BaseRequestBean {

	public String bwh;

	public String weight;

	public String fansCount;

	public int age;

	public String online;

	public String height;

	public int gender;

	public String headUrl;

	public String roomId;

	public String nickName;

	public String job;

	public String rank;

	public String sign;

	public String giftCount;

	public String area;

	public int userId;

	/** 礼物总金额 */
	public String total;
	/** 0:普通用户  1:主播 */
	public int type;

	public String roomName;
	public String icon;
	/**充值地址 */
	public String chargeUrl;
	/**我的金币*/
	public int coin;
	public String attentionCount;
}
