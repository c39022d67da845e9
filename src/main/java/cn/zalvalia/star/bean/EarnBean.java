/*
 * Coin-earning status: progress, sign-in flag, coins earned today, a sign-in text and a showList
 * of Earn tasks.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 赚取币的明显列表
 * @ClassName: EarnBean 
 *
 */
public class EarnBean extends BaseRequestBean {
	/**赚币进度*/
	public int compelete;
	/**是否签到过*/
	public int isSign;
	/**今日已赚多少金币*/
	public int taskCoin;
	public String signDesc;
	public ArrayList<Earn> showList;
	
	public class Earn {
	
		public String name;
		public String desc;
		public int isDone;
	}
}
