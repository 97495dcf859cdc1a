package com.renmetia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Smart-select pages: one MyAutoSelect_Fragment per ingredient section.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<MyAutoSelect_Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<MyAutoSelect_Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setData(ArrayList<MyAutoSelect_Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
