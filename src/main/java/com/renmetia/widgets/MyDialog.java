package com.renmetia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetia.R;

/**
 * Builds the app's small dialogs: a spinning "loading" box with a message, and the short
 * popup shown after adding a favourite.
 */
public class MyDialog {

	/** A dialog with a rotating image and msg under it; back closes it. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		return dialog;
	}

	/** The favourite popup; a tap outside closes it. */
	public static Dialog createFavoriteDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.favorite_dialog);
		return dialog;
	}
}
