/*
 * One charm ranking entry; it does not extend BaseRequestBean, and charm, rank and giftCount are
 * kept as Strings.
 */
package cn.zalvalia.star.bean;

public class CharmInfoBean {

	/** 0未上麦 1上麦 */
	public int isOnline;
	public int coin;
	public int consumeCoin;
	public int gender;
	public int userId;
	public	String	constellation;
	public	String	nickName;
	public	String	headUrl;
	public	String	age;
	public	String	giftCount;
	public	String	charm;
	public	String	fansCount;
	public	String	icon;
	public	String	rank;
}
