// Stand-in for the Umeng social share SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QZone sharing. The app id and key are not kept: no QQ service is contacted.
 */
public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
