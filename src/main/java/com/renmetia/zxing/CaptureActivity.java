package com.renmetia.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renmetia.R;

/**
 * Stand-in for the camera QR/bar-code scanner (a camera device and a decoding library this app
 * does not contain): a plain screen with the scanner's title; a tap closes it.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.scan_title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(view);
	}
}
