// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat sign-in. The app id and secret are not kept: no WeChat service is contacted.
 */
public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/** Whether this handler shares to WeChat moments rather than to friends; nothing is shared here. */
	public void setToCircle(boolean toCircle) {
	}
}
