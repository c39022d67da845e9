/*
 * Base of most result beans: a Serializable holder of errorCode and msg that subclasses inherit.
 */
package cn.zalvalia.star.bean;

import java.io.Serializable;

/**
 * 网络请求的基础结果类
 * 
 * @ClassName: BaseRequestBean
 * 
 */
public class BaseRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int errorCode;
	public String msg;

}
