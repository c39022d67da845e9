package cn.zalvalia.star.bean;

import java.util.List;

/**
 * app 信息
 *
 * @ClassName: AppInfoBean
 *
 */
public class AppInfoBean extends BaseRequestBean {

	/**
	 * Kept as a String, so callers must parse it themselves before doing any arithmetic.
	 */
	public String time;
	/**
	 * socketIP and socketPort are both Strings, so the port must be parsed before opening a
	 * connection.
	 */
	public	String socketIP;
	/**socket port 端口号*/
	public String socketPort;
	/**是否强制升级 -- 0不强制  1 强制*/
	public String force;
	/**
	 * This shareUrl is app-wide and is separate from the one inside each Ad.
	 */
	public String shareUrl;

	/**其他广场Id*/
	public int squareId;
	/**当前版本号*/
	public String currentVersion;
	/**升级地址*/
	public String upgradeUrl;
	/**升级或不升级信息*/
	public String upgradeInfo;
	/**升级信息*/
	public String upgrateTitle;
	/**表情版本号*/
	public String expressionVesion;
	/**表情地址*/
	public String expressionUrl;
	/**广告信息*/
	public List<Ad> adList;
	/**用户协议Url*/
	public String agreementUrl;

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing AppInfoBean.
	 */
	public class Ad{
		/**广告信息*/
		public String adUrl;
		/**广告图片*/
		public String adImgUrl;
		/**0:不显示;  1:显示*/
		public int isShowAd;
		/**分享标题*/
		public String shareTitle;
		/**分享内容*/
		public String shareContent;
		/**
		 * This is the share link for the individual ad.
		 */
		public String shareUrl;
	}
}
