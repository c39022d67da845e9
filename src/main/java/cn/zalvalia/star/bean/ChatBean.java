package cn.zalvalia.star.bean;

/**
 * 消息列表的下标
 * 
 * @ClassName: ChatBean
 * 
 */
public class ChatBean {

	public String id;// id
	public String name;// 昵称
	public String msg;// 最后消息
	public String time;// 时间
	public int count;// 消息数
	/**
	 * Only the values 0 to 3 have a meaning in this comment.
	 */
	public int type;// 0 C2C chat; 1 GROUP chat; 2 system message. 3 没有聊天
	public String imgPath; // 头像地址
	public String from;
	/**
	 * Kept separately from count, so the two can disagree if only one of them is updated.
	 */
	public	boolean	noRead;
	
}
