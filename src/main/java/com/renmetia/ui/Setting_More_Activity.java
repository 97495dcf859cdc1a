/*
 * Settings menu whose rows share one click handler: initView registers the activity itself on each
 * row, and onClick picks the action by view id. Most rows open another screen, the version row
 * starts an update check through DownloadManager, and the back row closes this screen.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.version.DownloadManager;

public class Setting_More_Activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back;// 返回按钮
	private RelativeLayout rl_banben;// 版本信息
	private RelativeLayout rl_mingxi;// 账户明细
	private RelativeLayout rl_jifen;// 我的积分
	private RelativeLayout rl_kefu;// 联系客服
	private RelativeLayout rl_zhanghu;// 账户管理
	private RelativeLayout rl_guanyu;// 关于我们

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_more);
		findViewById();
		initView();
	}

	// 查找控件
	@Override
	protected void findViewById() {
		back = (RelativeLayout) findViewById(R.id.setting_more_back_rl);
		rl_banben = (RelativeLayout) findViewById(R.id.setting_more_banben_rl);
		rl_mingxi = (RelativeLayout) findViewById(R.id.setting_more_mingxi_rl);
		rl_jifen = (RelativeLayout) findViewById(R.id.setting_more_jifen_rl);
		rl_kefu = (RelativeLayout) findViewById(R.id.setting_more_kefu_rl);
		rl_zhanghu = (RelativeLayout) findViewById(R.id.setting_more_zhanghu_rl);
		rl_guanyu = (RelativeLayout) findViewById(R.id.setting_more_guanyu_rl);
	}

	// 设置点击监听
	@Override
	protected void initView() {
		// Every row registered here needs a matching case in onClick, or its taps do nothing.
		rl_banben.setOnClickListener(this);
		rl_mingxi.setOnClickListener(this);
		rl_jifen.setOnClickListener(this);
		rl_kefu.setOnClickListener(this);
		rl_zhanghu.setOnClickListener(this);
		rl_guanyu.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		// Ids without a case fall through the switch with no action.
		switch (v.getId()) {
			case R.id.setting_more_zhanghu_rl :
				openActivity(MyAccount.class);
				break;
			case R.id.setting_more_mingxi_rl :
				openActivity(AccountDetail.class);
				break;
			case R.id.setting_more_jifen_rl :
				openActivity(MyCredits.class);
				break;
			case R.id.setting_more_kefu_rl :
				openActivity(CustomServiceActivity.class);
				break;
			case R.id.setting_more_banben_rl :
				// Runs the check in place instead of opening a screen.
				updateVersion();
				break;
			case R.id.setting_more_guanyu_rl :
				openActivity(AboutUsActivity.class);
				break;
			case R.id.setting_more_back_rl :
				// Closing returns to whichever screen opened this one.
				finish();
				break;
		}
	}

	/**
	 * 更新新版本
	 */
	public void updateVersion() {
		// A new DownloadManager is built on every tap with this activity as its context;
		// checkDownload then starts the check.
		DownloadManager downloadMger = new DownloadManager(this, true, true);
		downloadMger.checkDownload();
	}
}
