/*
 * Display-metric lookups, dp-to-pixel rounding, and hiding the keyboard for a given view.
 */
package cn.zalvalia.star.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸工具
 */
public class UIUtil {

	public static int dip2px(Context context, int dip) {
		// Rounds to the nearest pixel: at density 1.5, 10 dip gives 15, and 3 dip gives 5 because
		// 4.5 rounds up.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	/** 屏幕宽度 (px) */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 (px) */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 收起软键盘 */
	public static void closeKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token, so any attached view of that window works.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
