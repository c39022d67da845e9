/*
 * Themed alert dialog built from a layout holding a title, icon, divider, message, custom panel
 * and three buttons. Setters return this, so calls can be chained before show(). Each button click
 * is routed through one shared listener to the callback stored for that button, and the dialog
 * dismisses afterwards whether or not a callback was set. The message panel and custom panel are
 * mutually exclusive: whichever of setMessage or setCustomView runs last decides which one is
 * visible.
 */
package cn.zalvalia.star.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;

public class OFAlertDialog extends Dialog {
    private Context mContext;
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mMessage;
    private Button mPositiveBtn, mNegativeBtn, mNeutralBtn;
    private View.OnClickListener mPositiveBtnListener, mNegativeBtnListener, mNeutralBtnListener;
    private View mCustomPanel;
    private View mContentPanel;
    private View mDivider;

    /**
     * Compares the clicked view against the three button fields to pick the stored callback. A
     * null callback is skipped, and dismiss runs for every click, so a callback never needs to
     * close the dialog itself.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mPositiveBtn)) {
                if (mPositiveBtnListener != null) {
                    mPositiveBtnListener.onClick(v);
                }

            } else if (v.equals(mNegativeBtn)) {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(v);
                }

            } else if (v.equals(mNeutralBtn)) {
                if (mNeutralBtnListener != null) {
                    mNeutralBtnListener.onClick(v);
                }
            }

            dismiss();
        }

    };

    /**
     * The layout passed in must contain every id looked up here. The three buttons are
     * dereferenced right away to attach the shared listener, so a layout lacking one of them fails
     * in this constructor.
     */
    public OFAlertDialog(Context context, int layoutId) {
        super(context, R.style.OF_AlertDialog);
        mContext = context;
        setContentView(layoutId);

        // Tapping outside the dialog closes it without invoking any button callback.
        setCanceledOnTouchOutside(true);
        mTitle = (TextView) findViewById(R.id.alertTitle);
        mIcon = (ImageView) findViewById(R.id.icon);
        mDivider = findViewById(R.id.titleDivider);
        mMessage = (TextView) findViewById(R.id.message);
        mContentPanel = findViewById(R.id.contentPanel);
        mCustomPanel = findViewById(R.id.customPanel);

        mPositiveBtn = (Button) findViewById(R.id.button1);
        mNegativeBtn = (Button) findViewById(R.id.button2);
        mNeutralBtn = (Button) findViewById(R.id.button3);

        mPositiveBtn.setOnClickListener(mButtonListener);
        mNegativeBtn.setOnClickListener(mButtonListener);
        mNeutralBtn.setOnClickListener(mButtonListener);

    }

    /**
     * Uses the default of_alert_dialog layout.
     */
    public OFAlertDialog(Context context) {
        this(context, R.layout.of_alert_dialog);
    }

    /**
     * A resource id of 0 hides the icon instead of loading an image.
     */
    public OFAlertDialog setIcon(int icon) {
        if (icon != 0)
            mIcon.setImageResource(icon);
        else
            mIcon.setVisibility(View.GONE);
        return this;
    }

    /**
     * The string goes to Color.parseColor, so it must be a form that method accepts, such as
     * "#FF0000" or a named colour like "red". Any other input throws IllegalArgumentException.
     */
    public OFAlertDialog setDividerColor(String color) {
        mDivider.setBackgroundColor(Color.parseColor(color));

        return this;
    }

    public OFAlertDialog setTitles(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public OFAlertDialog setTitles(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    /**
     * Shows the text panel and hides the custom panel, undoing any earlier setCustomView.
     */
    public OFAlertDialog setMessage(CharSequence des) {
        mContentPanel.setVisibility(View.VISIBLE);
        mCustomPanel.setVisibility(View.GONE);
        mMessage.setText(des);
        return this;
    }

    public OFAlertDialog setMessage(int messageId) {
        mContentPanel.setVisibility(View.VISIBLE);
        mCustomPanel.setVisibility(View.GONE);
        mMessage.setText(messageId);
        return this;
    }

    /**
     * Each call inflates the layout and adds it to the custom panel without removing earlier
     * children. Calling it twice therefore stacks two views in the same frame.
     */
    public OFAlertDialog setCustomView(int res) {
        mContentPanel.setVisibility(View.GONE);
        mCustomPanel.setVisibility(View.VISIBLE);

        View v = View.inflate(mContext, res, null);
        ((FrameLayout) mCustomPanel).addView(v);
        return this;
    }

    /**
     * Returns the panel that holds the inflated views, not the inflated view itself. Look up the
     * custom children with findViewById on the returned panel.
     */
    public View getCustomView() {
        return mCustomPanel;
    }

    /**
     * Always shows the button and replaces its callback. Passing null leaves a button whose click
     * only dismisses the dialog.
     */
    public OFAlertDialog setPositiveButton(int txt, View.OnClickListener listener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(txt);
        mPositiveBtnListener = listener;
        return this;
    }

    /**
     * Null or empty text hides the button; otherwise the button is shown with that text. The
     * stored callback is left as it was and is set through setPositiveButtonListener.
     */
    public OFAlertDialog setPositiveButton(String text) {
        if (TextUtils.isEmpty(text))
            mPositiveBtn.setVisibility(View.GONE);
        else {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(text);
        }
        return this;
    }

    public OFAlertDialog setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveBtnListener = listener;
        return this;
    }

    /**
     * Exposes the positive button so callers can adjust it after setup, for example its enabled
     * state.
     */
    public Button getOkButton() {
        return mPositiveBtn;
    }

    /**
     * Same rules as the positive variants, applied to the negative button.
     */
    public OFAlertDialog setNegativeButton(int txt, View.OnClickListener listener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(txt);
        mNegativeBtnListener = listener;
        return this;
    }

    public OFAlertDialog setNegativeButton(String text) {
        if (TextUtils.isEmpty(text))
            mNegativeBtn.setVisibility(View.GONE);
        else {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(text);
        }
        return this;
    }

    public OFAlertDialog setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeBtnListener = listener;
        return this;
    }

    /**
     * Same rules for the neutral button: the int-text variant always shows it, and empty String
     * text hides it.
     */
    public OFAlertDialog setNeutralButton(int txt, View.OnClickListener listener) {
        mNeutralBtn.setVisibility(View.VISIBLE);
        mNeutralBtn.setText(txt);
        mNeutralBtnListener = listener;
        return this;
    }

    public OFAlertDialog setNeutralButton(String text) {
        if (TextUtils.isEmpty(text))
            mNeutralBtn.setVisibility(View.GONE);
        else {
            mNeutralBtn.setVisibility(View.VISIBLE);
            mNeutralBtn.setText(text);
        }
        return this;
    }

    public OFAlertDialog setNeutralButtonListener(View.OnClickListener listener) {
        mNeutralBtnListener = listener;
        return this;
    }
}
