/*
 * Hosts three cart pages in a ViewPager and switches between them by swiping or tapping a tab.
 * Page i is a Shopping_fragment built from TYPES[i] and the screen's pixel width and height, and
 * TABS[i] is the header view that jumps to page i. The two arrays must therefore keep the same
 * length and order. Because the class extends FragmentActivity rather than BaseActivity, it keeps
 * its own error listener, which forwards to BaseActivity.showHttpError and is exposed through
 * getErrorListener.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renmetia.R;
import com.renmetia.fragment.Shopping_fragment;
import com.renmetia.ui.base.BaseActivity;

/**
 * Cart split by food type: one Shopping_fragment page per tab (filter 1 dishes, 2 spice food,
 * 3 smart-select dishes). A FragmentActivity, since its fragments cast getActivity() to it.
 */
public class NewShoppingCartActivity extends FragmentActivity implements View.OnClickListener {

	private static final String[] TYPES = { "1", "2", "3" };
	private static final int[] TABS = { R.id.shoppingcart_tab1_rl, R.id.shoppingcart_tab2_rl,
			R.id.shoppingcart_tab3_rl };
	private ViewPager viewPager;
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BaseActivity.showHttpError(NewShoppingCartActivity.this, error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newshoppingcart);
		// Declared final so the anonymous adapter can capture the screen size it passes to each
		// page.
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when the fragment manager does not
				// already hold that page's fragment.
				return Shopping_fragment.getInstance(TYPES[position], dm.widthPixels, dm.heightPixels);
			}

			@Override
			public int getCount() {
				return TYPES.length;
			}
		});
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		findViewById(R.id.shoppingcart_back_rl).setOnClickListener(this);
	}

	public Response.ErrorListener getErrorListener() {
		return errorListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shoppingcart_back_rl) {
			finish();
			return;
		}
		// Maps the tapped tab's id back to its index; for example, the second entry in TABS
		// selects page 1.
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				viewPager.setCurrentItem(i);
			}
		}
	}
}
