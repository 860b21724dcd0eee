/*
 * Shared helpers for driving MainActivity, plus tests of app start, back handling, the bottom bar
 * and the side menu. launch resets static state that would otherwise carry over between tests,
 * then returns a controller that is only created and started, so each test chooses when to resume.
 * content flushes pending fragment transactions before looking up the content frame, because
 * screen switches are committed asynchronously. recreated replaces the content with a new fragment
 * built from saved state, the same way the system restores one.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.base.Mydata;
import com.miratro.app.home.HomeTabsFrag;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

	static ActivityController<MainActivity> launch() {
		// The user and the sliding menu position are static, so both are reset to logged out and
		// home.
		Mydata.setUser(null);
		SlidingMenuFrag.setCurrentPosition(SlidingMenuFrag.INDEX_HOME);
		return Robolectric.buildActivity(MainActivity.class).create().start();
	}

	static MainActivity startMain() {
		return launch().postCreate(null).resume().visible().get();
	}

	static Fragment content(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void idle(long ms) {
		// idleFor advances the main looper's clock and runs every posted task due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static int res(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static String title(View root) {
		return ((TextView) root.findViewById(R.id.tvTitleBarTitle)).getText().toString();
	}

	static String loaded(View root) {
		return shadowOf((WebView) root.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void appStartSetsPushTagsAndStopsPushWhenSwitchedOff() {
		Application app = RuntimeEnvironment.getApplication();
		// The push tag is set when the application starts.
		assertEquals(Collections.singleton("android_1_0_0"), JPushInterface.getTags());
		JPushInterface.resumePush(app);
		// Each onCreate reads the "tuisong" flag from sSpTuiSong; false stops push. The last
		// resumePush restores push for later tests.
		app.onCreate();
		assertFalse(JPushInterface.isPushStopped(app));
		MyApp.sSpTuiSong.edit().putBoolean("tuisong", false).commit();
		app.onCreate();
		assertTrue(JPushInterface.isPushStopped(app));
		JPushInterface.resumePush(app);
	}

	@Test
	public void backOnceShowsToastBackTwiceLeaves() {
		MainActivity main = startMain();
		main.onBackPressed();
		assertEquals("再按一次退出", toastText());
		// After 1100 ms the next press counts as a first press again; only the press after it,
		// inside the window, finishes.
		idle(1100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomButtonClickHighlightsIt() {
		MainActivity main = startMain();
		waitFor(() -> content(main) instanceof HomeTabsFrag);
		tap(main, R.id.btn1);
		// The tapped button switches to its pressed drawable and the others go back to normal.
		assertEquals(R.drawable.rdo_01_press, res(main.findViewById(R.id.btn1).getBackground()));
		tap(main, R.id.btn3);
		assertEquals(R.drawable.rdo_03_press, res(main.findViewById(R.id.btn3).getBackground()));
		assertEquals(R.drawable.rdo_01_normal, res(main.findViewById(R.id.btn1).getBackground()));
	}

	@Test
	public void sideMenuShowsCachedThenDownloadedChannelsAndSwitchesContent() {
		Application app = RuntimeEnvironment.getApplication();
		// One cached channel is put into "allMenu" and loaded by Mydata.init, so the menu shows it
		// before any download.
		app.getSharedPreferences("allMenu", 0).edit().putString("data", "[{\"name\":\"缓存频道\"}]").commit();
		Mydata.init(app);
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		ListView lv = main.findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("缓存频道", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvTitle)).getText());
		c.resume().visible();
		// After resume, the downloaded list of 4 replaces it and is written back to the same
		// preference.
		waitFor(() -> lv.getAdapter().getCount() == 4 && content(main) instanceof HomeTabsFrag);
		assertTrue(app.getSharedPreferences("allMenu", 0).getString("data", "").contains("品牌特卖"));

		View menu = main.findViewById(R.id.menu_frame);
		// The title's left button toggles the side menu.
		tap(main, R.id.ibTitleBarLeft);
		assertTrue(menu.isShown());
		tap(main, R.id.ibTitleBarLeft);
		assertFalse(menu.isShown());

		tap(main, R.id.ibTitleBarLeft);
		// Choosing the user entry closes the menu, swaps the content and moves the selected
		// background from home to user.
		tap(main, R.id.layUser);
		assertFalse(menu.isShown());
		assertTrue(content(main) instanceof UserFrag);
		assertEquals(R.drawable.btn_menu_selected_bg, res(main.findViewById(R.id.layUser).getBackground()));
		assertEquals(R.drawable.sel_menu_item, res(main.findViewById(R.id.layHome).getBackground()));
		tap(main, R.id.ibTitleBarLeft);
		tap(main, R.id.layHome);
		assertTrue(content(main) instanceof HomeTabsFrag);

		tap(main, R.id.ibTitleBarLeft);
		// Channel 0 opens a tabs page; channel 3 opens a web page that loads that channel's URL
		// with its name as title.
		lv.performItemClick(null, 0, 0);
		assertTrue(content(main) instanceof TabsFrag);
		lv.performItemClick(null, 3, 3);
		assertTrue(content(main) instanceof UniversalCustomWebViewFrag);
		assertEquals(Mydata.allMenu.get(3).url, loaded(content(main).getView()));
		assertEquals("品牌特卖", title(content(main).getView()));
		// The title has to survive being rebuilt from saved state.
		Fragment restored = recreated(main.getSupportFragmentManager(), content(main), new UniversalCustomWebViewFrag());
		assertEquals("品牌特卖", title(restored.getView()));
	}

	/** Puts fresh, given f's saved state as the system does when it recreates a fragment, in place of the content. */
	static Fragment recreated(FragmentManager fm, Fragment f, Fragment fresh) {
		// commitNow makes the replacement synchronous, so fresh already has its view when it is
		// returned.
		fresh.setInitialSavedState(fm.saveFragmentInstanceState(f));
		((FragmentActivity) f.getActivity()).getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fresh).commitNow();
		return fresh;
	}
}
