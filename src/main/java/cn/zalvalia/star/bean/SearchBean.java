/*
 * One search hit with no base class; age, attention, attentionCount, fansCount, gender, isOnline
 * and userId are ints.
 */
package cn.zalvalia.star.bean;

/**
 * 搜索列表的对象
 * 
 * @ClassName: SearchBean
 * 
 */
public class SearchBean {

	public String area;
	public String nickName;
	/** 头像地址 */
	public String headUrl;
	public int attention;
	public String	constellation;
	public	String icon;
	public int fansCount;
	public String intro;
	public int gender;
	public String roomId;
	public int attentionCount;
	public int age;
	public int userId;
	public	int isOnline;

}
