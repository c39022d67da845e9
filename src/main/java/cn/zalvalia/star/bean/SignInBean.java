/*
 * Sign-in result carrying a task coin amount and a description string.
 */
package cn.zalvalia.star.bean;

public class SignInBean extends BaseRequestBean {

	private String coin;
	/**赚取币*/
	public String taskCoin;
	public String desc;
}
