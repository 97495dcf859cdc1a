package com.renmetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renmetia.ui.NewHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp ...; not in the normal test run): starts the
 * stand-in backend, opens the launcher activity as the launcher does, then the first tab's activity on its own
 * (Robolectric's TabHost records the tabs' intents but starts none), and prints the texts each screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ActivityInfo info = app().getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		Activity home = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
		show(home);
		Intent tab = shadowOf(shadowOf((TabHost) home.findViewById(R.id.tabhost)).getSpecByTag(NewHomeActivity.TAB_MAIN)).getContentAsIntent();
		Activity first = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		ListView top5 = (ListView) first.findViewById(R.id.index_top5_listview);
		waitFor(() -> top5.getChildCount() > 0);
		show(first);
	}

	private static void show(Activity activity) {
		StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
