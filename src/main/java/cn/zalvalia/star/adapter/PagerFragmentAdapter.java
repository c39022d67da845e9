/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry in list order.
 * FragmentPagerAdapter asks getItem only the first time a position is created, so later changes to
 * the list do not replace pages that already exist.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面: one fragment per page, in list order
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public PagerFragmentAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
