/*
 * Plain holder of profile strings and an int gender; it has no base class.
 */
package cn.zalvalia.star.bean;

public class GotyeMsg {
	
	public String star;
	public String nickName;
	public String age;
	public	String	headUrl;
	public String icon;
	public	int	gender;
}
