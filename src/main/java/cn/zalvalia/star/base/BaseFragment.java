package cn.zalvalia.star.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * 所有 tab 页的基类
 */
public class BaseFragment extends Fragment {

	/** the hosting activity, set in onAttach before the view is created */
	protected Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// activity is null until here; the toasts need the fragment attached.
		this.activity = activity;
	}

	public View findView(View parent, int id) {
		return parent.findViewById(id);
	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(activity.getString(resId));
	}
}
