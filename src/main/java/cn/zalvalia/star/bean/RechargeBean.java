/*
 * Recharge and task coin result; coinList pairs an int coin amount with an int rmb price, while
 * the top-level coin is a String.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 充值的bean
 * 
 * @ClassName: RechargeBean
 * 
 */
public class RechargeBean extends BaseRequestBean {

	public int taskDay;
	public int tomorrowCoin;
	public int isTodayGet;
	public int taskCoin;
	public ArrayList<RechargeList> coinList;
	public String description;
	public String coin;
	/** 历史总的任务币 */
	public int	taskCoinTotal;

	public	class RechargeList {
		public int coin;
		public int rmb;
	}
}
