/*
 * Uploaded images result: a photo domain and PostImage items, each holding a path.
 */
package cn.zalvalia.star.bean;

import java.util.List;

/**
 * 传图片路径
 * @ClassName: PostImageBean 
 *
 */
public class PostImageBean extends BaseRequestBean {
	public String photoDomain;
	public	List<PostImage>	list;
	public class PostImage {
		public String	path;
	}
}
