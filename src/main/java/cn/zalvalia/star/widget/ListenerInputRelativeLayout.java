package cn.zalvalia.star.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Treats a height change above 200 pixels as the soft keyboard showing or hiding.
 */
public class ListenerInputRelativeLayout extends RelativeLayout {
    private InputListener inputListener;

    public ListenerInputRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (inputListener != null) {
            // 根据前后高度差进行判断，是否显示或隐藏软键盘
            // The keyboard takes its height from the layout when it shows and gives it back when
            // it hides.
            if (h - oldh > 200) {
                inputListener.onHide();
            }
            if (h - oldh < -200) {
                inputListener.onShow();
            }

        }
        // Listeners run before the superclass handles the new size.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 添加软键盘显示隐藏监听
     */
    public void addListener(InputListener inputListener) {
        // Only one listener is kept, so a new call replaces the old one; null turns notification
        // off.
        this.inputListener = inputListener;
    }

    /**
     * 软键盘显示隐藏监听接口
     */
    public interface InputListener {
        /**
         * 显示软键盘
         */
        public void onShow();

        /**
         * 隐藏软键盘
         */
        public void onHide();

    }
}
