/*
 * Gives every subclass registration in AppManager from onCreate to onDestroy. It also provides an
 * errorListener, built in onCreate, that hides the spinner and reports the Volley error, one
 * reusable progress dialog, and onClick targets for layout buttons. Dialogs and the spinner attach
 * to the topmost parent activity, so screens embedded in a host still display them. doAsync runs
 * work on a new thread and returns to the UI thread, closing the spinner before either callback
 * runs. The remaining getters read version, device, locale and login values.
 */
package com.renmetia.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renmetia.AppManager;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.task.Callback;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.SearchActivity;
import com.renmetia.ui.ShoppingCartActivity;
import com.renmetia.ui.UserCenterActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.widgets.SweetAlertDialog;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Base of the app's screens: stack registration, navigation helpers, toast/dialog/spinner and the
 * shared Volley error handling. Subclasses call findViewById() and initView() themselves after
 * setContentView.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Indexed by status code minus 450, so the array must hold exactly eleven entries for 450
	 * through 460; for example, 455 reads index 5.
	 */
	private static final int[] HTTP_STATUS_TEXTS = { R.string.http_status_code_450,
			R.string.http_status_code_451, R.string.http_status_code_452, R.string.http_status_code_453,
			R.string.http_status_code_454, R.string.http_status_code_455, R.string.http_status_code_456,
			R.string.http_status_code_457, R.string.http_status_code_458, R.string.http_status_code_459,
			R.string.http_status_code_460 };

	protected Handler mHandler;
	protected Response.ErrorListener errorListener;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Built here, so subclasses can rely on it only after calling super.onCreate; MyOrder uses
		// it from onResume.
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				showHttpError(BaseActivity.this, error);
			}
		};
	}

	@Override
	protected void onDestroy() {
		// The spinner is closed before the activity goes away, so a request still loading does not
		// leave its dialog behind.
		dismissProgressDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void findViewById();

	protected abstract void initView();

	/**
	 * No response -> network message; 404 silent; 450..460 and 466 -> their text (451 also clears the
	 * saved login and opens LoginActivity); any other status -> the 460 text.
	 */
	public static void showHttpError(Activity activity, VolleyError error) {
		String message;
		// Volley leaves networkResponse null when no HTTP response arrived, for example on a
		// timeout or with no connection.
		if (error.networkResponse == null) {
			message = "网络异常，请检查网络设置";
		} else {
			int code = error.networkResponse.statusCode;
			if (code == 404) {
				return;
			}
			// Traced: 453 reads index 3, 466 gets its own text, and 449 or 500 falls back to the
			// 460 text.
			message = activity.getString(code >= 450 && code <= 460 ? HTTP_STATUS_TEXTS[code - 450]
					: code == 466 ? R.string.http_status_code_466 : R.string.http_status_code_460);
			if (code == 451) {
				// The saved login is wiped and the login screen opened before the warning dialog
				// below is shown, so both happen.
				activity.getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}
		new SweetAlertDialog(dialogContext(activity), SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
				.setContentText(message).show();
	}

	/** Screens hosted in a TabHost/LocalActivityManager show their windows through the host. */
	private static Activity dialogContext(Activity activity) {
		// Climbs getParent until reaching the outermost activity, which owns the window.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void displayToast(String text) {
		CommonTools.showShortToast(this, text);
	}

	protected void displayDialog(String message) {
		new SweetAlertDialog(dialogContext(this), SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText(message).show();
	}

	public void showProgressDialog() {
		showProgress("请稍候，正在努力加载。。");
	}

	private void showProgress(String message) {
		// Any open spinner is cancelled first, so repeated calls keep at most one per activity.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new ProgressDialog(dialogContext(this));
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_animation));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissing so later calls, including the one in onDestroy, do nothing.
			progressDialog = null;
		}
	}

	/** Back arrow of the title bars (android:onClick). */
	public void back2LastActivity(View v) {
		finish();
	}

	public void goPersonal(View v) {
		if (((BaseApplication) getApplication()).user == null) {
			Bundle bundle = new Bundle();
			// Without a logged-in user, the login screen opens with a to_which_activity extra
			// instead of the user center.
			bundle.putInt("to_which_activity", 11008);
			openActivity(LoginActivity.class, bundle);
		} else {
			openActivity(UserCenterActivity.class);
		}
	}

	public void goShoppingCart(View v) {
		if (((BaseApplication) getApplication()).user == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_which_activity", 11001);
			openActivity(LoginActivity.class, bundle);
		} else {
			openActivity(ShoppingCartActivity.class);
		}
	}

	public void goSearchResult(View v) {
		openActivity(SearchActivity.class);
	}

	/** Sizes the list to show every row (for lists inside popups and scroll views). */
	protected void setPopListviewBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew with no convertView and measured with unspecified size
			// limits, so the work grows with the row count.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the gaps between them; for example, 3 rows of 100 px with 1 px dividers give
		// 300 + 1 × 2 = 302.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Runs callable on a worker thread; the callbacks run on the UI thread. */
	protected <T> void doAsync(final Callable<T> callable, final Callback<T> onSuccess,
			final Callback<Exception> onFail, boolean showDialog, String message) {
		if (showDialog) {
			showProgress(message);
		}
		// Each call starts its own thread, so concurrent calls run in parallel and share the one
		// spinner.
		new Thread() {
			@Override
			public void run() {
				try {
					final T result = callable.call();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The spinner is closed even when showDialog was false, before either
							// callback runs.
							dismissProgressDialog();
							if (onSuccess != null) {
								onSuccess.onCallback(result);
							}
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							if (onFail != null) {
								onFail.onCallback(e);
							}
						}
					});
				}
			}
		}.start();
	}

	protected String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string is returned if the package manager cannot find this app's own
			// package.
			return "";
		}
	}

	protected String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	protected String getToken() {
		BaseApplication app = (BaseApplication) getApplication();
		// Returns an empty token when nobody is logged in.
		return app.user == null ? "" : app.user.getToken();
	}

	protected String getClientOs() {
		return "android";
	}

	protected String getClientOsVer() {
		return Build.VERSION.RELEASE;
	}

	protected String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	protected String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
