/*
 * Comment list result: a head image domain plus CommentBean entries.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

public class CommentListBean extends BaseRequestBean {

	private static final long serialVersionUID = -3447959042234715924L;

	public String headDomain;
	public ArrayList<CommentBean> list;
}
