/*
 * Version information; the String fields start as empty strings and mVerCode as -1, so none reads
 * null before being set, and hasNewVersion starts false.
 */
package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * 版本信息的基本类
 * 
 * @ClassName: VersionBaseInfo
 * 
 */
public class VersionBaseInfo implements Serializable {

	private static final long serialVersionUID = -1839083167978710802L;
	// 版本名称
	public String mVerName = "";
	// 版本代码
	public int mVerCode = -1;
	// 发布时间
	public String mAddTime = "";
	// 版本下载地址
	public String mUrl = "";
	// 更新日志，一般用于更新提示
	public String mUpdateContent = "";
	/** 是否就是新版本 */
	public boolean hasNewVersion;

}
