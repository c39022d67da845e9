// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
//
// No sign-in service is rebuilt here: doOauthVerify reports onStart, then completes on the main
// thread with an empty Bundle (no "uid"), so the app shows its "authorisation failed" message.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Signs the user in through a social platform and holds the sign-in settings.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new Bundle(), platform));
	}
}
