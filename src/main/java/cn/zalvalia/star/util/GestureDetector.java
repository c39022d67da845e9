package cn.zalvalia.star.util;

import android.view.MotionEvent;

public interface GestureDetector {

	/**
	 * Registers the listener that receives gesture events.
	 */
	public void setOnGestureListener(OnGestureListener listener);

	/**
	 * True while a scale gesture is in progress.
	 */
	public boolean isScaling();

	public boolean onTouchEvent(MotionEvent event);
}
