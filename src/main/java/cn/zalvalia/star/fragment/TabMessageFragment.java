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
import cn.zalvalia.star.fragment.tab4.ChatListFragment;
import cn.zalvalia.star.fragment.tab4.NotifyFragment;

import java.util.ArrayList;

/**
 * 消息 tab: the conversations (page 0) and the notices (page 1) under a title whose right text
 * edits the conversations.
 */
public class TabMessageFragment extends BaseFragment {

	/** The right text's two states: editing, and done. */
	public interface IClickListener {
		void onEdit(View v);

		void onCancel(View v);
	}

	private TextView vChatText, vNotifyText, vRightText;
	private ViewPager vViewPager;
	/**
	 * This is the right text's state: false shows message_edit, and true shows cancel.
	 */
	private boolean isEditing = false;
	/** Set when the conversations have nothing to edit; the next resume asks them again. */
	private boolean isRightGone = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, null);
		vChatText = (TextView) findView(view, R.id.message_title_chat);
		vNotifyText = (TextView) findView(view, R.id.message_title_notify);
		vRightText = (TextView) findView(view, R.id.message_title_right);
		vViewPager = (ViewPager) findView(view, R.id.message_viewpager);
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		pages.add(new ChatListFragment());
		pages.add(new NotifyFragment());
		// The pages are nested in this fragment, so they use the child fragment manager.
		vViewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), getActivity(), pages));
		vViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the titles and right text in step when the user swipes.
				showPage(position);
			}
		});
		vChatText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vViewPager.setCurrentItem(0);
			}
		});
		vNotifyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vViewPager.setCurrentItem(1);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// before the pages resume: the conversations hide the right text again if they are empty
		isRightGone = false;
		showPage(vViewPager.getCurrentItem());
		super.onResume();
	}

	/** The titles' colours, and the right text on the conversations' page. */
	private void showPage(int position) {
		vChatText.setTextColor(getResources().getColor(position == 0 ? R.color.white : R.color.message_tab_unchoose));
		vNotifyText.setTextColor(getResources().getColor(position == 1 ? R.color.white : R.color.message_tab_unchoose));
		// The right text shows only on the conversations' page, and only while they have something
		// to edit.
		vRightText.setVisibility(position == 0 && !isRightGone ? View.VISIBLE : View.GONE);
	}

	/** The right text: the first tap starts editing (onEdit), the next one ends it (onCancel). */
	public void setRightTextOnClickListener(final IClickListener listener) {
		// This replaces any earlier listener. isEditing carries over to the new one.
		vRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					// Despite its name, this only resets the text and state; the visibility is
					// left as is.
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
		isRightGone = true;
		// Stays hidden until the next onResume clears isRightGone.
		vRightText.setVisibility(View.GONE);
	}
}
