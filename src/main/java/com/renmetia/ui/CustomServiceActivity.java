/*
 * Shows the no-reply and reply screens as two swipeable pages. A LocalActivityManager starts each
 * child activity, and the decor view of its window becomes a ViewPager page. Tapping either tab
 * image or tab label jumps to the matching page. Each page change recolors both tabs so the
 * selected one uses the highlight color and the other the dim one, and a separate button handler
 * opens the question form.
 */
package com.renmetia.ui;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomServiceActivity extends BaseActivity {

	private List<View> pageList = null;
	private ViewPager viewPager = null;
	private Context context = null;
	private LocalActivityManager manager = null;

	private TextView title;
	private TextView notReplyMenu, replyMenu;
	private ImageView notReplyImg, replyImg;

	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_custom_service);
		context = this;
		manager = new LocalActivityManager(this, true);
		// The manager must receive the create dispatch, with the saved state, before InitViewpager
		// starts child activities through it.
		manager.dispatchCreate(savedInstanceState);

		findViewById();
		initView();
		InitViewpager();
	}

	private void InitViewpager() {
		getLayoutInflater();
		pageList = new ArrayList<View>();
		Intent intent1 = new Intent(context, CustomServiceNoReplyActivity.class);
		// The string is the key the manager files the child under, and the two pages use distinct
		// keys. The order of these adds fixes indices 0 and 1, which the tab listeners and
		// onPageSelected rely on.
		pageList.add(getView("CustomServiceNotReplyActivity", intent1));
		Intent intent2 = new Intent(context, CustomServiceReplyActivity.class);
		pageList.add(getView("CustomServiceReplyActivity", intent2));

		viewPager.setAdapter(new ViewPagerAdapter(pageList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnClickPagerChange());
	}

	private View getView(String id, Intent intent) {
		// startActivity returns the child's Window; only its decor view is kept as the page, while
		// the child activity itself stays managed by manager.
		return manager.startActivity(id, intent).getDecorView();
	}

	public void goToQuestionPage(View view) {
		Intent intent = new Intent(this, CustomServiceAskQuestionActivity.class);
		startActivity(intent);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.onlyBackTitle);
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		notReplyImg = (ImageView) findViewById(R.id.notReplyImg);
		replyImg = (ImageView) findViewById(R.id.replyImg);
		notReplyMenu = (TextView) findViewById(R.id.notReplyMenu);
		replyMenu = (TextView) findViewById(R.id.replyMenu);
	}

	@Override
	protected void initView() {
		title.setText("客户服务");

		// At start only the first tab's label gets the highlight color, matching page 0. The tab
		// images keep their layout colors until onPageSelected runs for a page change.
		notReplyMenu.setTextColor(0xAA48BC29);
		notReplyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		replyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		notReplyMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		replyMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	public class ViewPagerAdapter extends PagerAdapter {

		List<View> pag = null;

		public ViewPagerAdapter(List<View> pag) {
			this.pag = pag;
		}

		@Override
		public int getCount() {
			return pag.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pag.get(position), position);
			return pag.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			System.out.println("delete。。。" + position);
		}
	}

	class MyOnClickPagerChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				notReplyImg.setBackgroundColor(0xAA48BC29);
				replyImg.setBackgroundColor(0X66000000);
				notReplyMenu.setTextColor(0xAA48BC29);
				replyMenu.setTextColor(0X66000000);
				break;
			case 1:
				notReplyImg.setBackgroundColor(0X66000000);
				replyImg.setBackgroundColor(0xAA48BC29);
				notReplyMenu.setTextColor(0X66000000);
				replyMenu.setTextColor(0xAA48BC29);
				break;
			default:
				break;
			}
			// currentIndex records the selected page. For example, swiping to the reply page runs
			// case 1, turning that tab's image and label to the highlight color and the other tab
			// to the dim color, then sets currentIndex to 1.
			currentIndex = position;
		}
	}
}
