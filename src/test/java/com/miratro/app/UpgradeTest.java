/*
 * Covers both upgrade paths. In one, MainActivity's version reply shows a popup one second later,
 * and its buttons either download or dismiss. In the other, MyUpgradUtil.upgradeApp compares
 * versionCode and offers an AlertDialog. packageInfo returns the app's mutable PackageInfo, so
 * tests set versionName or versionCode before the check runs. popupAfterOneSecond and
 * assertInstalled are shared steps that other test classes also use.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miratro.app.util.MyUpgradUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UpgradeTest extends AppTest {
	/**
	 * Description the server returns for the new version; the popup and the dialog must both show
	 * it.
	 */
	static final String DESC = "1. 新增每日签到\n2. 修复已知问题";

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static PackageInfo packageInfo() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	/** The shown popup of a version reply: MainActivity posts it 1 s after the reply. */
	static PopupWindow popupAfterOneSecond() {
		// A main-looper task due in the future means the reply has arrived and the delayed show
		// has been posted; until that second passes, no popup exists.
		waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		assertNull(popup());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(popup().isShowing());
		assertEquals(DESC, ((TextView) popup().getContentView().findViewById(R.id.textView3)).getText().toString());
		return popup();
	}

	/** Checks the installer intent, the apk written and the finish notification of a download. */
	static void assertInstalled(Intent install) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The download goes to files/updates/data.apk. Its 51200-byte length shows the whole file
		// was written, and OTHERS_READ makes it world-readable.
		File apk = new File(app.getFilesDir(), "updates/data.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(51200, apk.length());
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
		assertEquals(R.layout.notify_item_upgrade, n.contentView.getLayoutId());
		// Applying the RemoteViews inflates them so the notification's text can be read.
		TextView tv = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_id);
		assertEquals("点击安装", tv.getText().toString());
		// Tapping the notification opens the same apk that the installer intent points at.
		assertEquals(Uri.fromFile(apk), shadowOf(n.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void startShowsNewVersionAfterOneSecondAndUpdateDownloadsAndInstalls() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		PopupWindow popup = popupAfterOneSecond();
		// textView2 closes the popup and starts the download, which ends by launching the
		// installer.
		popup.getContentView().findViewById(R.id.textView2).performClick();
		assertFalse(popup.isShowing());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertInstalled(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionShowsNoPopupAndLaterClosesIt() {
		// A versionName of 1.1 matches the server's version, so no popup appears.
		packageInfo().versionName = "1.1";
		Robolectric.buildActivity(MainActivity.class).create();
		// Waits until the HTTP handler has logged and no com.loopj thread is still running. The 2
		// s of looper time then gives any delayed popup the chance to appear.
		waitFor(() -> !ShadowLog.getLogsForTag("AsyncHttpResponseHandler").isEmpty() && Thread.getAllStackTraces().values().stream()
				.noneMatch(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith("com.loopj"))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(popup());

		// An older name, 1.0.0, brings the popup back; textView1 dismisses it without starting
		// anything.
		packageInfo().versionName = "1.0.0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		PopupWindow popup = popupAfterOneSecond();
		popup.getContentView().findViewById(R.id.textView1).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void upgradeAppOffersOnlyANewerVersionCodeAndUpgradeDownloads() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity act = Robolectric.setupActivity(Activity.class);
		String url = "https://shop-server.example/apk/upgrade.json";
		// With versionCode 2 no dialog appears, but with 1 it does, so the reply's version code is
		// above 1 and not above 2.
		packageInfo().versionCode = 2;
		MyUpgradUtil.upgradeApp(act, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		packageInfo().versionCode = 1;
		MyUpgradUtil.upgradeApp(act, url);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(dialog).getTitle().toString());
		assertEquals(DESC, shadowOf(dialog).getMessage().toString());
		// The positive button downloads the apk and starts the installer.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertInstalled(shadowOf(act).getNextStartedActivity());
	}
}
