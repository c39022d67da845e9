package cn.zalvalia.star.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.PagerFragmentAdapter;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.fragment.tab4.NotifyFragment;

import java.util.ArrayList;

/**
 * 消息 tab: its pages under a title whose right text edits the conversations.
 */
public class TabMessageFragment extends BaseFragment {

	/** The right text's two states: editing, and done. */
	public interface IClickListener {
		void onEdit(View v);

		void onCancel(View v);
	}

	private TextView vRightText;
	private ViewPager vViewPager;
	private boolean isEditing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, null);
		vRightText = (TextView) findView(view, R.id.message_title_right);
		vViewPager = (ViewPager) findView(view, R.id.message_viewpager);
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		pages.add(new NotifyFragment());
		vViewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), getActivity(), pages));
		return view;
	}

	/** The right text: the first tap starts editing (onEdit), the next one ends it (onCancel). */
	public void setRightTextOnClickListener(final IClickListener listener) {
		vRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					setRightTextGone();
					listener.onCancel(v);
				} else {
					isEditing = true;
					vRightText.setText(R.string.cancel);
					listener.onEdit(v);
				}
			}
		});
	}

	/** Ends the editing: the right text offers it again. */
	public void setRightTextGone() {
		isEditing = false;
		vRightText.setText(R.string.message_edit);
	}

	/** Hides the right text: there is nothing to edit. */
	public void setRightGone() {
		vRightText.setVisibility(View.GONE);
	}
}
