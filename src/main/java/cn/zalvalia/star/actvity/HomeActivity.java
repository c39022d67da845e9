package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.fragment.TabSquareFragment;
import cn.zalvalia.star.fragment.TabRankFragment;
import cn.zalvalia.star.fragment.TabPersonalFragment;
import cn.zalvalia.star.fragment.TabMessageFragment;

/**
 * 首页: the tabs 广场 (0), 排行 (1), 消息 (3) and 我的 (4) under a bottom bar. The shown tab is kept in
 * XWApplication.mCurrentFragment.
 */
public class HomeActivity extends BaseActivity {

	/** RankTypeActivity 的请求码和结果码 */
	private static final int REQUEST_RANK_TYPE = 555;
	/**
	 * Tab indexes are positions in TAB_BUTTONS and the suffix of each tab's fragment tag.
	 */
	private static final int RESULT_RANK_TYPE = 300;
	private static final int TAB_RANK = 1;
	private static final int TAB_MESSAGE = 3;
	private static final int TAB_PERSONAL = 4;

	/** the bar's buttons by tab index; index 2 has none */
	private static final int[] TAB_BUTTONS = { R.id.tab_square, R.id.tab_rank, 0, R.id.tab_message,
			R.id.tab_personal };

	private RadioGroup mTabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
		mTabBar = findView(R.id.home_tab_bar);
		mTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A cleared bar reports -1, which matches no entry, so nothing is shown then.
				for (int i = 0; i < TAB_BUTTONS.length; i++) {
					if (TAB_BUTTONS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check fires the tab listener, which shows the tab, once; a tab already checked is shown here
		int button = TAB_BUTTONS[XWApplication.mCurrentFragment];
		if (mTabBar.getCheckedRadioButtonId() == button) {
			showTab(XWApplication.mCurrentFragment);
		} else {
			mTabBar.check(button);
		}
	}

	private void showTab(int index) {
		// 消息和我的需要登录
		if ((index == TAB_MESSAGE || index == TAB_PERSONAL) && XWApplication.mUserData == null) {
			start2Activity(LoginActivity.class);
			// Puts the bar back on the tab still shown. mCurrentFragment is not changed, so a
			// refused tab is never recorded.
			mTabBar.check(TAB_BUTTONS[XWApplication.mCurrentFragment]);
			return;
		}
		XWApplication.mCurrentFragment = index;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Every tab added so far stays in the manager and is only hidden, so it keeps its state
		// between switches.
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			Fragment tab = fm.findFragmentByTag(tabTag(i));
			if (tab != null && i != index) {
				ft.hide(tab);
			}
		}
		Fragment tab = fm.findFragmentByTag(tabTag(index));
		if (tab != null) {
			ft.show(tab);
		} else {
			// newTab gives null for index 2, so nothing is added for it.
			tab = newTab(index);
			if (tab != null) {
				ft.add(R.id.home_content, tab, tabTag(index));
			}
		}
		// This still commits after the state is saved, for example when called from the login
		// bounce. Such a change is not kept in the saved state.
		ft.commitAllowingStateLoss();
		// at once, so that a second call before the next frame finds the tab and adds no other
		fm.executePendingTransactions();
	}

	/** the fragment of a tab; each tab joins with its own screens */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new TabSquareFragment();
		case TAB_RANK:
			return new TabRankFragment();
		case TAB_PERSONAL:
			return new TabPersonalFragment();
		case TAB_MESSAGE:
			return new TabMessageFragment();
		default:
			return null;
		}
	}

	private String tabTag(int index) {
		// For example, "tab3" finds the 消息 fragment added before.
		return "tab" + index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 排行类型变了: the rank tab reads the type when it is created, so it is made anew.
		if (requestCode == REQUEST_RANK_TYPE && resultCode == RESULT_RANK_TYPE) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment rank = fm.findFragmentByTag(tabTag(TAB_RANK));
			if (rank != null) {
				// The tab is only removed here. showTab adds a new one the next time it shows
				// index 1, for example from onResume on return.
				fm.beginTransaction().remove(rank).commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
		}
	}
}
