/*
 * Feeds a ViewPager from a caller-supplied fragment list: page i is fragments.get(i), and the page
 * count is the list size. setData swaps in a new list and tells the pager to rebuild its pages.
 */
package com.renmetia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Smart-select pages: one MyAutoSelect_Fragment per ingredient section. SCLB_FragmentPagerAdapter
 * pages its fragments the same way.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<? extends Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setData(ArrayList<? extends Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Position must lie within 0..size-1, which holds as long as the pager asks only for
		// indices below getCount.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
