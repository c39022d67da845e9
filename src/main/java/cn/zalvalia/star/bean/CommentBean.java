package cn.zalvalia.star.bean;

/**
 * One reply in CommentListBean; headUrl is relative to that list's headDomain.
 */
public class CommentBean {

	/**创建时间*/
	public String createTime;
	/**用户Id*/
	public int userId;
	/**回复内容*/
	public String content;
	/**回复Id*/
	public int id;

	public String nickName;
	public String headUrl;
	public String icon;
	/** 0男, 1女 */
	public int gender;
}
