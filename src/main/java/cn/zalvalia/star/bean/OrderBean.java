/*
 * Result carrying an order serial string, orderSn, besides errorCode and msg.
 */
package cn.zalvalia.star.bean;

public class OrderBean extends BaseRequestBean {

	public String orderSn;
}
