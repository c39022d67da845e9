/*
 * Result carrying gender, head URL and nickname besides errorCode and msg.
 */
package cn.zalvalia.star.bean;

public class CompleteBean extends BaseRequestBean {
	public int gender;
	public	String	headUrl;
	public	String	nickName;

}
