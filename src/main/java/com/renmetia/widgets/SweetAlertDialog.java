/*
 * Texts may be set before or after the dialog is created. The setters store them in fields and
 * also update the views once onCreate has found them, and onCreate replays the stored values. The
 * setters return the dialog so calls can be chained. Back closes the dialog, but outside taps do
 * not.
 */
package com.renmetia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renmetia.R;

/**
 * Alert dialog with a title, a text and an OK button; the warning type also shows a warning mark.
 * OK runs the confirm listener when one is set, otherwise it closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only this type shows the warning frame; every other type passed to the constructor hides it.
	 */
	public static final int WARNING_TYPE = 3;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final int mAlertType;
	private String mTitleText, mContentText;
	private OnSweetClickListener mConfirmClickListener;
	private TextView mTitleTextView, mContentTextView;

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.alert_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		findViewById(R.id.warning_frame).setVisibility(mAlertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
		findViewById(R.id.confirm_button).setOnClickListener(this);
		// Applies texts set before the dialog was shown, because the views did not exist then.
		setTitleText(mTitleText);
		setContentText(mContentText);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		// A null title leaves the layout's own text, whereas a null content hides the content
		// view.
		if (mTitleTextView != null && text != null)
			mTitleTextView.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			mContentTextView.setVisibility(text != null ? View.VISIBLE : View.GONE);
			mContentTextView.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// With a listener set, OK does not dismiss the dialog, so the listener must close it if
		// that is wanted.
		if (mConfirmClickListener != null)
			mConfirmClickListener.onClick(this);
		else
			dismiss();
	}
}
