/*
 * Room share media: image and video domains, photo and video counts, and PahtUrl items, each with
 * a playUrl and a path.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 广场房间里的分享信息
 * 
 * @ClassName: RoomShareInfo
 * 
 */
public class RoomShareInfo extends BaseRequestBean {
	public static final long serialVersionUID = 148612142256360944L;

	public String imgDomain;
	public String videoDomain;
	public int photoCount;
	public int videoCount;

	/** 房间分享的图片集 */
	public ArrayList<PahtUrl> list;

	/**
	 * @ClassName: PahtUrl
	 * 
	 */
	public class PahtUrl {
		public	String	playUrl;
		public String path;
	}
}
