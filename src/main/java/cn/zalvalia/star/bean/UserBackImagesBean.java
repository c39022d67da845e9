package cn.zalvalia.star.bean;

/**
 * 用于设置封面
 * 
 * @ClassName: UserBackImagesBean
 * 
 */
public class UserBackImagesBean extends BaseRequestBean {

	/**
	 * Same value as AnchorGift; it only matters within this class.
	 */
	private static final long serialVersionUID = -2910653466227392634L;

	/**
	 * 封面类型 0原图, 1: 背景图, 2背景视频 ,3 wifi背景视频
	 */
	public int coverType;
	/**
	 * coverUrl is used for the image types and playUrl for the video types.
	 */
	public String coverUrl;
	public String playUrl;
	/**
	 * time is kept as a String.
	 */
	public String time;
}
