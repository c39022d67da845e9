/*
 * Charm ranking result: a head domain and a CharmInfoBean list.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

public class RankCharmList extends BaseRequestBean {

	private static final long serialVersionUID = 701716402654113597L;
	public	String headDomain;
	public ArrayList<CharmInfoBean> list;
}
