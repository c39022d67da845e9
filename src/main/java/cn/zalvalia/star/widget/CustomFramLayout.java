/*
 * Frame layout that, on every touch event passing through it, hides the soft keyboard and then
 * notifies an optional listener, before normal dispatch to its children continues.
 */
package cn.zalvalia.star.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.zalvalia.star.util.AndroidUtils;

public class CustomFramLayout extends FrameLayout {
    private TouchListener listener;
    private Context context;

    public CustomFramLayout(Context context) {
        super(context);
        this.context = context;
    }

    public CustomFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * This runs for each event of a gesture (down, moves, up), so the keyboard hide and the
     * onTouch callback fire repeatedly per touch. Returning the super result leaves child touch
     * handling unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AndroidUtils.hideSoftKeyboard(context);
        if (listener != null) {
            listener.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    public interface TouchListener {
        void onTouch();
    }

}
