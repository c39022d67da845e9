/*
 * One rich ranking entry with no base class; coin, gender, isOnline and userId are ints, and the
 * other counts are Strings.
 */
package cn.zalvalia.star.bean;

public class RichInfoBean {


	public String age;
	public String charm;
	public int coin;
	/** 0:未在麦上，1:在麦上 */
	public int isOnline;
	public String consumeCoin;
	public String constellation;
	public String fansCount;
	public int gender;
	public String giftCount;
	/** 头像地址 */
	public String headUrl;
	public String icon;
	public String nickName;
	/**等级*/
	public String rank;
	public	int	userId;

}
