package cn.zalvalia.star.bean;

/**
 * 登录用户信息, from Login; saved as JSON under "login_data"
 */
public class LoginBean extends BaseRequestBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson fills fields by name, so renaming one leaves it empty in an already saved "login_data".
	 */
	public int userId;
	/** 1: 第一次登录, the profile is still to be completed */
	public int isFirst;
	/** 0: 还没有秀场 */
	public int roomId;
	public String nickName;
	public String headUrl;
	/** 0 男 1 女 */
	public int gender;
	public String md5Key;

	public String getHeadUrl() {
		return headUrl;
	}
}
