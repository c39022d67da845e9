/*
 * Result of a like, carrying the new like count as a String.
 */
package cn.zalvalia.star.bean;

/**
 * 点赞后返回的赞数
 * 
 * @ClassName: ZanCountBean
 * 
 */
public class ZanCountBean extends BaseRequestBean {

	public static final long serialVersionUID = 148612142256360944L;

	public String zanCount;
}
