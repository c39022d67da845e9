package cn.zalvalia.star.util;

import cn.zalvalia.star.bean.BaseRequestBean;

/**
 * 网络请求回调: onSuccess gets errorCode 0 and 2 (余额不足), onFill a full room, onError every
 * other code and network failures; finish runs after each outcome.
 */
public abstract class RequsetBackListener {

	public abstract void onSuccess(BaseRequestBean data);

	public abstract void onError(String msg);

	/** 秀场已满 */
	public void onFill() {
	}

	/**
	 * Runs after onSuccess, onError or onFill, and after the loading dialog is hidden.
	 */
	public void finish() {
	}
}
