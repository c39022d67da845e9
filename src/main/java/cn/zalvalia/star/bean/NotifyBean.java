/*
 * Notification summary: for each of gift, share, system and attention it holds a count, content
 * and time, plus an int total.
 */
package cn.zalvalia.star.bean;

public class NotifyBean extends BaseRequestBean {

	public int	giftIdCount;
	public	String	giftContent;
	public int	shareIdCount;
	public String	shareContent;
	public String	giftTime;
	public String	attTime;
	public int	total;
	public String	sysContent;
	public String	attContent;
	public	String	sysTime;
	public	String	shareTime;
	public int	sysIdCount;
	public int	attIdCount;

}
