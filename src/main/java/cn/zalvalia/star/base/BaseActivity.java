/*
 * Base for the app's activities. onCreate records the activity as mContext and adds it to
 * ActivityStackManager, and onDestroy removes it, so subclasses must call through to both. The
 * title helpers look views up by fixed ids, so they work only after a layout holding title_text,
 * title_left and title_right has been set. showDialog(int, View) keeps the view in a field, and
 * onCreateDialog later wraps it in a plain untitled Dialog.
 */
package cn.zalvalia.star.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvalia.star.R;
import cn.zalvalia.star.iml.IClickListerner;
import cn.zalvalia.star.util.ActivityStackManager;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 所有页面的基类: the title bar, toasts, and the activity stack.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityStackManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Casts the found view to whatever type the caller assigns it to, so a wrong type fails with
	 * ClassCastException at the call site.
	 */
	public <T extends View> T findView(int id) {
		return findViewById(id);
	}

	public void setMTitle(int resId) {
		setMTitle(getString(resId));
	}

	public void setMTitle(String title) {
		TextView titleTxt = findView(R.id.title_text);
		titleTxt.setText(title);
	}

	/** 标题栏左边的返回按钮 */
	public void setDefaultLeftBtn() {
		View left = findView(R.id.title_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 标题栏右边的文字按钮 */
	public void setRightTxt(int resId, IClickListerner listener) {
		TextView right = findView(R.id.title_right);
		right.setText(resId);
		showRight(right, listener);
	}

	/** 标题栏右边的图片按钮 */
	public void setRightBtn(int drawableId, IClickListerner listener) {
		TextView right = findView(R.id.title_right);
		// The drawable goes to the left of the text at its own size. setRightTxt and this method
		// share the one title_right view.
		right.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		showRight(right, listener);
	}

	private static void showRight(TextView right, final IClickListerner listener) {
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	/** 显示以 view 为内容的对话框; removeDialog(id) 关闭它 */
	public void showDialog(int id, View view) {
		mDialogView = view;
		// The platform calls onCreateDialog only the first time an id is shown, until
		// removeDialog(id) is called. Later calls show the cached dialog.
		showDialog(id);
	}

	private View mDialogView;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (mDialogView == null) {
			return super.onCreateDialog(id);
		}
		// A view can have only one parent, so a view still inside an earlier dialog is taken out
		// before setContentView.
		if (mDialogView.getParent() != null) {
			((android.view.ViewGroup) mDialogView.getParent()).removeView(mDialogView);
		}
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(mDialogView);
		return dialog;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void start2Activity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
