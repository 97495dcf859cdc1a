/*
 * Hosts four screens as tabs of a TabHost, each run as an activity through a LocalActivityManager,
 * under a custom bottom bar of text labels that highlight the current tab. Tab choice goes through
 * changetab, which restyles the labels and switches tabs by each label's tag. The 个人 label and the
 * cart button instead open a screen through openSignedIn, which sends the user to LoginActivity
 * when no user is stored. The bottom bar moves by messages 1 to 3 sent to uiHandler, and
 * myAnimationListener sets visibility as each animation ends.
 */
package com.renmetia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmetia.AppManager;
import com.renmetia.BaseApplication;
import com.renmetia.R;

public class NewHomeActivity extends Activity {

    public static final String TAG = NewHomeActivity.class.getSimpleName();
    /**
     * Tags of the four tabs. They also serve as indicator text and are the values HOME_TAB_TAG may
     * carry.
     */
    public static final String TAB_MAIN = "MAIN_ACTIVITY";
    public static final String TAB_TODAY_PROMOTION = "TODAY_PROMOTION_ACTIVITY";
    public static final String TAB_SPICE_FOOD_CATEGORY = "SPICE_FOOD_CATEGORY_ACTIVITY";
    public static final String TAB_DISH_CATEGORY = "DISH_CATEGORY_ACTIVITY";

    private TabHost mTabHost;
    private TabWidget mTabWidget = null;

    private RelativeLayout bottom_rl;
    private RelativeLayout bottom_rl0;
    private ImageView cart;
    private ImageView hide;
    private ImageView xian;

    private TextView tv_home;
    private TextView tv_shicai;
    private TextView tv_caipin;
    private TextView tv_gere;

    /**
     * Highlighted drawables that changetab gives the selected label. dr_home1 holds the
     * bottombar_home0 image and dr_home holds the bottombar_home1 one.
     */
    private Drawable dr_home1;
    private Drawable dr_shicai1;
    private Drawable dr_caipin1;
    private Drawable dr_geren1;

    /**
     * Normal drawables that every label gets back before the selected one is highlighted.
     */
    private Drawable dr_home;
    private Drawable dr_shicai;
    private Drawable dr_caipin;
    private Drawable dr_geren;

