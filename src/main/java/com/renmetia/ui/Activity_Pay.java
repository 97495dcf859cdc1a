/*
 * Shows a payment screen where three tappable rows each toggle their own check image, so after any
 * tap on a row exactly one option appears chosen. findViewById must run before initView, because
 * initView attaches this activity as the click listener to the views it looked up.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;

public class Activity_Pay extends BaseActivity implements View.OnClickListener{
	/**
	 * Until the first tap, code shows none of the check images; their starting visibility comes
	 * from the layout.
	 */
	private ImageView img_aplay , img_daofu,img_yue,chongzhi;
	private RelativeLayout rl_aplay , rl_daofu,rl_yue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		findViewById();
		initView();
	}
	@Override
	protected void findViewById(){
		chongzhi = (ImageView)findViewById(R.id.pay_chongzhi_img);
		img_aplay = (ImageView)findViewById(R.id.pay_aplay_select);
		img_daofu = (ImageView)findViewById(R.id.pay_daofu_select);
		img_yue = (ImageView)findViewById(R.id.pay_yue_select);
		rl_aplay = (RelativeLayout)findViewById(R.id.pay_type_aplay_rl);
		rl_daofu = (RelativeLayout)findViewById(R.id.pay_type_daofu_rl);
		rl_yue = (RelativeLayout)findViewById(R.id.pay_type_yue_rl);
	}
	@Override
	protected void initView(){
		chongzhi.setOnClickListener(this);
		rl_aplay.setOnClickListener(this);
		rl_daofu.setOnClickListener(this);
		rl_yue.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Makes the tapped row's check image visible and hides the other two; clicks from chongzhi
		// match no case and change nothing.
		switch (v.getId()) {
		case R.id.pay_type_yue_rl:
			img_yue.setVisibility(View.VISIBLE);
			img_aplay.setVisibility(View.INVISIBLE);
			img_daofu.setVisibility(View.INVISIBLE);
			break;
		case R.id.pay_type_aplay_rl:
			img_aplay.setVisibility(View.VISIBLE);
			img_daofu.setVisibility(View.INVISIBLE);
			img_yue.setVisibility(View.INVISIBLE);
			break;
		case R.id.pay_type_daofu_rl:
			img_aplay.setVisibility(View.INVISIBLE);
			img_daofu.setVisibility(View.VISIBLE);
			img_yue.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
