/*
 * Shows the details of one dish. onCreate binds the views and reads the dish id from the launching
 * intent. It then builds the success listener and sends a GET for that id through the shared
 * Volley queue while a progress dialog is shown. The listener fills the name, the labelled
 * attributes, two optional texts and the first thumbnail, then closes the dialog. initListener
 * must run before requestData, because the request captures the requestSuccessListener field when
 * it is built and would otherwise hold null.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.Attribute;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4DishDetails;
import com.renmetia.bean.DishDetails;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

public class SpiceFoodDetailsActivity extends BaseActivity {

	private NetworkImageView imageView;
	private TextView name;
	private TextView brandName;
	private TextView productPlace;
	private TextView productWeight;
	private TextView storageMode;
	private TextView productFeature;
	
	private TextView special;
	private TextView fitfor;
	private TextView titleName;
	
	/**
	 * Set in initView from the DISH_ID extra and appended as is to the dishid query parameter, so
	 * it must already be URL-safe.
	 */
	private String dishId;
	
	
	private Response.Listener<Data<Data4DishDetails>> requestSuccessListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spice_food_details);
		findViewById();
		initView();
		initListener();
		showProgressDialog();
		requestData();
	}

	private void requestData() {
		
		String requestUrl = "http://app.shop.example:8080/OrderApi/category/dishes/detail?dishid=" + dishId;
		GsonRequest<Data<Data4DishDetails>> request = new GsonRequest<Data<Data4DishDetails>>(Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4DishDetails>>() {
				}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
		
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
	    
		requestSuccessListener = new Response.Listener<Data<Data4DishDetails>>() {
	
			@Override
			public void onResponse(Data<Data4DishDetails> response) {
				if (response != null) {
					DishDetails details = response.getData().getDish();
					Log.e("ffc", "details1111=="+ details);
					//设置名字
					name.setText(details.getDishdesc().getName());
					//设置商品的 品牌 产地 重量 储存方式 特点
					Attribute[] attributes = details.getDishdesc().getAttrs();
					// Each attribute is tested against all five labels by substring, so a name
					// only needs to contain a label. If several attributes match one label, the
					// last one wins, and a label with no match leaves that TextView with its
					// layout text.
					for (Attribute attribute : attributes) {
						if (attribute.getName().contains("产品品牌")) {
							brandName.setText("产品品牌:" + attribute.getValue());
						}
						if (attribute.getName().contains("产品产地")) {
							productPlace.setText("产品产地:" + attribute.getValue());
						}
						if (attribute.getName().contains("产品估重")) {
							productWeight.setText("产品估重:" + attribute.getValue());
						}
						if (attribute.getName().contains("储存方式")) {
							storageMode.setText("储存方式:" + attribute.getValue());
						}
						if (attribute.getName().contains("产品特色")) {
							productFeature.setText("产品特色:"
									+ attribute.getValue());
						}
					}
					// Unlike the attribute rows, these two views are always overwritten, with an
					// empty string when the server sends no text.
					special.setText(details.getSpecial() != null?details.getSpecial():"");
					fitfor.setText(details.getFitfor() != null?details.getFitfor():"");
					
					// Only the first thumbnail is loaded; with a null or empty array the image
					// view keeps whatever it already showed.
					if (details.getThumbs() != null && details.getThumbs().length != 0) {
						imageView.setImageUrl(details.getThumbs()[0],HttpManager.getInstance().getImageLoader());
					}
					
				}
				// Runs whether or not a response object arrived, so the dialog opened in onCreate
				// is closed once this path finishes.
				dismissProgressDialog();
	
			}
		};
	}

	@Override
	protected void findViewById() {
		name = (TextView)findViewById(R.id.name);
		brandName = (TextView)findViewById(R.id.brandName);
		productPlace = (TextView)findViewById(R.id.productPlace);
		productWeight = (TextView)findViewById(R.id.productWeight);
		storageMode = (TextView)findViewById(R.id.storageMode);
		productFeature = (TextView)findViewById(R.id.productFeature);
		special = (TextView)findViewById(R.id.special);
		fitfor = (TextView)findViewById(R.id.fitfor);
		imageView = (NetworkImageView)findViewById(R.id.mainImageView);
		titleName = (TextView)findViewById(R.id.titleName);
	}
	

	@Override
	protected void initView() {
		 Bundle extras = getIntent().getExtras();
		 
		 // A missing bundle and a missing DISH_ID both fall back to the fixed default id, so a
		 // request is made with some id either way.
		 if ((extras != null) && (extras.getString("DISH_ID") != null)) {
			 dishId = extras.getString("DISH_ID");
		 } else {
			 dishId = "219";//默认为 219 详情id
		 }
		 
		 //跳转搜索
		 titleName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(SearchActivity.class);
			}
		});
		
	}
}
