/*
 * Checks DownloadManager's update check when it runs from an activity of the app, covering the
 * automatic check, the manual check, the download that accepting starts, and the failure messages.
 * Each test sets the latest version with Version.setLatest and the check's stored dates in the
 * cbt_upgrade_setting preferences. It then starts checks and waits on the main looper for the
 * dialog or toast the answer produces.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.renmetia.stub.Store;
import com.renmetia.stub.Version;
import com.renmetia.version.Const;
import com.renmetia.version.DownloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTest extends AppTest {

	@Test
	public void automaticCheckOffersOnlyANewerVersionOnceADay() {
		Activity home = host();
		// The flags false, true make an automatic check, and true, true makes a manual one. No
		// newer version is set yet, so neither a dialog nor a toast may appear.
		new DownloadManager(home, false, true).checkDownload(); // as IndexNewActivity.onCreate
		awaitCheck();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		Version.setLatest(2, "1.1");
		new DownloadManager(home, false, true).checkDownload(); // the same day: not asked again
		new DownloadManager(home, true, true).checkDownload(); // a manual check (IndexActivity.updateVersion) always asks
		// The count is awaited at 1 and, after settle gives any late answer time to land, checked
		// again. A second dialog would mean the same-day automatic check asked too.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		settle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		ShadowDialog.reset();
		// Moving checkdate to yesterday makes the automatic check due again. Null leaves
		// updatedate as it is.
		dates(home, days(-1), null); // the next day
		new DownloadManager(home, false, true).checkDownload();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog title carries the newer version's name, here 1.1, and the body carries the
		// backend's versionDesc.
		assertEquals("更新提示(1.1)", text(ShadowDialog.getLatestDialog(), R.id.versionInfo));
		assertEquals(Store.version.get("versionDesc").getAsString(), text(ShadowDialog.getLatestDialog(), R.id.updateInfo));
	}

	@Test
	public void laterPostponesTheAutomaticCheckFor48Hours() {
		Version.setLatest(2, "1.1");
		Activity home = host();
		new DownloadManager(home, false, true).checkDownload();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Pressing later must close the dialog. The next-day automatic check below then stays
		// silent while the manual one still shows, so exactly one dialog is counted.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_later).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowDialog.reset();
		dates(home, days(-1), null);
		new DownloadManager(home, false, true).checkDownload();
		new DownloadManager(home, true, true).checkDownload();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		settle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		ShadowDialog.reset();
		// An updatedate 49 hours back (49 × 3,600,000 = 176,400,000 ms), in the yyyy-MM-dd
		// HH:mm:ss form, lies past the 48-hour postponement, so the automatic check asks again.
		dates(home, days(-1), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 49 * 3600_000L)));
		new DownloadManager(home, false, true).checkDownload();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void acceptingDownloadsThePackageAndStartsItsInstall() throws Exception {
		Version.setLatest(2, "1.1");
		Activity index = host();
		new DownloadManager(index, true, true).checkDownload();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.update_now).performClick();
		assertFalse(notice.isShowing());
		// Accepting replaces the notice with a ProgressDialog, and the install start comes later,
		// so it is polled for.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		Intent install = next(index);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Const.apkSavepath, install.getData().getPath());
		// Reading the file as ISO-8859-1 maps each byte to one char. "PK" is the zip signature and
		// version.txt is an entry name inside the package.
		String apk = new String(Files.readAllBytes(new File(Const.apkSavepath).toPath()), "ISO-8859-1");
		assertTrue(apk.startsWith("PK") && apk.contains("version.txt"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noNetworkBackendErrorAndFailedDownloadShowTheCodesMessages() {
		Activity index = host();
		ConnectivityManager cm = (ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved before it is cleared so it can be restored below. Without
		// one, only the manual check reports the failure.
		shadowOf(cm).setActiveNetworkInfo(null);
		new DownloadManager(index, false, true).checkDownload();
		awaitCheck();
		assertNull(ShadowToast.getTextOfLatestToast());
		new DownloadManager(index, true, true).checkDownload();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		ShadowToast.reset();
		failing("version", () -> {
			new DownloadManager(index, true, true).checkDownload();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		});

		Version.setLatest(2, "1.1");
		new DownloadManager(index, true, true).checkDownload();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Version.setLatest(3, "1.2"); // the package the dialog names is gone from the server
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_now).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(next(index));
	}

	/** The screen that runs the check (IndexNewActivity, IndexActivity): any activity of the app's. */
	private static Activity host() {
		return open(Activity.class);
	}

	/** Waits until the check's answer is on the main looper, then handles it. */
	private static void awaitCheck() {
		// Polls every 20 ms for up to 10 s (10,000,000,000 ns) while nothing is queued, then runs
		// the queue. It returns on the first queued task, whatever posted it.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.nanoTime() + 10_000_000_000L;
		while (main.isIdle()) {
			assertTrue("timed out", System.nanoTime() < end);
			sleep(20);
		}
		main.idle();
	}

	/** Time for a check that should not have been made to show itself anyway. */
	private static void settle() {
		sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Turns an interrupt into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Sets the update check's own record: the day of the last check and the time "later" was pressed. */
	private static void dates(Context c, String checkDate, String updateDate) {
		SharedPreferences.Editor e = c.getSharedPreferences("cbt_upgrade_setting", Context.MODE_PRIVATE).edit();
		e.putString("checkdate", checkDate);
		if (updateDate != null) e.putString("updatedate", updateDate);
		// commit writes synchronously, so the next check already reads the new dates.
		e.commit();
	}

	private static String days(int offset) {
		// offset × 86,400,000 ms is computed as a long; days(-1) gives yesterday in the yyyy-MM-dd
		// form that checkdate uses.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + offset * 86400_000L));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
