package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * 照片墙的一张照片, one of AnchorImgBean.list; path is relative to AnchorImgBean.imgDomain
 */
public class AnchorImgList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields are filled from data by name, and there are no setters.
	 */
	private int id;
	private String path;

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
