package cn.zalvalia.star.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配: sizes are given in pixels of the 720-pixel-wide design and scaled to the screen width.
 */
public class MetricsUtil {

	private static final float DESIGN_WIDTH = 720f;

	/** 屏幕宽度 (px), set by getCurrentWindowMetrics */
	public static float CURRENT_SCREEN_WIDTH;
	private static float SCALED_DENSITY = 1f;

	public static void getCurrentWindowMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		CURRENT_SCREEN_WIDTH = dm.widthPixels;
		SCALED_DENSITY = dm.scaledDensity;
	}

	/** 字号 (sp, for TextView.setTextSize) of a design size in pixels */
	public static float getCurrentTextSize(int designPx) {
		return designPx * CURRENT_SCREEN_WIDTH / DESIGN_WIDTH / SCALED_DENSITY;
	}

	private static int scale(int designPx) {
		return Math.round(designPx * CURRENT_SCREEN_WIDTH / DESIGN_WIDTH);
	}

	public static void setLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(scale(width), scale(height));
		} else {
			lp.width = scale(width);
			lp.height = scale(height);
		}
		view.setLayoutParams(lp);
	}

	public static void setLayoutParamsHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = scale(height);
		view.setLayoutParams(lp);
	}
}
