/*
 * Shows dish categories as a column of radio buttons and the chosen category's subcategories in a
 * grid, and opens a food list for a tapped subcategory. onCreate binds the views, builds the
 * listeners, shows a progress dialog and queues the category request. The success listener stores
 * each category's subcategories in map4GridViewItems, adds one radio button per category, attaches
 * the grid adapter and checks the first button. Checking a button swaps rightViewEntries for that
 * category's list and redraws the grid, whose adapter reads rightViewEntries on every call.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Categorys;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishCategoryActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private GridView rightView;

	private RightViewAdapter rightViewAdapter;

	private List<CategoryEntry> entries;
	private List<CategoryEntry> rightViewEntries;

	private Map<String, List<CategoryEntry>> map4GridViewItems;

	private Response.Listener<Data<Data4Categorys>> requestSuccessListener;

	private AdapterView.OnItemClickListener rightViewOnItemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_category);
		((TextView)findViewById(R.id.titleName)).setText("菜品分类");
		
		findViewById();
		initView();

		// Must come before initData, which hands requestSuccessListener to the request, and after
		// findViewById, since it attaches listeners to radioGroup and rightView.
		initListener();

		showProgressDialog();
		initData();
	}

	private void initListener() {
		requestSuccessListener = new Response.Listener<Data<Data4Categorys>>() {
			@Override
			public void onResponse(Data<Data4Categorys> response) {
				if (response != null) {
					entries = response.getData().getCategorys();
					for (CategoryEntry entry : entries) {
						map4GridViewItems.put(entry.getCategoryid(),
								entry.getSubcategorys());
						// each top-level category becomes a radio button whose id is the category id
						RadioButton radioButton = (RadioButton) getLayoutInflater()
								.inflate(R.layout.custom_radio_button, null);
						// The category id string must parse as an int. Checking a button later
						// turns its id back into a map key, so "12" becomes id 12 and then key
						// "12".
						radioButton.setId(Integer.parseInt(entry
								.getCategoryid()));
						radioButton.setText(entry.getCategoryname());
						radioGroup.addView(radioButton);
					}
					// The grid starts with the first category's subcategories, and null becomes an
					// empty list so getCount works.
					rightViewEntries = entries.get(0).getSubcategorys();
					if (rightViewEntries == null) {
						rightViewEntries = new ArrayList<CategoryEntry>();
					}
					// The adapter is set before check() below, because check fires
					// onCheckedChanged, which calls notifyDataSetChanged on it.
					rightViewAdapter = new RightViewAdapter();
					rightView.setAdapter(rightViewAdapter);
					radioGroup.check(Integer.parseInt(entries.get(0).getCategoryid()));
				}
				// Runs whether or not a body arrived, so the dialog closes on every successful
				// response.
				dismissProgressDialog();
			}
		};

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d("CHECKED_ID", String.valueOf(checkedId));
				// A category with no map entry or null subcategories shows an empty grid.
				rightViewEntries = map4GridViewItems
						.get(String.valueOf(checkedId));
				if (rightViewEntries == null) {
					rightViewEntries = new ArrayList<CategoryEntry>();
				}
				rightViewAdapter.notifyDataSetChanged();
			}
		});

		rightViewOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RightViewAdapter adapter = (RightViewAdapter) parent
						.getAdapter();
				CategoryEntry entry = adapter.getItem(position);
				Bundle bundle = new Bundle();
				// The tapped subcategory's id is passed to SpiceFoodListActivity as the search
				// key, together with the show_which_result value.
				bundle.putString("search_result_key_word", entry.getCategoryid());
				bundle.putInt("show_which_result", 100001);
				openActivity(SpiceFoodListActivity.class, bundle);
			}
		};

		rightView.setOnItemClickListener(rightViewOnItemClickListener);
	}

	private void initData() {
		// The list and map are created before the request is queued, so the success listener can
		// fill them.
		entries = new ArrayList<CategoryEntry>();
		map4GridViewItems = new HashMap<String, List<CategoryEntry>>();
		String requestUrl = "http://api.example:8080/OrderApi/category?type=1";
		GsonRequest<Data<Data4Categorys>> request = new GsonRequest<Data<Data4Categorys>>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4Categorys>>() {
				}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void findViewById() {
		rightView = (GridView) findViewById(R.id.rightView);
		radioGroup = (RadioGroup) findViewById(R.id.leftView);
	}

	@Override
	protected void initView() {

	}

	private class RightViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rightViewEntries.size();
		}

		@Override
		public CategoryEntry getItem(int position) {
			return rightViewEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A recycled row is reused when one is given, so a row is only inflated the first
			// time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_4_dish_category_rightview, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(getItem(position).getCategoryname());
			// Tags the text view with the entry it displays.
			textView.setTag(getItem(position));
			return convertView;
		}
	}
}
