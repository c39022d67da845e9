package cn.zalvalia.star.bean;

/**
 * 上传视频
 * 
 * @ClassName: PostVideoBean
 * 
 */
public class PostVideoBean extends BaseRequestBean {
	/**
	 * 视频链接
	 */
	public String playUrl;
	/**
	 * 封面图片
	 */
	public String coverImg;

}
