/*
 * Collects a recipe name, prefilling the field from the name kept on the shared application
 * object, and on confirm stores the entered name back there before opening NewSmartSelectActivity.
 * When the starting intent carries show equal to 1, the dish id from that intent goes on to the
 * next screen along with the new name, and the application's list of auto-selected dish entries is
 * cleared first. Otherwise the next screen opens with no extras.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.StringUtil;

public class Caipu_Name_Activity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back_rl;
	private ImageView next_img;
	private EditText et_name;
	private BaseApplication application;
	private String dishName;
	private String dishID;
	private int show;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caipu_name);
		application = (BaseApplication) getApplication();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// show stays 0 when the intent has no extras and becomes -1 when the extras lack the
			// key; only the value 1 selects the edit path that forwards id and name in onClick.
			show = bundle.getInt("show", -1);
			if (show == 1) {
				dishID = bundle.getString("id", null);
				dishName = bundle.getString("name", null);
			}
		}
		// application has to be assigned before this call, because findViewById reads its
		// caipu_name to prefill the edit field; initView then needs the views found here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back_rl = (RelativeLayout) findViewById(R.id.caipu_name_back_rl);
		next_img = (ImageView) findViewById(R.id.caipu_name_next);
		et_name = (EditText) findViewById(R.id.caipu_name_edit);
		if (application.caipu_name != null) {
			et_name.setText(application.caipu_name);
		}

	}

	@Override
	protected void initView() {
		back_rl.setOnClickListener(this);
		next_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_rl.getId()) {
			finish();
		} else if (v.getId() == next_img.getId()) {
			String name = et_name.getText().toString();
			if (StringUtil.isStringEmpty(name)) {
				Toast.makeText(this, "请输入菜谱名称", Toast.LENGTH_LONG).show();
			} else {
				application.caipu_name = name;
				if (show == 1) {
					Bundle bundle = new Bundle();
					application.autoSelectedDishEntries.clear();
					bundle.putInt("show", 1);
					bundle.putString("id", dishID);
					bundle.putString("name", name);
					openActivity(NewSmartSelectActivity.class, bundle);
				} else {
					openActivity(NewSmartSelectActivity.class);
				}

			}
		}

	}
}
