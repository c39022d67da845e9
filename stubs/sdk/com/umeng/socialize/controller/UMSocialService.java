// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
//
// No sign-in or share service is rebuilt here: doOauthVerify reports onStart, then completes on the
// main thread with an empty Bundle (no "uid"), so the app shows its "authorisation failed" message;
// openShare shows what would be shared, and to which platforms, and shares nowhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs the user in through a social platform, holds the sign-in and share settings and the
 * content to share.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent = "";
	/** The media to share, the last one set of each kind. */
	private final Map<Class<?>, UMediaObject> shareMedia = new LinkedHashMap<Class<?>, UMediaObject>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new Bundle(), platform));
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia.put(media.getClass(), media);
	}

	/** Shows the share panel: the platforms, the text and the media to share. No platform is contacted. */
	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder(shareContent);
		for (UMediaObject media : shareMedia.values()) {
			text.append("\n\n").append(media);
		}
		new AlertDialog.Builder(activity).setTitle(String.valueOf(config.getPlatforms()))
				.setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}
}
