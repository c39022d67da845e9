/*
 * Request bean that adds a message-type int to its base class's fields.
 */
package cn.zalvalia.star.bean;

public class TopMessageBean extends BaseRequestBean {
    public int msgType;
}
