/*
 * Result of opening a room, carrying only its roomId.
 */
package cn.zalvalia.star.bean;

public class OpenRoomBean extends BaseRequestBean {

	public String roomId;
}
