/*
 * Passes debug messages straight to Android's Log.d under the caller's tag.
 */
package cn.zalvalia.star.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
