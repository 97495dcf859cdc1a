/*
 * A test screen that logs display metrics at startup and turns taps on one image into numbered
 * hotspots. On press, the touch listener records the image size and the press position. On
 * release, if the finger moved less than 16 pixels on each axis, returnTouch maps the point to a
 * region defined as fractions of the image size. The resulting index is only logged.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;

public class TestActivity extends BaseActivity implements View.OnTouchListener {
	
	private ImageView img;
	private int img_wi;//图片宽度
	private int img_hei;//图片高度
	
	@SuppressLint("NewApi")
    private int xdown;
	
	@SuppressLint("NewApi")
	private int ydown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_mid2);
		
		findViewById();
		initView();
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        screenHeight =  (int) (screenHeight * density);
        screenWidth =  (int) (screenWidth * density);
        
        //打印出 一些 屏幕的 制式
        printInfo();
	}
	
	@Override
	protected void findViewById() {
		img = (ImageView)findViewById(R.id.index_fenlei_img);
	}
	
	@Override
	protected void initView() {
		img.setOnTouchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	//打印一些屏幕的 参数
	private void printInfo() {//屏幕的 界面的 dpi
		String str = "";
		DisplayMetrics dm = new DisplayMetrics();
        dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        float density = dm.density;    // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        str += "屏幕分辨率为:"+dm.widthPixels+" * "+dm.heightPixels + "\n";
        str += "绝对宽度:" + String.valueOf(screenWidth) + "pixels" + "\n";
        str += "绝对高度:" + String.valueOf(screenHeight) + "pixels" + "\n";
        str += "逻辑密度:" + String.valueOf(density) + "\n";
        str += "X 维 :" + String.valueOf(xdpi) + "像素每英尺" + "\n";
        str += "Y 维 :" + String.valueOf(ydpi) + "像素每英尺" + "\n";
        Log.e("ffc", str);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event, including ACTION_DOWN, is what makes the view keep
		// delivering the rest of the gesture, such as ACTION_UP.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The size is read at press time, so the fractional regions follow the image's
				// current laid-out size.
				img_wi = img.getWidth();
				img_hei = img.getHeight();
				xdown = (int) event.getX();
				ydown = (int) event.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				int y = (int) event.getY();
				Log.e("ffc","  wi=="+img_wi+"  hei=="+img_hei+"  x=="+x+"  y=="+y);
				//防止出现 滑动的 误差
				if ((Math.abs(x - xdown) < 16) && (Math.abs(y - ydown) < 16)) {
					int flag = returnTouch(x, y);
					Log.e("ffc","flag =="+flag+"  wi=="+img_wi+"  hei=="+img_hei+"  x=="+x+"  y=="+y);
				}
				break;
			default:
				break;
		}	
		//消费触屏事件
		return true;
	}

	/**
	 * Returns 0 or 1 for the two upper hotspots, 2 to 9 for an eight-cell grid below them, and -1
	 * for any other point. All bounds are strict, so a point exactly on an edge matches nothing.
	 */
	private int returnTouch(int x , int y) {
		
		int flag = -1;
		
		int wi1 = (int)(img_wi * 0.231);
		int wi2 = (int)(img_wi * 0.351);
		int y1 = (int)(img_hei * 0.085);
		int y2 = (int)(img_hei * 0.25);
		
		Log.e("ffc", "wi1==="+wi1+"  wi2"+wi2+"  y1"+y1+"  y2"+y2);
		
		if ((x > (int)(img_wi * 0.231)) && (x < (int)(img_wi * 0.351)) && (y > (int)(img_hei * 0.085)) && (y < (int)(img_hei * 0.25))) {
			return 0;
		}
		
		if ((x > (int)(img_wi * 0.564)) && (x < (int)(img_wi * 0.68)) && (y > (int)(img_hei * 0.1)) && (y < (int)(img_hei * 0.284))) {
			return 1;
		}
		
		//其他 8个按钮
		if ((x > (int)(img_wi * 0.1)) && (x < (int)(img_wi * 0.9)) && (y > (int)(img_hei * 0.39)) && (y < (int)(img_hei * 0.9))){
			
			float wi = 0.39f;
			float startwi = 0.101f;
			
			// The grid has four columns, each 0.199 of the width, starting at 0.101, and two rows,
			// each 0.24 of the height, starting at 0.39. i % 4 is the column and i / 4 the row.
			// For a 1000 by 1000 image, x=400 and y=700 fall in column 1 (300 to 499) and row 1
			// (about 630 to 870), so i is 5 and 7 is returned.
			for (int i = 0 ; i < 8 ; i ++) {
				int k = i / 4;
				if ((x > (int)(img_wi * (startwi+(i % 4) * 0.199))) && (x < (int)(img_wi * (startwi+(i % 4 + 1)*0.199)))&&
						(y > (int)(img_hei * (wi+ k * 0.24))) && (y < (int)(img_hei * (wi + k * 0.24 + 0.24)))) {
					return i+2;
				}
			}
			
			
		}
		
		return flag;
		
	}
	
}
