// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QQ sign-in. The app id and key are not kept: no QQ service is contacted.
 */
public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
