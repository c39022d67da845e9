/*
 * Rich ranking result: a head domain and a RichInfoBean list.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

public class RankRichList extends BaseRequestBean {

	private static final long serialVersionUID = 701716402654113597L;
	public String headDomain;
	public ArrayList<RichInfoBean> list;
}
