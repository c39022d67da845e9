// Stand-in for the Umeng social share SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, by URL.
 */
public class UMImage implements UMediaObject {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}
