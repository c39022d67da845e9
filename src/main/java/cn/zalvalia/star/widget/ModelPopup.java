/*
 * Full-screen popup offering choose-photo, take-photo, video and cancel buttons, where the mode
 * passed to the constructor decides which of the first three are shown. Button clicks go through
 * onClick to the listener registered with setOnDialogListener, and the popup then closes. Touching
 * the backdrop closes it without any callback. The listener should be set before the popup is
 * shown, since clicks made without one are only logged.
 */
package cn.zalvalia.star.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.zalvalia.star.R;

public class ModelPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Mode values for the constructor's model argument. PHOTO_CHOOSE has no case of its own, so it
     * and any unknown value leave each button as the inflated layout defines it.
     */
    public static final int VIDEO_CHOOSE_AND_TAKE = 0;
    public static final int VIDEO_CHOOSE = 1;
    public static final int PHOTO_CHOOSE_AND_TAKE = 2;
    public static final int PHOTO_CHOOSE = 3;
    public static final int ALL = 4;


    private OnDialogListener listener;
    private View mPopView;

    public ModelPopup(Context context, int model) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = layoutInflater.inflate(R.layout.dialog_get_model, null);

        setContentView(mPopView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        Button btn_choose_photo = (Button) mPopView.findViewById(R.id.btn_choose_photo);
        Button btn_take_photo = (Button) mPopView.findViewById(R.id.btn_take_photo);
        Button btn_video = (Button) mPopView.findViewById(R.id.btn_model);
        Button btn_cancel = (Button) mPopView.findViewById(R.id.btn_cancel);
        FrameLayout bg = (FrameLayout) mPopView.findViewById(R.id.bg);
        LinearLayout contener = (LinearLayout) mPopView.findViewById(R.id.container);

        // Only the listed cases change visibility. VIDEO_CHOOSE just forces the choose button
        // visible and leaves the take-photo and video buttons as the layout sets them.
        switch (model) {
            case VIDEO_CHOOSE_AND_TAKE:
                btn_video.setVisibility(View.VISIBLE);
                btn_take_photo.setVisibility(View.GONE);
                btn_choose_photo.setVisibility(View.VISIBLE);
                break;
            case VIDEO_CHOOSE:
                btn_choose_photo.setVisibility(View.VISIBLE);
                break;
            case PHOTO_CHOOSE_AND_TAKE:
                btn_video.setVisibility(View.GONE);
                btn_take_photo.setVisibility(View.VISIBLE);
                btn_choose_photo.setVisibility(View.VISIBLE);
                break;

            case ALL:
                btn_video.setVisibility(View.VISIBLE);
                btn_take_photo.setVisibility(View.VISIBLE);
                btn_choose_photo.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }

        // All four buttons share this popup's onClick, which tells them apart by view id.
        btn_choose_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Focusable plus outside-touchable lets touches outside the popup window dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.PopupAnimation); // 设置动画

        // 0x20000000 is ARGB translucent black, lightly dimming what lies behind the full-screen
        // window.
        ColorDrawable dw = new ColorDrawable(0x20000000);
        setBackgroundDrawable(dw);

        // Dismisses as soon as a finger goes down on the backdrop. Returning false leaves the
        // event unconsumed.
        bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });
        // Consuming every touch on the button container keeps such touches from reaching bg's
        // dismiss handler when the container sits inside bg, so taps between buttons do not close
        // the popup.
        contener.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the click is only logged and the popup stays open.
        if (listener == null) {
            Log.d("ModelPopup", "未设置监听");
        } else {
            switch (v.getId()) {
                case R.id.btn_choose_photo:
                    listener.onChoosePhoto();
                    break;
                case R.id.btn_take_photo:
                    listener.onTakePhoto();
                    break;
                case R.id.btn_model:
                    listener.onTakeVideo();
                    break;
                case R.id.btn_cancel:
                    listener.onCancel();
                    break;
            }

            // Runs after the callback for each handled click, cancel included, so listeners need
            // not dismiss the popup themselves.
            dismiss();
        }

    }


    /**
     * 监听接口
     */
    public interface OnDialogListener {
        /**
         * 选择照片
         */
        void onChoosePhoto();

        /**
         * 拍摄照片
         */
        void onTakePhoto();


        /**
         * 拍摄视频
         */
        void onTakeVideo();


        /**
         * 取消
         */
        void onCancel();

    }

}
