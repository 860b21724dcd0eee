/*
 * Tests MainActivity's home content. The screen starts on HomeLoadingFrag and switches to
 * HomeTabsFrag once the index data arrives, whether it comes from the network or from the
 * MyApp.sHomeKinds cache. The tests then cover the tab pages, the bottom buttons, the tiles and
 * auto-advancing banner, and paging and refreshing of the home grid. The helpers are meant to be
 * chained: homeTabs waits for the tabs fragment, page finds a pager child by tag, ptr and goods
 * reach the grid and its goods adapter, and next pops the next started intent and checks its
 * target. Several tests also run across configuration change, saved state and recreation.
 */
package com.miratro.app;

import static com.miratro.app.MainScreenTest.content;
import static com.miratro.app.MainScreenTest.idle;
import static com.miratro.app.MainScreenTest.launch;
import static com.miratro.app.MainScreenTest.startMain;
import static com.miratro.app.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.mycustomer.MyHeaderGridView;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.base.IRequestAgent;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.home.DataHdp;
import com.miratro.app.home.HomeLoadingFrag;
import com.miratro.app.home.HomeNavigationFrag;
import com.miratro.app.home.HomeOtherGoodListFrag;
import com.miratro.app.home.HomeTabsFrag;
import com.miratro.app.universal.UniversalGoodsAct;
import com.taobao.tae.sdk.TaeSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

	static HomeTabsFrag homeTabs(MainActivity main) {
		waitFor(() -> content(main) instanceof HomeTabsFrag);
		return (HomeTabsFrag) content(main);
	}

	static Fragment page(Fragment tabs, int i) {
		// FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager id + ":" +
		// index. The result is null until the pager has created that page.
		return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	static MyPullToRefreshHeaderGridView ptr(Fragment f) {
		return f.getView().findViewById(R.id.myPullToRefreshHeaderGridView1);
	}

	static DanPullToRefreshHeadGridViewAdapter goods(Fragment f) {
		// The header grid wraps the goods adapter in a WrapperListAdapter that adds header rows.
		// Unwrapping gives a count of goods only, so 10 means one full page.
		return (DanPullToRefreshHeadGridViewAdapter) ((WrapperListAdapter) ptr(f).getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	static Intent next(MainActivity main, Class<?> screen) {
		Intent in = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each call checks the next launch in turn.
		// A missing launch returns null and fails the test with an exception.
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	static DataHdp hdp(Intent in) {
		return (DataHdp) in.getSerializableExtra("data");
	}

	static String good(Intent in) {
		return ((DataUniversalGood) in.getSerializableExtra("data")).num_iid;
	}

	static String pageTitles(Fragment tabs) {
		ViewPager pager = tabs.getView().findViewById(R.id.pager);
		String s = "";
		// Each title gets a leading space and the result is trimmed, so three pages A, B, C give
		// "A B C".
		for (int i = 0; i < pager.getAdapter().getCount(); i++) s += " " + pager.getAdapter().getPageTitle(i);
		return s.trim();
	}

	@Test
	public void turningToLandscapeKeepsTheHomeTabsAndGoods() {
		ActivityController<MainActivity> c = launch().postCreate(null).resume().visible();
		HomeTabsFrag tabs = homeTabs(c.get());
		waitFor(() -> goods(page(tabs, 0)).getCount() == 10);
		// Appends the landscape qualifier before the configuration change. assertSame then
		// requires the very same tabs fragment instance to remain as content.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		idle(0);
		assertSame(tabs, content(c.get()));
		String texts = visibleTexts(c.get().getWindow().getDecorView());
		// visibleTexts joins shown texts with newlines, so this checks that both the tab strip and
		// a good from page 0 are still on screen.
		assertTrue(texts, texts.contains("精选\n女装\n美食\n") && texts.contains("雪纺碎花连衣裙\n"));
	}

	@Test
	public void homeLoadingRequestsIndexWritesCacheAndNextStartUsesIt() throws Exception {
		// create and start only: until resume, the content is still the loading fragment.
		ActivityController<MainActivity> first = launch();
		assertTrue(content(first.get()) instanceof HomeLoadingFrag);
		HomeTabsFrag tabs = homeTabs(first.resume().get());
		assertEquals("精选 女装 美食", pageTitles(tabs));
		// The cache is a JSON object under "data" holding at least "nav" (the tab list) and
		// "goods" (page one).
		JSONObject cache = new JSONObject(MyApp.sHomeKinds.getString("data", ""));
		assertEquals(10, cache.getJSONArray("goods").length());

		// Renaming a cached tab shows whether the next start takes its tabs straight from the
		// cache; it must show them at once, without waiting for the network.
		cache.getJSONArray("nav").getJSONObject(1).put("name", "缓存女装");
		MyApp.sHomeKinds.edit().putString("data", cache.toString()).commit();
		MainActivity second = launch().get();
		assertTrue(content(second) instanceof HomeTabsFrag);
		assertEquals("精选 缓存女装 美食", pageTitles(content(second)));
	}

	@Test
	public void homeDataArrivingAfterTheStateWasSavedStillShowsTheTabs() {
		ActivityController<MainActivity> c = launch().postCreate(null).resume();
		assertTrue(content(c.get()) instanceof HomeLoadingFrag);
		// The index reply is handled after onSaveInstanceState, yet the switch to the tabs must
		// still happen.
		c.pause().saveInstanceState(new Bundle());
		assertEquals("精选 女装 美食", pageTitles(homeTabs(c.get())));
	}

	@Test
	public void recreatedHomeScreenWithNoCacheLeftLoadsItsTabsAndHomePage() {
		ActivityController<MainActivity> c = launch().postCreate(null).resume().visible();
		waitFor(() -> goods(page(homeTabs(c.get()), 0)).getCount() == 10);
		// With the cache emptied, the recreated activity has to fetch both the tab list and page
		// one again.
		MyApp.sHomeKinds.edit().clear().commit();
		c.recreate();
		HomeTabsFrag tabs = homeTabs(c.get());
		assertEquals("精选 女装 美食", pageTitles(tabs));
		waitFor(() -> goods(page(tabs, 0)).getCount() == 10);
	}

	@Test
	public void bottomButtonsOpenListsAndUserCenterTitleRightOpensLoginOrSign() throws Exception {
		MainActivity main = startMain();
		homeTabs(main);
		// Parallel arrays: each bottom button opens UniversalGoodsAct with the URL suffix and
		// title at the same index.
		int[] ids = { R.id.btn2, R.id.btn3, R.id.btn4 };
		String[] urls = { "a=get_goods&price=10", "a=get_goods&price=10_20", "a=tomorrow" };
		String[] titles = { "9.9包邮", "19.9封顶", "明日预告" };
		for (int i = 0; i < 3; i++) {
			tap(main, ids[i]);
			DataHdp d = hdp(next(main, UniversalGoodsAct.class));
			assertTrue(d.url, d.url.endsWith(urls[i]));
			assertEquals(titles[i], d.tilte);
		}
		tap(main, R.id.ibTitleBarRight);
		next(main, LoginAct.class);
		// Once logged in, the same title button opens SignAct instead of LoginAct.
		loginNewUser();
		tap(main, R.id.ibTitleBarRight);
		next(main, SignAct.class);
		tap(main, R.id.btn5);
		assertTrue(content(main) instanceof UserFrag);
		assertEquals(SlidingMenuFrag.INDEX_USER, SlidingMenuFrag.getCurrentPosition());
	}

	@Test
	public void homePageTilesAndBannerOpenTheirScreensAndBannerAdvances() throws Exception {
		// Fetches the same index data the screen uses, so each tile's expected URL comes from the
		// server rather than from literals.
		JSONObject home = post("index").getJSONObject("data");
		MainActivity main = startMain();
		homeTabs(main);
		waitFor(() -> main.findViewById(R.id.gezi_6) != null);
		int[] tiles = { R.id.gezi_1, R.id.gezi_2, R.id.gezi_3, R.id.gezi_4, R.id.gezi_5, R.id.gezi_6 };
		for (int i = 0; i < 6; i++) {
			tap(main, tiles[i]);
			DataHdp d = hdp(next(main, UniversalGoodsAct.class));
			assertEquals(home.getJSONArray("gezi").getJSONObject(i).getString("url"), d.url);
			assertEquals("今日推荐", d.tilte);
		}
		waitFor(() -> RequestCoreTest.shown(main.findViewById(R.id.gezi_1)));

		ViewPager banner = main.findViewById(R.id.headPager);
		JSONArray hdp = home.getJSONArray("hdp");
		bannerImage(banner, 0).performClick();
		assertEquals(hdp.getJSONObject(0).getString("tilte"), hdp(next(main, UniversalGoodsAct.class)).tilte);
		// Every 5000 ms the banner advances one page: 0 to 1 to 2, then back to 0. After switching
		// to the user content with btn5 it no longer advances.
		idle(5000);
		assertEquals(1, banner.getCurrentItem());
		idle(5000);
		assertEquals(2, banner.getCurrentItem());
		bannerImage(banner, 2).performClick();
		// Banner item 2 opens a web page with its URL instead of a goods list.
		Intent web = next(main, UniversalCustomWebViewAct.class);
		assertEquals(hdp.getJSONObject(2).getString("url"), web.getStringExtra("url"));
		assertEquals("品牌特卖", web.getStringExtra("title"));
		idle(5000);
		assertEquals(0, banner.getCurrentItem());
		tap(main, R.id.btn5);
		idle(5000);
		assertEquals(0, banner.getCurrentItem());
	}

	private static View bannerImage(ViewPager banner, int position) {
		// Pages are searched by the image's Integer tag because child order need not match adapter
		// position. The loop has no bound; if no page matches, getChildAt eventually returns null
		// and the test fails with an exception.
		for (int i = 0;; i++) {
			View v = banner.getChildAt(i).findViewById(R.id.image);
			if (Integer.valueOf(position).equals(v.getTag())) return v;
		}
	}

	@Test
	public void homeGridPagesRefreshesCachesPageOneAndOpensTheClickedGood() throws Exception {
		MainActivity main = startMain();
		Fragment home = page(homeTabs(main), 0);
		assertTrue(home instanceof HomeNavigationFrag);
		DanPullToRefreshHeadGridViewAdapter grid = goods(home);
		waitFor(() -> grid.getCount() == 10);
		MyHeaderGridView gv = ptr(home).getRefreshableView();
		// Cleared so the next steps can show that loading page two does not write the cache.
		MyApp.sHomeKinds.edit().clear().commit();

		gv.setSelection(gv.getCount() - 1);
		waitFor(() -> grid.getCount() == 20);
		assertEquals("", MyApp.sHomeKinds.getString("data", ""));
		// Two calls in a row end at 24 goods, not more, and another get_goods request sent to the
		// fragment leaves the count at 24.
		grid.onLastItemVisible();
		grid.onLastItemVisible();
		waitFor(() -> grid.getCount() >= 24);
		RequestCoreTest.sendAndWait((IRequestAgent) home, "get_goods");
		assertEquals(24, grid.getCount());

		// Pull-to-refresh resets to page one (10 goods) and rewrites the cache with exactly that
		// page.
		ptr(home).setRefreshing();
		waitFor(() -> grid.getCount() == 10);
		JSONArray cached = new JSONObject(MyApp.sHomeKinds.getString("data", "")).getJSONArray("goods");
		assertEquals(10, cached.length());
		assertEquals("1001", cached.getJSONObject(0).getString("num_iid"));

		// Two grid positions come before the goods, so position 2 is the first good (1001) and
		// position 4 is 1003, which goes to TaeSDK without starting an activity.
		gv.performItemClick(null, 2, 2);
		Intent in = next(main, UniversalGoodDetailWebViewAct.class);
		assertEquals("1001", good(in));
		assertEquals(HomeNavigationFrag.FROM_HOME_FRAG, in.getIntExtra("from", 0));
		gv.performItemClick(null, 4, 4);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("AAGk3Yx2ABmYyZ1003", TaeSDK.lastItemId);
	}

	@Test
	public void homeGoodsTabListsItsUrlOpensItemAndSurvivesRecreation() {
		MainActivity main = startMain();
		HomeTabsFrag tabs = homeTabs(main);
		((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(1);
		idle(0);
		Fragment women = page(tabs, 1);
		assertTrue(women instanceof HomeOtherGoodListFrag);
		waitFor(() -> goods(women).getCount() == 6);
		ptr(women).getRefreshableView().performItemClick(null, 1, 1);
		Intent in = next(main, UniversalGoodDetailWebViewAct.class);
		assertEquals("1002", good(in));
		assertEquals(HomeOtherGoodListFrag.FROM_HOMECONTENTFRAG, in.getIntExtra("from", 0));

		// A new fragment built only from saved state must reload the same 6 goods, so the list it
		// shows has to survive in that state.
		HomeOtherGoodListFrag restored = new HomeOtherGoodListFrag();
		restored.setInitialSavedState(tabs.getChildFragmentManager().saveFragmentInstanceState(women));
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, restored).commitNow();
		waitFor(() -> goods(restored).getCount() == 6);
	}
}
