/*
 * Result whose exchangeList holds DynamicDetail posts, each Serializable like this bean.
 */
package cn.zalvalia.star.bean;

import java.util.List;

public class DynamicDetailListBean extends BaseRequestBean {

	private static final long serialVersionUID = 4517151848446214026L;

	  /** 关注列表*/
	public List<DynamicDetail> exchangeList;
}
