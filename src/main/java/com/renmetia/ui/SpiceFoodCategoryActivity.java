/*
 * Lists ingredient categories in an expandable list. onCreate shows a progress dialog and starts a
 * category GET; its success listener builds the adapter on the returned top-level categories,
 * binds it and dismisses the dialog. Each group row shows a category's name and image, and each
 * child row packs up to three subcategories into three text views, tagged with their entries.
 * Clicking a filled text view opens the list screen for that subcategory's id, while group clicks
 * are toggled by hand with a background swap.
 */
package com.renmetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Categorys;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 食材 分类响应的Activity
 */
public class SpiceFoodCategoryActivity extends BaseActivity implements View.OnClickListener {
    private AnimatedExpandableListView listView;
    private ExampleAdapter adapter;
    private List<CategoryEntry> entries;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_spice_food_category);
	    // Dismissed by the category success listener.
	    showProgressDialog();
        // The request is asynchronous, and Volley delivers responses on the main thread after
        // onCreate returns, so listView is already set when the listener uses it.
        initAdapter();
        listView = (AnimatedExpandableListView) findViewById(R.id.listView);
        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText("食材分类");
        // Toggle the group ourselves and swap its background to match the state.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    v.setBackgroundResource(R.drawable.bg_group_item_c);
                    listView.collapseGroup(groupPosition);
                } else {
                    v.setBackgroundResource(R.drawable.bg_group_item_e);
                    listView.expandGroup(groupPosition);
                }
                // Returning true consumes the click, so the list does not toggle the group a
                // second time.
                return true;
            }

        });
    }
    private void initAdapter() {
    	// Empty until the response replaces it.
    	entries = new ArrayList<>();
    	String requestUrl = "http://app.shop.example:8080/OrderApi/category?type=2";
    	GsonRequest<Data<Data4Categorys>> gsonRequest = new GsonRequest<>(
    			Request.Method.GET, requestUrl, 
    			new TypeToken<Data<Data4Categorys>>(){},
    			null, createMyReqSuccessListener(), errorListener);
    	HttpManager.getInstance().addToRequestQueue(gsonRequest);
    }
    private Response.Listener<Data<Data4Categorys>> createMyReqSuccessListener() {
    	return new Response.Listener<Data<Data4Categorys>>() {
    		@Override
    		public void onResponse(Data<Data4Categorys> response) {
    			if(response != null){
    				// Each response builds a new adapter on the returned list.
    				entries = response.getData().getCategorys();
    				Log.e("ffc", "entries  ===" + entries);
    				adapter = new ExampleAdapter(SpiceFoodCategoryActivity.this);
    		        adapter.setData(entries);
    		        listView.setAdapter(adapter);
    		        // The default arrow is removed; the background swap in the group click handler
    		        // shows the state instead.
    		        listView.setGroupIndicator(null);
    			}
    			dismissProgressDialog();
    		}
    	};
    }
    @Override
    protected void findViewById() {
    }
    @Override
    protected void initView() {
    }
    /** Group item holder */
    private static class GroupHolder {
        TextView title;
        NetworkImageView imageView;
    }
    /** Child item holder */
    private static class ChildHolder {
        TextView textView1;
        TextView textView2;
        TextView textView3;
    }
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;
        private List<CategoryEntry> groupItems;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        /**
         * Keeps the list by reference and must be called before the adapter is attached, because
         * getGroupCount reads it.
         */
        public void setData(List<CategoryEntry> groupItems){
        	this.groupItems = groupItems;
        }
        @Override
        public CategoryEntry getChild(int groupPosition, int childPosition) {
            // childPosition here is an index into the group's flat subcategory list, not a row
            // position, because getRealChildView passes row*3+slot.
            return getGroup(groupPosition).getSubcategorys().get(childPosition);
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is ignored, so a slot past the
            // end of the list keeps the layout's text instead of a reused row's text.
            ChildHolder holder = new ChildHolder();
            convertView  = inflater.inflate(R.layout.group_child_item, parent, false);
    		holder.textView1 = (TextView) convertView.findViewById(R.id.personName);
            holder.textView1.setOnClickListener(SpiceFoodCategoryActivity.this);
    		holder.textView2 = (TextView) convertView.findViewById(R.id.name);
    		holder.textView2.setOnClickListener(SpiceFoodCategoryActivity.this);
    		holder.textView3 = (TextView) convertView.findViewById(R.id.brandName);
    		holder.textView3.setOnClickListener(SpiceFoodCategoryActivity.this);
    		// Each child row shows up to three subcategories.
    		for(int i = 0; i <= 2; i++){
    			// With 7 subcategories, row 2 checks indices 6, 7 and 8; only 6 is below 7, so
    			// only the first text view is filled.
    			int index = childPosition * 3 + i;
    			if(index < groupItems.get(groupPosition).getSubcategorys().size()){
    				CategoryEntry s = getChild(groupPosition,index);
    				switch(i){
    				case 0:
    					holder.textView1.setText(s.getCategoryname());
        				holder.textView1.setTag(s);
    					break;
    				case 1:
    					holder.textView2.setText(s.getCategoryname());
    					holder.textView2.setTag(s);
    					break;
    				case 2:
    					holder.textView3.setText(s.getCategoryname());
    					holder.textView3.setTag(s);
    					break;
    				}
    			}
    		}
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
        	// Rounds up to whole rows of three: 7 gives (7+2)/3 = 3, 6 gives 2, and 0 gives 0.
        	return (groupItems.get(groupPosition).getSubcategorys().size() + 2) / 3;
        }

        @Override
        public CategoryEntry getGroup(int groupPosition) {
            return groupItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return  groupItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            CategoryEntry item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.imageView = (NetworkImageView) convertView.findViewById(R.id.id_group_img);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.getCategoryname());
            holder.imageView.setDefaultImageResId(R.drawable.default_waiting_img);
            holder.imageView.setErrorImageResId(R.drawable.default_waiting_img);
            holder.imageView.setImageUrl(item.getCaturl(), HttpManager.getInstance().getImageLoader());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids equal positions, as returned by getGroupId and getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }
    @Override
    public void onClick(View v) {
    	// Only the child text views are registered with this listener, so the cast holds.
    	TextView child = (TextView) v;
    	// Unfilled slots have no tag; this check skips them only when their layout text is empty.
    	if(!"".equals(child.getText().toString())){
    		CategoryEntry item = (CategoryEntry) child.getTag();
    		Bundle bundle = new Bundle();
    		bundle.putString("search_result_key_word", item.getCategoryid());
    		// The subcategory id is passed as the search key, with result code 10002.
    		bundle.putInt("show_which_result", 10002);
    		openActivity(SpiceFoodListActivity.class,bundle);
    	}
    }
}
