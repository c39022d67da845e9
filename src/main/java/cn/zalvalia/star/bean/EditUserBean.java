/*
 * Profile fields for editing, added to the inherited errorCode and msg.
 */
package cn.zalvalia.star.bean;

/**
 * 用于编辑资料
 * @ClassName: EditUserBean 
 *
 */
public class EditUserBean extends BaseRequestBean {

	public String nickName;
	public String headUrl;
	public int gender;
	public String roomName;
	public String area;
}
