/*
 * Search result: a recommend flag, an image domain and SearchBean hits.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

public class SearchListBean extends BaseRequestBean {

	private static final long serialVersionUID = 7391223365603155421L;
	public int isRecommend;
	public String imgDomain;
	public ArrayList<SearchBean> list;

}
