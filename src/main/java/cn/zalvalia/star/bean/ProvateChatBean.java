package cn.zalvalia.star.bean;

/**
 * 私聊（IM）的聊天内容Model
 * @ClassName: ProvateChatBean 
 *
 */
public class ProvateChatBean {
}
