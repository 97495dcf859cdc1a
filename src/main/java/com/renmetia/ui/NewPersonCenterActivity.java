/*
 * Shows the logged-in user's profile (nickname, masked mobile, email, sex, district plus street
 * address, and pickup point) and lets each editable field be changed in a popup at the bottom of
 * the screen. onCreate binds the views and requests the user detail over Volley. When that reply
 * arrives, two more requests fetch the district list and the pickup points, which fill name/id
 * lookup maps used to turn stored ids into display text. Each popup writes its edit into the
 * shared userDetail and calls submit, which POSTs the whole profile as form fields and refreshes
 * the screen on success. While a popup is open the window is dimmed, and the dismiss listener
 * restores it.
 */
package com.renmetia.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.AddThdAdapter;
import com.renmetia.bean.Address;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Addresses;
import com.renmetia.bean.Data4Error;
import com.renmetia.bean.Data4MyAccountAddress;
import com.renmetia.bean.Data4UserDetail;
import com.renmetia.bean.KeyValue;
import com.renmetia.bean.UserDetail;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.StringUtil;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPersonCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back_rl, rl_sex, rl_nick, rl_thd, rl_add, rl_email,
			rl_phone;
	private ImageView img_sex, img_nick, img_thd, img_phone, img_email,
			img_add;
	private TextView tv_sex, tv_nick, tv_thd, tv_phone, tv_email, tv_add;
	private PopupWindow mPopupWindow;
	private View popView;
	private LinearLayout ll_person;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Chosen sex code (0 secret, 1 male, 2 female); it is converted to a string and stored in
	 * userDetail only when the sex popup's button is pressed.
	 */
	private int sele_sex;
	private BaseApplication baseApplication;
	/**
	 * Null until the first user-detail reply arrives; onClick ignores edit taps while it is null.
	 */
	private UserDetail userDetail;
	private Dialog dialog;
	/**
	 * Screen width in pixels, read once; popups set their confirm button to half of it, or a third
	 * for the pickup-point popup.
	 */
	private int sreenWi;
	/**
	 * Pickup-point names in server order, used as the pickup popup's list; defAddressMap maps both
	 * name to id and id to name.
	 */
	private List<String> defaultAddressList = new ArrayList<String>();
	/**
	 * District names in server order, used by the address spinner; regionItemMap maps both name to
	 * id and id to name.
	 */
	private List<String> regionList = new ArrayList<String>();
	private Map<String, String> defAddressMap = new HashMap<String, String>();
	private Map<String, String> regionItemMap = new HashMap<String, String>();
	/**
	 * District id of the user's default address; the code treats "-1" as no district.
	 */
	private String initialDistrictId;
	private String initialDeliveryPointId;
	/**
	 * Index of the highlighted row in the pickup-point popup, read by its confirm button.
	 */
	private int select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		inflater = LayoutInflater.from(this);
		resources = getResources();
		sreenWi = getWindowManager().getDefaultDisplay().getWidth();
		// Views must be bound before initView registers listeners on them.
		findViewById();
		initView();

		// Assigned before requestUserDetail, which reads the logged-in user and token from it.
		baseApplication = (BaseApplication) getApplication();
		requestUserDetail();
	}

	/**
	 * 加载视图
	 */
	protected void findViewById() {
		ll_person = (LinearLayout) findViewById(R.id.person_centre_ll);
		rl_add = (RelativeLayout) findViewById(R.id.person_add_rl);
		rl_email = (RelativeLayout) findViewById(R.id.person_email_rl);
		rl_nick = (RelativeLayout) findViewById(R.id.person_nick_rl);
		rl_phone = (RelativeLayout) findViewById(R.id.person_phone_rl);
		rl_sex = (RelativeLayout) findViewById(R.id.person_sex_rl);
		rl_thd = (RelativeLayout) findViewById(R.id.person_thd_rl);
		back_rl = (RelativeLayout) findViewById(R.id.person_back_rl);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_thd = (TextView) findViewById(R.id.tv_thd);
	}

	/**
	 * 初始化
	 */
	protected void initView() {
		// The phone row gets no listener, so tapping it does nothing.
		rl_add.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_nick.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_thd.setOnClickListener(this);
		back_rl.setOnClickListener(this);

	}

	/**
	 * Fills every row from userDetail; called when the detail first arrives and again after each
	 * successful submit.
	 */
	private void setUserDetail() {
		tv_nick.setText(userDetail.getNickName());
		String phone = userDetail.getMobileNumber();
		int len = phone.length();
		char[] phs = phone.toCharArray();
		// Only 11-character numbers are masked, at positions 3 to 6, so "13812345678" shows as
		// "138****5678"; other lengths show unchanged.
		if (len == 11) {
			for (int i = 3; i < 7; i++) {
				phs[i] = '*';
			}
		}

		tv_phone.setText(new String(phs));
		tv_email.setText(userDetail.getEmail());
		// Shows the street address first; the district name is added below once the region map is
		// loaded.
		tv_add.setText("海口市" + userDetail.getDefaultAddress().getAddress());
		String sex = userDetail.getSex();
		if ("0".equals(sex)) {
			tv_sex.setText("保密");
		} else if ("1".equals(sex)) {
			tv_sex.setText("男");
		} else if ("2".equals(sex)) {
			tv_sex.setText("女");
		}

		// The map is empty until the region reply arrives, so the district name is added here only
		// on refresh; before that, the region listener adds it itself.
		if (!"-1".equals(initialDistrictId) && !regionItemMap.isEmpty()) {
			tv_add.setText("海口市" + regionItemMap.get(initialDistrictId)
					+ userDetail.getDefaultAddress().getAddress());
		}
		if (!"-1".equals(initialDeliveryPointId) && !defAddressMap.isEmpty()) {
			tv_thd.setText(defAddressMap.get(initialDeliveryPointId));
		}
	}

	// 创建昵称修改PopWindow
	private void showNickPop() {
		// Only the field is cleared; the window created below replaces it.
		if (mPopupWindow != null) {
			mPopupWindow = null;
		}
		popView = inflater.inflate(R.layout.person_pup_nick, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets a tap outside the popup or the back key dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		final Button button = (Button) popView.findViewById(R.id.pup_nick_bt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
				.getLayoutParams();//取得控件属性控制
		// The cast needs the button's parent in the layout to be a LinearLayout; on a 1080-pixel
		// screen the button becomes 540 pixels wide.
		params.width = sreenWi / 2;//改变控件宽度
		button.setLayoutParams(params);//正确写入到控件参数
		final EditText editText = (EditText) popView
				.findViewById(R.id.pup_nick_tv);
		
		editText.setText(userDetail.getNickName());
		backgroundAlpha(0.3f);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nick = editText.getText().toString();
				// An empty nickname shows a dialog and leaves the popup open without submitting.
				if (StringUtil.isStringEmpty(nick)) {
					displayDialog("昵称不能为空");
				} else {
					// The edit goes into userDetail before submit because submit's request reads
					// its parameters from that object.
					userDetail.setNickName(nick);
					submit();
					mPopupWindow.dismiss();
				}
			}
		});

		// Anchored to the root layout at the bottom; the dismiss listener restores the window
		// alpha that backgroundAlpha(0.3f) lowered.
		mPopupWindow.showAtLocation(ll_person, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
	}

	// 创建地址修改PopWindow
	private void showAddPop() {
		if (mPopupWindow != null) {
			mPopupWindow = null;
		}
		popView = inflater.inflate(R.layout.person_pup_add, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow
		.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		final Button button = (Button) popView.findViewById(R.id.pup_add_bt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
				.getLayoutParams();//取得控件属性控制
		params.width = sreenWi / 2;//改变控件宽度
		button.setLayoutParams(params);//正确写入到控件参数
		final Spinner spinner = (Spinner) popView.findViewById(R.id.street_sp);
		ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this, R.layout.my_account_spinner_item, regionList);
		regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(regionAdapter);
		// Turns the stored district id into a name, then a spinner index; an unknown id, or a list
		// not yet loaded, gives -1 and falls back to the first entry.
		String value = regionItemMap.get(initialDistrictId);
		int index = regionList.indexOf(value);
		Log.e("ffc", "value ==" + value + "  index=="
				+ index + "  initid==" + initialDistrictId);
		if (index == -1) {
			index = 0;
		}

		spinner.setSelection(index);

		final EditText editText = (EditText) popView
				.findViewById(R.id.pup_add_et);
		editText.setText(userDetail.getDefaultAddress().getAddress());
		// Places the cursor at the end of the prefilled address.
		editText.setSelection(editText.getText().toString().length());
		backgroundAlpha(0.3f);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userDetail.getDefaultAddress().setAddress(
						editText.getText().toString());
				// The spinner item is a district name, so regionItemMap turns it back into an id;
				// with an empty list nothing is selected and the district stays as it was.
				if (spinner.getSelectedItem() != null) {
					userDetail.getDefaultAddress().setDistrictId(regionItemMap.get(spinner.getSelectedItem()));
					initialDistrictId = regionItemMap.get(spinner.getSelectedItem());
				}
				// Reapplies the current pickup-point id so the submitted profile carries it
				// unchanged.
				userDetail.setDefaultDeliveryPointId(initialDeliveryPointId);
				Log.e("ffc",
						"sex  user==" + userDetail.toString() + "   "
								+ spinner.getSelectedItem());
				submit();
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.showAtLocation(ll_person, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
	}

	// 创建邮箱修改PopWindow
	private void showEmailPop() {
		if (mPopupWindow != null) {
			mPopupWindow = null;
		}
		popView = inflater.inflate(R.layout.person_pup_email, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		final Button button = (Button) popView.findViewById(R.id.pup_email_bt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
				.getLayoutParams();//取得控件属性控制
		params.width = sreenWi / 2;//改变控件宽度
		button.setLayoutParams(params);//正确写入到控件参数
		// Not prefilled, and unlike the nickname popup there is no emptiness check, so an empty
		// string is submitted as the email.
		final EditText editText = (EditText) popView
				.findViewById(R.id.pup_email_tv);
		backgroundAlpha(0.3f);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = editText.getText().toString();

				userDetail.setEmail(email);
				submit();
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.showAtLocation(ll_person, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
	}

	// 创建提货点修改PopWindow
	private void showThdPop() {
		if (mPopupWindow != null) {
			mPopupWindow = null;
		}
		popView = inflater.inflate(R.layout.person_pup_thd, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		final Button button = (Button) popView.findViewById(R.id.pup_thd_bt);
		// Uses the generic params type, so no cast on the parent layout is needed here.
		ViewGroup.LayoutParams params = button.getLayoutParams(); // 取得控件属性控制
		params.width = sreenWi / 3; // 改变控件宽度
		button.setLayoutParams(params); // 正确写入到控件参数
		final ListView listView = (ListView) popView
				.findViewById(R.id.pup_thd_list);
		// Preselects the current pickup point by mapping id to name to list index; -1 from a
		// missing entry falls back to row 0.
		select = defaultAddressList.indexOf(defAddressMap.get(initialDeliveryPointId));
		if (select == -1) {
			select = 0;
		}
		final AddThdAdapter adapter = new AddThdAdapter(this, defaultAddressList, select);
		listView.setAdapter(adapter);
		setPopListviewBasedOnChildren(listView);

		listView.setSelection(select);
		// A tap only moves the highlight and the index; nothing is saved until the button is
		// pressed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);
				select = position;
			}
		});
		backgroundAlpha(0.3f);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty list, select 0 is not below a count of 0, so the pickup id is left
				// unchanged and only submit runs.
				if (select < adapter.getCount()) {
					String selstr = adapter.getItem(select);
					userDetail.setDefaultDeliveryPointId(defAddressMap.get(selstr));
					initialDeliveryPointId = defAddressMap.get(selstr);
				}
				submit();
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.showAtLocation(ll_person, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
	}

	// 创建性别修改PopWindow
	private void showSexPop(int sexIndex) {
		if (mPopupWindow != null) {
			mPopupWindow = null;
		}
		// 未重新选择时保留当前性别
		sele_sex = sexIndex;
		popView = inflater.inflate(R.layout.person_pop_sex, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mPopupWindow.setFocusable(true);
		Button button = (Button) popView.findViewById(R.id.pup_sex_bt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
				.getLayoutParams();//取得控件属性控制
		params.width = sreenWi / 2;//改变控件宽度
		button.setLayoutParams(params);//正确写入到控件参数
		final TextView boy = (TextView) popView.findViewById(R.id.pup_sex_boy);
		final TextView girl = (TextView) popView.findViewById(R.id.pup_sex_gril);
		final TextView secrecy = (TextView) popView.findViewById(R.id.pup_sex_secrecy);
		// Highlights the option matching the current code; any other value highlights nothing.
		switch (sexIndex) {
		case 0:
			secrecy.setTextColor(resources
					.getColor(R.color.login_forget_tv_press));

			break;
		case 1:
			boy.setTextColor(resources
					.getColor(R.color.login_forget_tv_press));
			break;
		case 2:
			girl.setTextColor(resources
					.getColor(R.color.login_forget_tv_press));
		default:
			break;
		}

		backgroundAlpha(0.3f);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userDetail.setSex(sele_sex + "");
				submit();
				mPopupWindow.dismiss();
			}
		});
		boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option recolors all three labels, updates the row text at once before any
				// submit, and records its code.
				boy.setTextColor(resources
						.getColor(R.color.login_forget_tv_press));
				girl.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				secrecy.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				tv_sex.setText("男");
				sele_sex = 1;
			}
		});

		girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boy.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				girl.setTextColor(resources
						.getColor(R.color.login_forget_tv_press));
				secrecy.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				sele_sex = 2;
				tv_sex.setText("女");
			}
		});
		secrecy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boy.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				girl.setTextColor(resources
						.getColor(R.color.login_forget_tv_default));
				secrecy.setTextColor(resources
						.getColor(R.color.login_forget_tv_press));
				sele_sex = 0;
				tv_sex.setText("保密");
			}
		});

		mPopupWindow.showAtLocation(ll_person, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
	}

	@Override
	public void onClick(View v) {
		// Before the user detail arrives every row except back is ignored, since each popup reads
		// userDetail.
		if (userDetail == null && v.getId() != R.id.person_back_rl) {
			return;
		}
		if (v.getId() == R.id.person_add_rl) {
			showAddPop();
		} else if (v.getId() == R.id.person_email_rl) {
			showEmailPop();
		} else if (v.getId() == R.id.person_nick_rl) {
			showNickPop();
		} else if (v.getId() == R.id.person_sex_rl) {
			// Parses the stored sex string into the popup's code; a non-numeric value throws
			// NumberFormatException.
			showSexPop(Integer.valueOf(userDetail.getSex()));
		} else if (v.getId() == R.id.person_thd_rl) {
			showThdPop();
		} else if (v.getId() == R.id.person_back_rl) {
			finish();
		}
	}

	/**
	 * Runs on every dismissal, whether by the confirm button or an outside tap, and brings the
	 * window back to full opacity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * 弹出框背景样式
	 * 
	 * @param bgAlpha
	 *            选择的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {

		// Alpha applies to the whole activity window behind the popup; the changed attributes take
		// effect only once set back on the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.alpha = bgAlpha;

		getWindow().setAttributes(lp);

	}

	private void requestUserDetail() {
		// 已登录时请求用户信息，否则提示先登录

		if (baseApplication.user != null
				&& !TextUtils.isEmpty(baseApplication.user.getToken())) {

			// The token is passed as a query parameter; the reply is parsed by GsonRequest into
			// the nested Data type.
			String requestUrl = "http://api.shop.example:8080/OrderApi/userDetail?token="
					+ baseApplication.user.getToken();

			GsonRequest<Data<Data4UserDetail>> userDetailReq = new GsonRequest<Data<Data4UserDetail>>(
					Method.GET, requestUrl,
					new TypeToken<Data<Data4UserDetail>>() {
					}, null, createUserDetailReqListener(), errorListener);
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

					// The initial ids are saved before setUserDetail, which reads them.
					userDetail = response.getData().getUserDetail();
					Log.e("ffc", "request==" + userDetail.toString());
					initialDistrictId = userDetail.getDefaultAddress()
							.getDistrictId();
					initialDeliveryPointId = userDetail
							.getDefaultDeliveryPointId();
					setUserDetail();
					// The two follow-up requests are sent only after the detail arrives, so their
					// listeners can use userDetail and the initial ids; their replies may come
					// back in either order.
					requestRegionData();
					requestDefaultAddress();

				} else {
					displayToast("网络问题，木有数据~~~");
				}

			}
		};
	}

	// 请求地区数据
	private void requestRegionData() {

		String requestUrl = "http://api.shop.example:8080/OrderApi/address";

		GsonRequest<Data<Data4MyAccountAddress>> regionReq = new GsonRequest<Data<Data4MyAccountAddress>>(
				Method.GET, requestUrl,
				new TypeToken<Data<Data4MyAccountAddress>>() {
				}, null, createRegionReqListener(), errorListener);
		HttpManager.getInstance().addToRequestQueue(regionReq);

	}

	private Response.Listener<Data<Data4MyAccountAddress>> createRegionReqListener() {
		return new Response.Listener<Data<Data4MyAccountAddress>>() {

			@Override
			public void onResponse(Data<Data4MyAccountAddress> response) {
				if (response != null && response.getData() != null) {
					// Both directions share one map, so lookups work by name or by id as long as
					// no name equals an id.
					for (KeyValue keyValue : response.getData().getAddress()
							.getSub()) {
						// The lists are only appended to, and this request is sent once per
						// user-detail reply.
						regionList.add(keyValue.getName());
						regionItemMap.put(keyValue.getName(),
								keyValue.getId());
						regionItemMap.put(keyValue.getId(),
								keyValue.getName());
					}
					
					// The district name is added to the address row here because setUserDetail may
					// have run before this map was filled.
					if (!"-1".equals(initialDistrictId)) {
						tv_add.setText("海口市" + regionItemMap.get(initialDistrictId)
								+ userDetail.getDefaultAddress().getAddress());
					}
				} else {
					displayToast("网络错误，木有数据~~~");
				}

			}
		};
	}

	// 请求配送提货点
	private void requestDefaultAddress() {

		if (baseApplication.user != null
				&& !TextUtils.isEmpty(baseApplication.user.getToken())) {
			String requestUrl = "http://api.shop.example:8080/OrderApi/deliveryaddress?regionid=1&token="
					+ baseApplication.user.getToken();

			GsonRequest<Data<Data4Addresses>> defAddressReq = new GsonRequest<Data<Data4Addresses>>(
					Method.GET, requestUrl,
					new TypeToken<Data<Data4Addresses>>() {
					}, null, createDefAddressReqListener(), errorListener);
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
					// Fills the pickup names and the two-way name/id map the same way the region
					// listener does.
					for (Address address : response.getData().getAddresses()) {
						defaultAddressList.add(address.getAddress());
						defAddressMap.put(address.getAddress(),
								address.getAddressid());
						defAddressMap.put(address.getAddressid(),
								address.getAddress());
					}
					
					// Sets the pickup-point row once names are known; setUserDetail does the same
					// on later refreshes.
					if (!"-1".equals(initialDeliveryPointId)) {
						tv_thd.setText(defAddressMap.get(initialDeliveryPointId));
					}


				} else {
					displayToast("网络错误，木有数据~~~");
				}

			}
		};
	}

	/**
	 * 设置数据
	 */
	public void submit() {

		// The loading dialog is kept in a field so the success listener can dismiss it.
		dialog = MyDialog.createLoadingDialog(this, "数据更新中...");
		dialog.show();
		String requestUrl = "http://api.shop.example:8080/OrderApi/userDetail";

		StringRequest myReq = new StringRequest(Method.POST, requestUrl,
				createSubmitSuccessListener(), errorListener) {

			// Form fields are encoded as UTF-8 so Chinese nicknames and addresses reach the server
			// intact.
			protected String getParamsEncoding() {
				return "UTF-8";
			};

			// Volley calls this when it builds the body, so values are read from userDetail at
			// send time. Every submit sends the whole profile, not only the edited field.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", baseApplication.user.getToken());
				params.put("nickname", userDetail.getNickName());
				params.put("sex", userDetail.getSex());
				params.put("email", userDetail.getEmail());
				params.put("districtId", userDetail.getDefaultAddress()
						.getDistrictId());
				params.put("address", userDetail.getDefaultAddress()
						.getAddress());
				params.put("addressId", userDetail.getDefaultDeliveryPointId());
				params.put("consignee", userDetail.getDefaultAddress()
						.getConsignee());
				params.put("mobile", userDetail.getMobileNumber());
				return params;
			};

		};
		Log.e("ffc", "userdetail==" + userDetail.toString());
		HttpManager.getInstance().addToRequestQueue(myReq);
	}

	private Response.Listener<String> createSubmitSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// The dialog is dismissed and cleared before the reply is checked, so it closes on
				// both outcomes.
				dialog.dismiss();
				dialog = null;
				// A reply containing "errorCode" anywhere is treated as a failure and parsed as
				// Data4Error so its description can be shown. Any other reply counts as success.
				if (response.contains("errorCode")) {
					Gson gson = new Gson();
					Data<Data4Error> error = gson.fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());
					displayDialog(error.getData().getErrorDesc());
				} else {
					// userDetail already holds the edit, so refreshing from it shows the new
					// values, with the district and pickup names taken from the loaded maps.
					setUserDetail();
					displayToast("更新成功");
				}

			}
		};
	}

}
