package com.renmetia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Sub-category pages: one SCLB_Fragment per tab.
 */
public class SCLB_FragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<SCLB_Fragment> fragments;

	public SCLB_FragmentPagerAdapter(FragmentManager fm, ArrayList<SCLB_Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setData(ArrayList<SCLB_Fragment> fragments) {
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
