/*
 * Starts the app the way the launcher would and follows it from the loading screen to the home
 * tabs. It first checks the app-wide setup that must exist before MainActivity runs.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import com.jalmebex.manager.RequestManager;
import com.miratro.app.home.HomeLoadingFrag;
import com.miratro.app.home.HomeTabsFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTest {

	@Test
	public void launcherStartsMainActivityWithSideMenuAndHomeLoading() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// Resolving the launcher intent checks the manifest entry, not only that the class exists.
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
		assertNotNull(RequestManager.getDataManager());
		assertNotNull(MyApp.sHomeKinds);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create().start();
		MainActivity main = controller.get();
		assertNotNull(main.findViewById(R.id.menu_frame));
		assertFalse(main.findViewById(R.id.menu_frame).isShown());
		Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertTrue(menu instanceof SlidingMenuFrag);
		// Fragment commits made during create may still be pending; running them first makes
		// content_frame readable.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(content), content instanceof HomeLoadingFrag);
		// HomeTabsFrag is awaited only after resume and visible; waitFor pumps the main looper
		// until it replaces the loading fragment.
		controller.resume().visible();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeTabsFrag);
		// the server's home tabs and the first goods of its home grid
		waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("雪纺碎花连衣裙\n"));
		// visibleTexts lists shown TextViews depth-first, one per line, so this requires the three
		// tab titles to appear next to each other in this order.
		assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("精选\n女装\n美食\n"));
	}
}
