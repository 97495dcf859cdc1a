/*
 * Shows a dish detail screen: a square image pager with dot indicators at the top and, once the
 * arrow is tapped, a list of tall images below it. onCreate first stores the display size in the
 * shared ConstantValues fields. findViewById then sizes views from that width. initView fills the
 * pager from mImageUrls and prepares ImgAdapter over mImageUrls1. Page changes restyle the dots
 * through MyPageChangeListener, and the favorite button shows a dialog that handler closes after a
 * delay.
 */
package com.renmetia.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmetia.R;
import com.renmetia.adapter.BasePagerAdapter;
import com.renmetia.config.ConstantValues;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.widgets.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品详情页面界面
 *
 */
public class NewFoodDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout rl_back;// 返回
    private RelativeLayout rl_arrow;// 展开箭头
    private RelativeLayout rl_gwc;// 选购
    private ImageView img_favorite;// 收藏按钮

    private ViewPager mViewPager = null;
    private LinearLayout mIndicator = null;
    private ImageView[] mIndicators;
    private PagerAdapter pagerAdapter;
    /**
     * One ImageView per entry of mImageUrls, built in initPage and passed with the URLs to the
     * pager adapter; mImageUrls also sets how many indicator dots there are.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private List<String> mImageUrls = new ArrayList<String>();
    /**
     * Image URLs for the list under the pager, read only by ImgAdapter; initPage adds five.
     */
    private List<String> mImageUrls1 = new ArrayList<String>();
    private String mImageUrl = null;

    private ListView imgListView;
    private ImgAdapter imgAdapter;
    private Dialog favorite_dialog;

    /**
     * Runs on the main thread. onClick queues message 1001 1500 ms after showing the favorite
     * dialog, and this closes the dialog if it is still open. Each tap queues its own message, and
     * the same dialog object is reused.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (favorite_dialog != null && favorite_dialog.isShowing())
                        favorite_dialog.dismiss();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fooddetail);
        Display display = getWindowManager().getDefaultDisplay();
        // These static values must be written before findViewById, because the pager and the 选购
        // area are sized from winWidth there, and ImgAdapter reads it again for each row.
        ConstantValues.winHeight = display.getHeight();
        ConstantValues.winWidth = display.getWidth();
        // Must run before initView, since initPage adds dots to mIndicator and sets the adapter on
        // mViewPager.
        findViewById();
        initView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void findViewById() {
        rl_back = (RelativeLayout) findViewById(R.id.fooddetail_back_rl);
        rl_arrow = (RelativeLayout) findViewById(R.id.fooddetail_expend_rl);
        rl_gwc = (RelativeLayout) findViewById(R.id.fooddetail_gwc_rl);
        mViewPager = (ViewPager) findViewById(R.id.index_product_images_container);
        mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
        // Width and height are both the window width, so the pager is square, e.g. 720 × 720 on a
        // screen 720 pixels wide.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ConstantValues.winWidth, ConstantValues.winWidth);
        mViewPager.setLayoutParams(lp);

        img_favorite = (ImageView) findViewById(R.id.fooddetail_favorite_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_gwc.getLayoutParams();
        // A quarter of the window width, e.g. 180 pixels when winWidth is 720.
        params.width = ConstantValues.winWidth / 4;
        rl_gwc.setLayoutParams(params);
        imgListView = (ListView) findViewById(R.id.fooddetail_listview);
    }

    @Override
    protected void initView() {
        initPage();
        rl_arrow.setOnClickListener(this);
        img_favorite.setOnClickListener(this);
        // Only created here; the list gets this adapter on the first arrow tap in onClick.
        imgAdapter = new ImgAdapter();
    }

    /**
     * listview 动态设置
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren1(ListView listView) {

        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Sets the list's height so every row fits without the list scrolling by itself. Each row
        // counts as a fixed 1024 pixels, the same height ImgAdapter gives each image, not its
        // measured height. With the five URLs of mImageUrls1 and a 2-pixel divider, the height is
        // 5 × 1024 + 2 × 4 = 5128. With no adapter the height is left unchanged.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += 1024;// 每个子项按固定高度1024计算
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个listview完整显示需要的高度
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    private void initPage() {
        mImageUrls.add("http://pic21.nipic.com/20120515/4003458_102626476314_2.jpg");
        mImageUrls.add("http://pic16.nipic.com/20111005/7675400_001548485000_2.jpg");
        mImageUrls.add("http://pic12.nipic.com/20101226/3367900_205754068195_2.jpg");

        mImageUrls1.add("http://img1.imgtn.bdimg.com/it/u=3925215475,953682376&fm=21&gp=0.jpg");
        mImageUrls1.add("http://pic16.nipic.com/20110823/7861063_204214202000_2.jpg");
        mImageUrls1.add("http://pic28.nipic.com/20130409/8908236_094631265151_2.jpg");
        mImageUrls1.add("http://pic4.nipic.com/20090803/504171_203149028_2.jpg");
        mImageUrls1.add("http://pic3.nipic.com/20090525/2285760_100013095_2.jpg");

        // One dot per pager image. With three URLs the first dot gets shape_press and the other
        // two get shape_fooddetail. With one image or none the dot bar is hidden, though its dots
        // are still built.
        mIndicators = new ImageView[mImageUrls.size()];
        if (mImageUrls.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }
        for (int i = 0; i < mIndicators.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot takes an equal weight of 1 in the bar, with a 5-pixel left margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
            lp.leftMargin = 5;
            imageView.setLayoutParams(lp);
            mIndicators[i] = imageView;
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.shape_press);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.shape_fooddetail);
            }
            mIndicator.addView(imageView);
        }

        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews.add(imageView);
        }

        mViewPager.setCurrentItem(0);
        pagerAdapter = new BasePagerAdapter(mImageViews, mImageUrls);
        mViewPager.setAdapter(pagerAdapter);
        Log.e("ffc", "mImageUrls.size==" + mImageUrls.size());
        // The listener acts only on page selection, restyling the dots after each swipe.
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        // Each arrow tap sets the adapter again and recomputes the list height.
        if (v.getId() == rl_arrow.getId()) {
            imgListView.setAdapter(imgAdapter);
            setListViewHeightBasedOnChildren1(imgListView);
        } else if (v.getId() == img_favorite.getId()) {
            // Created on first use and kept in favorite_dialog, which handler also reads.
            if (favorite_dialog == null)
                favorite_dialog = MyDialog.createFavoriteDialog(this);
            favorite_dialog.show();
            handler.sendEmptyMessageDelayed(1001, 1500);
        }
    }

    /**
     * Feeds mImageUrls1 to the list, one image row per URL, with the position as the item id.
     */
    class ImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageUrls1.size();
        }

        @Override
        public String getItem(int position) {
            return mImageUrls1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMGViewHoder hoder;
            // A row is inflated only when the list has none to recycle. The holder stored as the
            // row's tag saves looking up the image view again on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFoodDetailActivity.this).inflate(R.layout.fooddetail_img_item, null);
                hoder = new IMGViewHoder();
                hoder.img = (ImageView) convertView.findViewById(R.id.img_item_img);
                convertView.setTag(hoder);

            } else {
                hoder = (IMGViewHoder) convertView.getTag();
            }
            // Every row image is set to the window width by 1024 pixels, matching the fixed row
            // height that setListViewHeightBasedOnChildren1 counts.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ConstantValues.winWidth, 1024);
            hoder.img.setLayoutParams(lp);
            // A recycled row is given the URL of its new position each time it is bound.
            ImageLoader.getInstance().displayImage(mImageUrls1.get(position), hoder.img);

            return convertView;
        }

    }

    class IMGViewHoder {
        private ImageView img;
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected page's dot gets shape_fooddetail and every other dot gets
            // shape_default; selecting position 1 of 3 gives default, fooddetail, default.
            for (int i = 0; i < mIndicators.length; i++) {
                if (i == position) {
                    mIndicators[i]
                            .setBackgroundResource(R.drawable.shape_fooddetail);
                } else {
                    mIndicators[i]
                            .setBackgroundResource(R.drawable.shape_default);
                }
            }
        }
    }

}
