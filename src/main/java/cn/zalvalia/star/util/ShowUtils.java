/*
 * Keeps one progress dialog per context in a static map, plus one-off alert and toast helpers.
 */
package cn.zalvalia.star.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import cn.zalvalia.star.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载对话框, one for each screen
 */
public class ShowUtils {

	/**
	 * An entry lives from the first show until hide, so repeated shows for the same context reuse
	 * one dialog and only change its message.
	 */
	private static final Map<Context, ProgressDialog> mDialogs = new HashMap<Context, ProgressDialog>();

	public static void showLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = mDialogs.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			mDialogs.put(context, dialog);
		}
		dialog.setMessage(msg == null ? context.getString(R.string.loading) : msg);
		dialog.show();
	}

	public static void hideLoadingDialog(Context context) {
		// Removing the entry means the next show builds a new dialog. A hide with no dialog does
		// nothing.
		ProgressDialog dialog = mDialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 提示框: the message with an OK button */
	public static void showDialog(Context context, String msg) {
		// With a null click listener, the button only closes the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
