/*
 * Fragment pager that accepts a list of SCLB_Fragment; all paging behaviour comes from
 * MyFragmentPagerAdapter, which receives the list unchanged.
 */
package com.renmetia.fragment;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Sub-category pages: one SCLB_Fragment per tab.
 */
public class SCLB_FragmentPagerAdapter extends MyFragmentPagerAdapter {

	public SCLB_FragmentPagerAdapter(FragmentManager fm, ArrayList<SCLB_Fragment> fragments) {
		super(fm, fragments);
	}
}
