package com.renmetia.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.renmetia.R;

/**
 * Popup under the home search bar with three buttons: barcode, camera and colour shopping. A tap
 * closes the popup and tells the listener which button it was.
 */
public class HomeSearchBarPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface onSearchBarItemClickListener {
		void onBarCodeButtonClick();

		void onCameraButtonClick();

		void onColorButtonClick();
	}

	private onSearchBarItemClickListener mListener;

	public HomeSearchBarPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.app_search_toolbar_button, null), width, height, true);
		View view = getContentView();
		view.findViewById(R.id.search_barcode_btn).setOnClickListener(this);
		view.findViewById(R.id.search_camera_btn).setOnClickListener(this);
		view.findViewById(R.id.color_shopping_btn).setOnClickListener(this);
		// A background lets a tap outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setOnSearchBarItemClickListener(onSearchBarItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener == null)
			return;
		if (v.getId() == R.id.search_barcode_btn)
			mListener.onBarCodeButtonClick();
		else if (v.getId() == R.id.search_camera_btn)
			mListener.onCameraButtonClick();
		else
			mListener.onColorButtonClick();
	}
}