    private Animation operatingAnim1;
    private Animation operatingAnim2;
    private Animation operatingAnim3;
    private Animation downAnim1;
    private Animation downAnim2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager, whose AppExit the exit menu item calls.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_newhome);
        // Must come first: initView calls changetab, which reads the labels and drawables set
        // here.
        findViewById();
        initView(savedInstanceState);
    }

    /**
     * 查找界面中控件
     */
    private void findViewById() {
        operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_right_firstout);
        // setFillAfter keeps a view at an animation's end position once it stops, so the bar stays
        // where the animation left it.
        operatingAnim1.setFillAfter(true);
        operatingAnim1.setAnimationListener(new myAnimationListener(
                myAnimationListener.TYPE_LEFT));
        operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.push_right_in1);
        operatingAnim2.setFillAfter(true);
        operatingAnim3 = AnimationUtils.loadAnimation(this, R.anim.push_right_out1);
        operatingAnim3.setFillAfter(true);
        downAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_down_in1);
        downAnim1.setFillAfter(true);
        downAnim2 = AnimationUtils.loadAnimation(this, R.anim.push_down_out1);
        downAnim2.setFillAfter(true);
        downAnim2.setAnimationListener(new myAnimationListener(
                myAnimationListener.TYPE_DOWN));
        downAnim1.setAnimationListener(new myAnimationListener(
                myAnimationListener.TYPE_UP));
        bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
        bottom_rl0 = (RelativeLayout) findViewById(R.id.bottom_rl0);
        cart = (ImageView) findViewById(R.id.bottom_cart);
        // The cart opens as from the home tab's 购物车: login first when nobody is signed in.
        cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openSignedIn(ShoppingCartActivity.class, 11001);
            }
        });
        hide = (ImageView) findViewById(R.id.bottom_hide);
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(3);
            }
        });
        xian = (ImageView) findViewById(R.id.buttom_xian);

        xian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While xian is visible, a tap runs case 2 of uiHandler. Otherwise it shows the
                // home tab through changetab.
                if (xian.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    changetab(tv_home);
                }
            }
        });
        tv_caipin = (TextView) findViewById(R.id.tab_caipin);
        tv_gere = (TextView) findViewById(R.id.tab_geren);
        tv_home = (TextView) findViewById(R.id.tab_main);
        tv_shicai = (TextView) findViewById(R.id.tab_shicai);

        dr_caipin = getResources().getDrawable(R.drawable.bottombar_caipin0);
        dr_caipin1 = getResources().getDrawable(R.drawable.bottombar_caipin1);
        dr_geren = getResources().getDrawable(R.drawable.bottombar_geren0);
        dr_geren1 = getResources().getDrawable(R.drawable.bottombar_geren1);
        dr_home = getResources().getDrawable(R.drawable.bottombar_home1);
        dr_home1 = getResources().getDrawable(R.drawable.bottombar_home0);
        dr_shicai = getResources().getDrawable(R.drawable.bottombar_shicai0);
        dr_shicai1 = getResources().getDrawable(R.drawable.bottombar_shicai1);

        // setCompoundDrawables draws each drawable within its bounds. Each one gets its minimum
        // size here; left at the default empty bounds it would show nothing.
        dr_caipin.setBounds(0, 0, dr_caipin.getMinimumWidth(),
                dr_caipin.getMinimumHeight());
        dr_caipin1.setBounds(0, 0, dr_caipin1.getMinimumWidth(),
                dr_caipin1.getMinimumHeight());
        dr_geren.setBounds(0, 0, dr_geren.getMinimumWidth(),
                dr_geren.getMinimumHeight());
        dr_geren1.setBounds(0, 0, dr_geren1.getMinimumWidth(),
                dr_geren1.getMinimumHeight());
        dr_home.setBounds(0, 0, dr_home.getMinimumWidth(),
                dr_home.getMinimumHeight());
        dr_home1.setBounds(0, 0, dr_home1.getMinimumWidth(),
                dr_home1.getMinimumHeight());
        dr_shicai.setBounds(0, 0, dr_shicai.getMinimumWidth(),
                dr_shicai.getMinimumHeight());
        dr_shicai1.setBounds(0, 0, dr_shicai1.getMinimumWidth(),
                dr_shicai1.getMinimumHeight());
        // Queued on the main thread, so message 1 is handled after onCreate returns, when the tabs
        // are already set up.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 初始化TabHost中的内容
     */
    private void initView(Bundle savedInstanceState) {
        mTabHost = (TabHost) this.findViewById(R.id.tabhost);
        // With false, the tab activities can stay alive together. dispatchCreate passes the saved
        // state to the manager, and setup with that manager must happen before tabs whose content
        // is an Intent are added.
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        mTabHost.setup(mLocalActivityManager);
        Intent intentMain = new Intent(this, IndexNewActivity.class);
        Intent intentToday = new Intent(this, TodayPromotionActivity.class);
        Intent intentSpiceFood = new Intent(this, SpiceFoodCategoryActivity.class);
        Intent intentDish = new Intent(this, DishCategoryActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN)
                .setIndicator(TAB_MAIN)
                .setContent(intentMain));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TODAY_PROMOTION)
                .setIndicator(TAB_TODAY_PROMOTION).setContent(intentToday));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPICE_FOOD_CATEGORY)
                .setIndicator(TAB_SPICE_FOOD_CATEGORY).setContent(intentSpiceFood));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DISH_CATEGORY)
                .setIndicator(TAB_DISH_CATEGORY).setContent(intentDish));
        // The launching intent's HOME_TAB_TAG names the tab to show, with its label highlighted
        // where it has one; without it the home tab shows.
        String tag = getIntent().getStringExtra("HOME_TAB_TAG");
        mTabHost.setCurrentTabByTag(tag == null ? TAB_MAIN : tag);
        // Labels carry their tab's tag, so this finds the label of the tab on screen. When no
        // label carries it, mTabHost is passed instead; its id matches no label case, so every
        // label stays normal.
        View label = bottom_rl.findViewWithTag(mTabHost.getCurrentTabTag());
        changetab(label == null ? mTabHost : label);
    }

    /**
     * 根据用户选择切换相应的Tab
     *
     * @param v
     */
    public void changetab(View v) {
        // 个人 has no tab: it opens as from the home tab's 个人.
        if (v.getId() == R.id.tab_geren) {
            openSignedIn(UserCenterActivity.class, 11008);
            return;
        }
        // Every label is reset to its normal color and icon, then only the chosen one is
        // highlighted; e.g. tapping 食材 leaves 首页, 菜品 and 个人 normal.
        tv_caipin.setTextColor(getResources().getColor(R.color.sclb_bottom_tv_normal));
        tv_gere.setTextColor(getResources().getColor(R.color.sclb_bottom_tv_normal));
        tv_home.setTextColor(getResources().getColor(R.color.sclb_bottom_tv_normal));
        tv_shicai.setTextColor(getResources().getColor(R.color.sclb_bottom_tv_normal));
        tv_caipin.setCompoundDrawables(null, dr_caipin, null, null);
        tv_gere.setCompoundDrawables(null, dr_geren, null, null);
        tv_home.setCompoundDrawables(null, dr_home, null, null);
        tv_shicai.setCompoundDrawables(null, dr_shicai, null, null);
        switch (v.getId()) {
            case R.id.tab_main:
                tv_home.setCompoundDrawables(null, dr_home1, null, null);
                tv_home.setTextColor(getResources().getColor(R.color.sclb_bottom_press));
                break;
            case R.id.tab_shicai:
                tv_shicai.setCompoundDrawables(null, dr_shicai1, null, null);
                tv_shicai.setTextColor(getResources().getColor(R.color.sclb_bottom_press));
                break;
            case R.id.tab_caipin:
                tv_caipin.setCompoundDrawables(null, dr_caipin1, null, null);
                tv_caipin.setTextColor(getResources().getColor(R.color.sclb_bottom_press));
                break;
        }
        // 首页, 食材 and 菜品 carry the tag of their tab in the layout.
        if (v.getTag() != null) {
            mTabHost.setCurrentTabByTag((String) v.getTag());
        }
    }

    /**
     * Opens target for a signed-in user; otherwise LoginActivity, which goes on as
     * to_which_activity says.
     */
    private void openSignedIn(Class<?> target, int toWhichActivity) {
        // A null user on BaseApplication counts as nobody signed in. The number travels as
        // to_which_activity: 11001 from the cart and 11008 from 个人.
        if (((BaseApplication) getApplication()).user == null) {
            startActivity(new Intent(this, LoginActivity.class)
                    .putExtra("to_which_activity", toWhichActivity));
        } else {
            startActivity(new Intent(this, target));
        }
    }

    /**
     * Message 1 starts operatingAnim1 on bottom_rl and hides bottom_rl0. Message 2, sent when xian
     * is tapped while visible, runs operatingAnim2 on bottom_rl and downAnim2 on xian; when that
     * ends, xian is hidden and bottom_rl0 shown. Message 3, sent by hide, runs operatingAnim3 and
     * downAnim1 and hides bottom_rl0 at once, and xian shows again when downAnim1 ends.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bottom_rl.startAnimation(operatingAnim1);
                    bottom_rl0.setVisibility(View.GONE);
                    break;
                case 2:
                    bottom_rl.startAnimation(operatingAnim2);
                    xian.startAnimation(downAnim2);
                    break;
                case 3:
                    bottom_rl.startAnimation(operatingAnim3);
                    xian.startAnimation(downAnim1);
                    bottom_rl0.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only menu_exit does anything, by asking for confirmation
        // before exiting.
        switch (item.getItemId()) {
            case R.id.menu_exit:
                showAlertDialog("退出程序", "确定退出送菜宝？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AppExit runs first, then the image loader's memory cache is cleared.
                        AppManager.getInstance().AppExit(getApplicationContext());
                        ImageLoader.getInstance().clearMemoryCache();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
        return true;
    }

    /**
     * 显示带有两个选项（积极和消极）的对话框
     *
     * @param title                     对话框标题
     * @param message                   对话框消息内容
     * @param positiveText              积极按钮的文本
     * @param onPositiveClickListener   积极按钮的点击事件
     * @param negativeText              消极按钮的文本
     * @param onNegativeClickListener   消极按钮的点击事件
     */
    protected void showAlertDialog(String title, String message,
                                   String positiveText,
                                   DialogInterface.OnClickListener onPositiveClickListener,
                                   String negativeText,
                                   DialogInterface.OnClickListener onNegativeClickListener) {
        // Builds and shows the dialog in one chain; the caller keeps no reference to it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener)
                .setNegativeButton(negativeText, onNegativeClickListener)
                .show();
    }

    /**
     * Applies the visibility change chosen by type when an animation ends. TYPE_LEFT shows
     * bottom_rl after operatingAnim1. TYPE_DOWN hides xian and shows bottom_rl0 after downAnim2.
     * TYPE_UP shows xian after downAnim1.
     */
    class myAnimationListener implements Animation.AnimationListener {

        public static final int TYPE_LEFT = 1;
        public static final int TYPE_DOWN = 2;
        public static final int TYPE_UP = 3;

        private int type;

        public myAnimationListener(int type) {
            this.type = type;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            switch (type) {
                case TYPE_LEFT:
                    bottom_rl.setVisibility(View.VISIBLE);
                    break;
                case TYPE_DOWN:
                    xian.setVisibility(View.GONE);
                    bottom_rl0.setVisibility(View.VISIBLE);
                    break;
                case TYPE_UP:
                    xian.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }
}
