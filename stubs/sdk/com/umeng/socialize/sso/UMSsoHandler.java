// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Signs in through one platform's own app. Each handler has the request code of its sign-in page,
 * by which SocializeConfig finds it again when the result comes back.
 */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** Makes this handler available to the sign-in service. */
	public void addToSocialSDK() {
		new SocializeConfig().setSsoHandler(this);
	}

	/**
	 * Hands a sign-in page's result back to the handler. No sign-in page is ever started here (see
	 * UMSocialService), so there is no pending sign-in to finish and nothing is done.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
