/*
 * Two-page screen showing the follow list and the fans list of one user, kept in step with a
 * two-button radio group. The "item" extra picks the starting page (0 for follows, any other value
 * for fans), and the "userid" extra picks whose lists are shown, defaulting to the logged-in
 * user's id. Swiping a page checks the matching radio button, and checking a button moves the
 * pager. Each listener therefore drives the other.
 */
package cn.zalvalia.star.actvity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.fragment.tab5.AttentionFragment;
import cn.zalvalia.star.fragment.tab5.MyFansListFragment;

/**
 * 我的关注和粉丝界面
 */
public class AttentionAndFansActivity extends BaseActivity {

	private RadioGroup mRg;
	private RadioButton mAttention;
	private RadioButton mFans;
	private ViewPager mViewPager;
	private int mItem;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attention_fans);
		super.onCreate(savedInstanceState);
		initView();
		addListener();
	}

	@SuppressLint("NewApi")
	private void initView() {
		setDefaultLeftBtn();
		// Requires the intent to carry extras; "item" defaults to 0.
		mItem = getIntent().getExtras().getInt("item", 0);
		// The two-argument getString with a default needs API 12, which is why the method
		// suppresses NewApi.
		userid = getIntent().getExtras().getString("userid",
				String.valueOf(XWApplication.mUserData.userId));
		mViewPager = findView(R.id.viewPager);
		mAttention = findView(R.id.attention);
		mFans = findView(R.id.fans);
		mRg = findView(R.id.rg);
		AttentionAndFansPagerAdapter adapter = new AttentionAndFansPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mItem);
		// The radio state is set by hand because the page listener is attached only later in
		// addListener and so misses this first selection.
		if (mItem == 0) {
			mAttention.setChecked(true);
		} else {
			mFans.setChecked(true);
		}
	}

	private void addListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mAttention.setChecked(true);
				} else {
					mFans.setChecked(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than attention selects page 1.
				if (checkedId == R.id.attention) {
					mViewPager.setCurrentItem(0);
				} else {
					mViewPager.setCurrentItem(1);
				}
			}
		});
	}

	/**
	 * Builds each page's fragment when the pager first needs it, with both pages showing lists for
	 * the same userid.
	 */
	class AttentionAndFansPagerAdapter extends FragmentPagerAdapter {
		public AttentionAndFansPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = AttentionFragment.newInstance(userid);
			} else if (position == 1) {
				// Positions past 1 would yield null, but getCount keeps the pager to positions 0
				// and 1.
				fragment = MyFansListFragment.newInstance(userid);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

}
