/*
 * Wraps an AlertDialog with a custom layout. The constructor shows it at once and looks up the
 * title, message and two button views, which the setters then fill. Touching outside does not
 * cancel it, and nothing here dismisses it on a button press, so a button's listener has to call
 * dismiss.
 */
package cn.zalvalia.star.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalvalia.star.R;

/**
 * 提示对话框: shows itself when it is made; the title, message and buttons are filled in after.
 * A button shows only once it is set.
 */
public class XWAlertDialog {

	private AlertDialog mDialog;
	private TextView mTitle, mMessage;
	private Button mPositive, mNegative;

	public XWAlertDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(false);
		// show() comes before setContentView. AlertDialog builds its own layout on first show,
		// which would replace a content view set earlier, and the findViewById calls below need
		// the dialog's window ready.
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_xw_alert);
		mTitle = (TextView) mDialog.findViewById(R.id.xw_alert_title);
		mMessage = (TextView) mDialog.findViewById(R.id.xw_alert_message);
		mPositive = (Button) mDialog.findViewById(R.id.xw_alert_positive);
		mNegative = (Button) mDialog.findViewById(R.id.xw_alert_negative);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositive.setText(text);
		mPositive.setOnClickListener(listener);
		mPositive.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegative.setText(text);
		mNegative.setOnClickListener(listener);
		mNegative.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
