/*
 * Search screen that shows server-supplied hot words in a grid and stored past searches in a list.
 * Tapping either copies its text into the search box, and submitting saves the keyword and opens
 * the result screen. onCreate binds the views, builds both adapters, creates the hot-word listener
 * and only then queues the request. onResume reloads history from DbService each time the screen
 * is shown. Both adapters read live lists, so swapping a list and calling notifyDataSetChanged is
 * how new data reaches the views.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Hotwords;
import com.renmetia.dao.HistoryRecords;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.DbService;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

	private GridView gridView;
	private ListView historyListView;
	private AutoClearEditText mEditText = null;
	private GridViewAdapter gridViewAdapter;

	private List<HistoryRecords> listHistory;
	private ListViewAdapter listViewAdapter;
	private String tag = SearchActivity.class.getSimpleName();
	/**
	 * Created in initRequestListener and handed to each hot-word request; it stays null until that
	 * method runs.
	 */
	private Response.Listener<Data<Data4Hotwords>> requestHotWordsListener;

	private Button mButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		setContentView(R.layout.activity_search);
		findViewById();
		initView();
		initRequestListener();
		// Must follow initView and initRequestListener: the request captures the listener field,
		// and the response writes into gridViewAdapter.
		requestHotWords();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(tag, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so history loads on first show and again on
		// returning, by which time initView has created listViewAdapter.
		refreshHistoryData();
		Log.d(tag, "onResume");
	}

	/**
	 * 初始化请求的监听器
	 */
	private void initRequestListener() {
		requestHotWordsListener = new Response.Listener<Data<Data4Hotwords>>() {

			@Override
			public void onResponse(Data<Data4Hotwords> arg0) {
				// A null body leaves the grid as it was; otherwise the grid's list is swapped for
				// the server's words and redrawn.
				if (arg0 != null) {
					List<String> hotWords = arg0.getData().getHotWords();
					gridViewAdapter.setLsHotWords(hotWords);
					gridViewAdapter.notifyDataSetChanged();
				}
			}

		};
	}

	/**
	 * 请求热词
	 */
	private void requestHotWords() {
		TypeToken<Data<Data4Hotwords>> type = new TypeToken<Data<Data4Hotwords>>() {

		};
		// expectCount=6 asks for six words; the grid shows however many come back.
		String requestUrl = "http://app.orders.example:8080/OrderApi/search/hotWords?expectCount=6";
		GsonRequest<Data<Data4Hotwords>> request = new GsonRequest<Data<Data4Hotwords>>(Request.Method.GET,
				requestUrl, type, null, requestHotWordsListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	/**
	 * 刷新历史记录的数据
	 */
	private void refreshHistoryData() {
		// Replaces the field rather than the adapter's data; ListViewAdapter reads listHistory on
		// every call, so notifyDataSetChanged is enough to show the new rows.
		listHistory = DbService.getInstance(this).loadAllHistoryRecords();
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化Activity的所有控件
	 */
	@Override
	protected void findViewById() {
		gridView = (GridView) findViewById(R.id.gridView);
		historyListView = (ListView) findViewById(R.id.historyListView);
		mEditText = (AutoClearEditText) findViewById(R.id.searchKeyWord);
	}

	/**
	 * 跳转到搜索结果页面
	 */
	@Override
	public void goSearchResult(View view) {
		//  获取关键字
		String keyWord = mEditText.getText().toString();
		// getText().toString() yields a string, so in practice only an empty box reaches the toast
		// branch.
		if (keyWord != null && !"".equals(keyWord)) {

			//  先存入到数据库
			HistoryRecords records = new HistoryRecords();
			records.setRecordName(keyWord);
			// Saved before leaving so the keyword shows in history the next time this screen
			// opens.
			DbService.getInstance(SearchActivity.this).saveHistoryRecords(records);

			Bundle bundle = new Bundle();
			// Both extras travel in the bundle given to openActivity; the keys and the 10003 value
			// must match what the opened screen reads.
			bundle.putInt("show_which_result", 10003);
			bundle.putString("search_result_key_word", keyWord);
			// finish only marks this activity to close; the method keeps running, so openActivity
			// still starts the next screen and this one is not returned to.
			finish();
			openActivity(SpiceFoodListActivity.class, bundle);
		} else {
			//  请至少输入一个关键字
			displayToast("请至少输入一个关键字");
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		gridViewAdapter = new GridViewAdapter();
		gridView.setAdapter(gridViewAdapter);
		//  热词 点击
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The parent's adapter is the same GridViewAdapter, since the grid has no header
				// or footer to shift positions.
				GridViewAdapter adapter = (GridViewAdapter) parent.getAdapter();
				String keyWord = (String) adapter.getItem(position);
				// Fills the box without searching; the user still submits through goSearchResult.
				mEditText.setText(keyWord);
			}
		});

		//  添加一个list footer
		View view = this.getLayoutInflater().inflate(R.layout.search_history_footer_view, null);
		TextView clearTextView = (TextView) view.findViewById(R.id.clearTextView);
		clearTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every stored record, then reloads so the list shows empty while the
				// footer stays.
				DbService.getInstance(SearchActivity.this).deleteAllHistoryRecords();
				refreshHistoryData();
			}
		});
		// Added before setAdapter, which older ListView versions require for a footer to appear.
		historyListView.addFooterView(view);
		// Starts empty so the adapter has a list to count until onResume loads the stored records.
		listHistory = new ArrayList<HistoryRecords>();
		listViewAdapter = new ListViewAdapter();
		historyListView.setAdapter(listViewAdapter);
		//  历史搜索 点击
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 records, rows 0 to 2 are data and row 3 is the footer; getItem(3) would
				// be out of range.
				if (position >= listViewAdapter.getCount()) return; // the footer row
				HistoryRecords record = (HistoryRecords) listViewAdapter.getItem(position);
				mEditText.setText(record.getRecordName());
			}
		});
		mEditText.requestFocus();
	}

	/**
	 * 该类是用来处理热词的Adapter
	 */
	private class GridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
		/**
		 * Empty until the response arrives, so the grid starts with zero cells; setLsHotWords
		 * replaces the reference, not the contents.
		 */
		private List<String> lsHotWords = new ArrayList<String>();

		public void setLsHotWords(List<String> lsHotWords) {
			this.lsHotWords = lsHotWords;
		}

		@Override
		public int getCount() {
			return lsHotWords.size();
		}

		@Override
		public Object getItem(int position) {
			return lsHotWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers go by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; the cast below needs the hot-word layout's root to
			// be a TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_activity_hotwords_textview, null);
			}
			TextView textView = (TextView) convertView;
			textView.setText(getItem(position).toString());
			return convertView;
		}

	}

	/**
	 * 该类主要用来对listview中的数据处理
	 */
	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);

		@Override
		public int getCount() {
			return listHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return listHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ViewHolder stored in the row's tag caches the TextView, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_history_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HistoryRecords historyRecords = (HistoryRecords) getItem(position);
			holder.textView.setText(historyRecords.getRecordName());
			return convertView;
		}

	}

	private class ViewHolder {
		TextView textView;
	}

}
