/*
 * Photo wall result: an image domain plus a list of AnchorImgList entries, on top of errorCode and
 * msg.
 */
package cn.zalvalia.star.bean;

import java.util.ArrayList;

/**
 * 用于主页照片墙
 * @ClassName: AnchorImgBean
 *
 */
public class AnchorImgBean extends BaseRequestBean {

	private static final long serialVersionUID = -4761137265083734567L;
	public String imgDomain;
	public ArrayList<AnchorImgList> list;

}
