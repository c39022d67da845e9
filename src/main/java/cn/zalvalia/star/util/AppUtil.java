package cn.zalvalia.star.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 应用状态
 */
public class AppUtil {

	/** 前台应用的包名; "" when none of this app's processes is in the foreground */
	public static String getTopAppPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list gives "".
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				// Whatever foreground process is found, the answer is always this app's own
				// package name.
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return context.getPackageName();
				}
			}
		}
		return "";
	}
}
