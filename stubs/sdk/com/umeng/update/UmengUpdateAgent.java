// Stand-in for the Umeng update SDK: there is no update service here, so every check answers that there is no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Update checks. Each check answers later on the main thread, as the SDK's network answer would,
 * with the status "no update"; so the update dialog never shows.
 */
public class UmengUpdateAgent {

	/** The SDK's status for "no update" (0 is "has update", 3 "time out"). */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** Whether an update shows the SDK's dialog; with no update there is never one to show. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		answer();
	}

	/** Checks even when a check was answered lately. */
	public static void forceUpdate(Context context) {
		answer();
	}

	private static void answer() {
		final UmengUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}
}
