/*
 * Keeps a static list of activities that callers add and remove, so finishAllActivity can finish
 * every listed one and then empty the list.
 */
package cn.zalvalia.star.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面栈, so that logging out can close them all
 */
public class ActivityStackManager {

	private static final List<Activity> mActivities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public static void finishAllActivity() {
		// The loop runs over a copy, so a removeActivity during finish() cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
