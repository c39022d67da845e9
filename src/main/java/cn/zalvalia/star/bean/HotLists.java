/*
 * Hot square result: image and video domains, a HotInfo list, and share content and URL settings.
 */
package cn.zalvalia.star.bean;

import java.util.List;

public class HotLists extends BaseRequestBean {

	private static final long serialVersionUID = 5003018675463470600L;

	public String	imgDomain;
	public String	videoDomain;

	/**
	 * 热门广场 列表
	 */
	public List<HotInfo>	list;
	
	/** 分享的配置*/
	public String shareContent;
	public String shareUrl;
}
