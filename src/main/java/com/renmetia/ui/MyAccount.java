/*
 * Shows and edits the logged-in user's account details: name, mobile, email, sex, default
 * consignee, a region and a default pickup address. onCreate binds views, sets up lists, maps and
 * listeners, then fetches the user detail with the token. That response fills the fields and
 * stores the saved district and pickup-point ids, then starts the region and pickup-address
 * requests. Their listeners fill the two spinners and preselect the saved entries. Spinner and
 * radio listeners record the chosen ids in postItemMap, and submit posts those ids with the edited
 * text fields as form parameters.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Address;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Addresses;
import com.renmetia.bean.Data4Error;
import com.renmetia.bean.Data4MyAccountAddress;
import com.renmetia.bean.Data4UserDetail;
import com.renmetia.bean.KeyValue;
import com.renmetia.bean.UserDetail;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAccount extends BaseActivity{
	private TextView title;
	private EditText myAccountAddress;
	private TextView userName;
	private EditText email;
	private EditText defConsigneeName;
	private EditText defConsigneePhoneNum;
	private RadioGroup sexRadioGroup;
	private TextView mobileNumber;
	private Spinner defaultAddressesSpinner;
	private Spinner regionSpinner;
	/**
	 * Holds the application-wide user; every request here except the region list reads its token.
	 */
	private BaseApplication baseApplication;
	private List<String> regionList;
	private ArrayAdapter<String> regionAdapter;
	private List<String> defaultAddressList;
	private ArrayAdapter<String> defaultAddressAdapter;
	/**
	 * Both start as "-1" in initView and are replaced by the user-detail response when the server
	 * sends a value; the spinner listeners preselect only when the value is no longer "-1".
	 */
	private String initialDistrictId;
	private String initialDeliveryPointId;
	/**
	 * Filled in both directions, name to id and id to name, so one map serves the spinner listener
	 * (text to id) and preselection (saved id to text).
	 */
	private Map<String, String> regionItemMap;
	/**
	 * Collects the "sex", "districtId" and "addressId" values that submit sends; get returns null
	 * for any key whose listener has not fired yet.
	 */
	private Map<String, String> postItemMap;
	/**
	 * Filled name-to-id and id-to-name in the same way as regionItemMap, for the pickup-address
	 * spinner.
	 */
	private Map<String, String> defAddressMap;
	private RadioButton my_sex_secrecy;
	private RadioButton my_sex_male;
	private RadioButton my_sex_female;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		// Views must be bound before initView uses them, and initView must run before initData
		// because the request reads baseApplication and the listeners write into the lists and
		// maps created there.
		findViewById();
		initView();
		initData();
	}
	
	private void initData() {
		requestUserDetail();
	}

	private void requestUserDetail() {
		// Without a user or with an empty token no request is queued and only the login prompt
		// toast is shown.
		if (baseApplication.user != null && !TextUtils.isEmpty(baseApplication.user.getToken())) {
			String requestUrl = "http://app.example:8080/OrderApi/userDetail?token=" + baseApplication.user.getToken();
			
			// The anonymous TypeToken keeps the nested generic type so the JSON body can be parsed
			// into Data<Data4UserDetail>; a null response or null data falls to the toast branch.
			GsonRequest<Data<Data4UserDetail>> userDetailReq = new GsonRequest<Data<Data4UserDetail>>(Request.Method.GET, requestUrl, new TypeToken<Data<Data4UserDetail>>() {}
			, null, createUserDetailReqListener(), errorListener);
			HttpManager.getInstance().addToRequestQueue(userDetailReq);
		} else {
			displayToast("请先登录");
		}
	}

	private Response.Listener<Data<Data4UserDetail>> createUserDetailReqListener() {
		return new Response.Listener<Data<Data4UserDetail>>() {

			@Override
			public void onResponse(Data<Data4UserDetail> response) {
				if (response != null && response.getData() != null) {
					UserDetail userDetail = response.getData().getUserDetail();
					userName.setText(userDetail.getUserName());
					mobileNumber.setText(userDetail.getMobileNumber());
					email.setText(userDetail.getEmail());
					// The consignee, address and ids below all come from the default address
					// object inside the user detail.
					defConsigneeName.setText(userDetail.getDefaultAddress().getConsignee());
					//保持信息完整性
					if (TextUtils.isEmpty(userDetail.getDefaultAddress().getMobile())) {
						defConsigneePhoneNum.setText(userDetail.getMobileNumber());
					} else {
						defConsigneePhoneNum.setText(userDetail.getDefaultAddress().getMobile());
					}
					myAccountAddress.setText(userDetail.getDefaultAddress().getAddress());
					// With no saved district, initialDistrictId stays "-1", so the region listener
					// later skips preselection.
					if (userDetail.getDefaultAddress().getDistrictId() == null) {
						regionSpinner.setSelection(0, true);
					} else {
						initialDistrictId = userDetail.getDefaultAddress().getDistrictId();
					}
					if (userDetail.getDefaultDeliveryPointId() == null) {
						defaultAddressesSpinner.setSelection(0, true);
					} else {
						initialDeliveryPointId = userDetail.getDefaultDeliveryPointId();
					}
					// Checking a radio button also fires the group's change listener set in
					// initView, which writes the matching "sex" value into postItemMap.
					setSelectedRadioButton(userDetail.getSex());
					// These run only after the saved ids are stored above, so their listeners can
					// preselect the saved entries.
					requestRegionData();
					requestDefaultAddress();
				} else {
					displayToast("网络问题，木有数据~~~");
				}
			}
		};
	}
	
	/**
	 * Maps "0", "1" and "2" to the secrecy, male and female buttons; any other number leaves the
	 * group unchanged, and sex must parse as an int.
	 */
	protected void setSelectedRadioButton(String sex) {
		switch (Integer.parseInt(sex)) {
		case 0:
			my_sex_secrecy.setChecked(true);
			break;
		case 1:
			my_sex_male.setChecked(true);
			break;
		case 2:
			my_sex_female.setChecked(true);
			break;
	
		default:
			break;
		}
	}

	/**
	 * Scans the adapter from index 0 and selects the first item whose toString equals value; with
	 * no match the selection is unchanged. value must be non-null because equals is called on it.
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner, String value)
	{
	    SpinnerAdapter apsAdapter = spinner.getAdapter();
	    int k = apsAdapter.getCount();
	    for (int i = 0; i < k; i++)
	    {
	        if (value.equals(apsAdapter.getItem(i).toString()))
	        {
	            spinner.setSelection(i, true);
	            break;
	        }
	    }
	}

	private void requestRegionData() {
		// Unlike the other requests this one sends no token.
		String requestUrl = "http://app.example:8080/OrderApi/address";
		
		GsonRequest<Data<Data4MyAccountAddress>> regionReq = new GsonRequest<Data<Data4MyAccountAddress>>(Request.Method.GET, requestUrl, new TypeToken<Data<Data4MyAccountAddress>>() {}
		, null, createRegionReqListener(), errorListener);
		HttpManager.getInstance().addToRequestQueue(regionReq);
	}

	private Response.Listener<Data<Data4MyAccountAddress>> createRegionReqListener() {
		return new Response.Listener<Data<Data4MyAccountAddress>>() {

			@Override
			public void onResponse(Data<Data4MyAccountAddress> response) {
				if (response != null && response.getData() != null) {
					// Each entry of the address's sub list becomes one spinner row. For example,
					// id "3" with name "Eastside" adds "Eastside" to the list, and both
					// "Eastside"→"3" and "3"→"Eastside" to the map.
					for (KeyValue keyValue : response.getData().getAddress().getSub()) {
						regionList.add(keyValue.getName());
						regionItemMap.put(keyValue.getName(),keyValue.getId());
						regionItemMap.put(keyValue.getId(),keyValue.getName());
					}
					regionAdapter.notifyDataSetChanged();
					// Continuing the example, initialDistrictId "3" looks up "Eastside", and the
					// scan selects that row, which in turn fires the region listener and records
					// "3" as districtId.
					if (!"-1".equals(initialDistrictId)) {
						setSpinnerItemSelectedByValue(regionSpinner, regionItemMap.get(initialDistrictId));
					}
				} else {
					displayToast("网络错误，木有数据~~~");
				}
			}
		};
	}
	
	private void requestDefaultAddress() {
		if (baseApplication.user != null && !TextUtils.isEmpty(baseApplication.user.getToken())) {
			// The region id in the query is fixed at 1; the user token is appended after it.
			String requestUrl = "http://app.example:8080/OrderApi/deliveryaddress?regionid=1&token=" + baseApplication.user.getToken();
			
			GsonRequest<Data<Data4Addresses>> defAddressReq = new GsonRequest<Data<Data4Addresses>>(Request.Method.GET, requestUrl, new TypeToken<Data<Data4Addresses>>() {}
			, null, createDefAddressReqListener(), errorListener);
			HttpManager.getInstance().addToRequestQueue(defAddressReq);
		} else {
			displayToast("请先登录");
		}
	}

	private Response.Listener<Data<Data4Addresses>> createDefAddressReqListener() {
		return new Response.Listener<Data<Data4Addresses>>() {

			@Override
			public void onResponse(Data<Data4Addresses> response) {
				if (response != null && response.getData() != null) {
					for (Address address : response.getData().getAddresses()) {
						// Rows show the address text, and the map links that text to its address
						// id in both directions, as for regions.
						defaultAddressList.add(address.getAddress());
						defAddressMap.put(address.getAddress(), address.getAddressid());
						defAddressMap.put(address.getAddressid(), address.getAddress());
					}
					defaultAddressAdapter.notifyDataSetChanged();
					if (!"-1".equals(initialDeliveryPointId)) {
						// A saved pickup-point id is turned back into its address text here,
						// because setSpinnerItemSelectedByValue matches on displayed text.
						setSpinnerItemSelectedByValue(defaultAddressesSpinner, defAddressMap.get(initialDeliveryPointId));
					}
				} else {
					displayToast("网络错误，木有数据~~~");
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.onlyBackTitle);
		myAccountAddress = (EditText) findViewById(R.id.myAccountAddress);
		userName = (TextView) findViewById(R.id.userName);
		email = (EditText) findViewById(R.id.email);
		defConsigneeName = (EditText) findViewById(R.id.defConsigneeName);
		defConsigneePhoneNum = (EditText) findViewById(R.id.defConsigneePhoneNum);
		myAccountAddress = (EditText) findViewById(R.id.myAccountAddress);
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		mobileNumber = (TextView) findViewById(R.id.mobileNumber);
		defaultAddressesSpinner = (Spinner) findViewById(R.id.defaultAddressesSpinner);
		regionSpinner = (Spinner) findViewById(R.id.regionSpinner);
		my_sex_secrecy = (RadioButton) findViewById(R.id.my_sex_secrecy);
		my_sex_male = (RadioButton) findViewById(R.id.my_sex_male);
		my_sex_female = (RadioButton) findViewById(R.id.my_sex_female);
	}

	@Override
	protected void initView() {
		title.setText("我的账户");
		// Set here rather than in initData because requestUserDetail reads it right after
		// initView.
		baseApplication = (BaseApplication) getApplication();
		regionList = new ArrayList<String>();
		defaultAddressList = new ArrayList<String>();
		defAddressMap = new HashMap<String, String>();
		regionItemMap = new HashMap<String, String>();
		postItemMap = new HashMap<String, String>();
		// "-1" marks "no saved id"; the response listeners compare against this exact string.
		initialDistrictId= "-1";
		initialDeliveryPointId= "-1";
		// The adapter wraps defaultAddressList itself, so the response listener only has to add to
		// the list and call notifyDataSetChanged.
		defaultAddressAdapter = new ArrayAdapter<String>(this, R.layout.my_account_spinner_item, defaultAddressList);
		defaultAddressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		defaultAddressesSpinner.setAdapter(defaultAddressAdapter);
		defaultAddressesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the selected row's text back into its address id; two addresses with the
				// same text would map to one id.
				String addressId = defAddressMap.get(defaultAddressAdapter.getItem(position));
				postItemMap.put("addressId", addressId);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
			
		});
		defaultAddressesSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// drop-down as usual.
				return false;
			}
		});
		regionAdapter = new ArrayAdapter<String>(this, R.layout.my_account_spinner_item, regionList);
		regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setAdapter(regionAdapter);
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same text-to-id lookup as the address spinner, storing the district id for
				// submit.
				String districtId = regionItemMap.get(regionAdapter.getItem(position));
				postItemMap.put("districtId", districtId);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		regionSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the spinner handle the touch as usual.
				return false;
			}
		});
		// Each check change overwrites "sex" with "0", "1" or "2", matching the codes
		// setSelectedRadioButton reads.
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		            @Override
		            public void onCheckedChanged(RadioGroup group, int checkedId) {
		                switch (checkedId) {
						case R.id.my_sex_secrecy:
							postItemMap.put("sex", "0");
							break;
						case R.id.my_sex_male:
							postItemMap.put("sex", "1");
							break;
						case R.id.my_sex_female:
							postItemMap.put("sex", "2");
							break;

						// Any other checked id, including the -1 that a cleared group reports,
						// falls back to "0".
						default:
							//默认保密
							postItemMap.put("sex", "0");
							break;
						}
		            }

				});  
	}
	
	public void submit(View view){
		// A user with a blank consignee name is stopped before any request; other fields are sent
		// as they stand.
		if (baseApplication.user == null) {
			displayToast("请先登录");
		} else if (TextUtils.isEmpty(defConsigneeName.getText())) {
			displayToast("默认提货人姓名不能为空");
		} else {
			String requestUrl = "http://app.example:8080/OrderApi/userDetail";
			StringRequest myReq = new StringRequest(StringRequest.Method.POST,
					requestUrl,
					createSubmitSuccessListener(),
					errorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", baseApplication.user.getToken());
					params.put("username", userName.getText().toString());
					params.put("sex", postItemMap.get("sex")); 
					params.put("email", email.getText().toString());
					params.put("districtId", postItemMap.get("districtId"));
					params.put("address", myAccountAddress.getText().toString());
					params.put("addressId", postItemMap.get("addressId"));
					params.put("consignee", defConsigneeName.getText().toString());
					params.put("mobile", defConsigneePhoneNum.getText().toString());
					return params;
				};

				@Override
				protected String getParamsEncoding() {
					// The form body is encoded as UTF-8 so non-ASCII names and addresses survive.
					return "UTF-8";
				}
			};
			HttpManager.getInstance().addToRequestQueue(myReq);
		}
	}

	private Response.Listener<String> createSubmitSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Any body containing "errorCode" is parsed as an error and its description shown;
				// every other body counts as a successful update.
				if (response.contains("errorCode")) {
					Data<Data4Error> error =  new Gson().fromJson(response, new TypeToken<Data<Data4Error>>(){}.getType());
					displayToast(error.getData().getErrorDesc());
				} else {
					displayToast("更新成功");
				}
			}
		};
	}

}
