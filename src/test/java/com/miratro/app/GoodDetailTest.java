/*
 * Tests the goods detail page, UniversalGoodDetailWebViewAct, opened from several goods lists.
 * collectOnDetail clicks the first good of a grid, rebuilds the intent as it would be delivered,
 * starts the detail page, taps its collect button and waits for the icon to change. It then
 * returns the list's own item, so the tests check that collecting on the detail page updated the
 * good the list holds.
 */
package com.miratro.app;

import static com.miratro.app.GoodsListTest.favs;
import static com.miratro.app.GoodsListTest.grid;
import static com.miratro.app.GoodsListTest.icon;
import static com.miratro.app.GoodsListTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataAllMenu;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.DataUserInfor;
import com.miratro.app.home.HomeTabsFrag;
import com.miratro.app.universal.UniversalGoodsAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class GoodDetailTest extends AppTest {
	/**
	 * The detail page must load this prefix plus the good's id, for example ITEM + "1014".
	 */
	static final String ITEM = "http://shop.example/index.php?m=apps&a=item&id=";

	/** Clicks item 0 of the list gv on act, opens the detail page it starts and collects there. */
	static DataUniversalGood collectOnDetail(Activity list, GridView gv) {
		gv.performItemClick(null, 0, 0);
		Intent in = shadowOf(list).getNextStartedActivity();
		// From MyCollectAct, the started intent is not used; one is built by hand with the good
		// and FROM_MYCOLLECT.
		if (list instanceof MyCollectAct) {
			in = new Intent().putExtra("data", (DataUniversalGood) gv.getItemAtPosition(0)).putExtra("from", MyCollectAct.FROM_MYCOLLECT);
		}
		Parcel parcel = Parcel.obtain(); // delivered as Android does, with a copy of the good
		in.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		in = Intent.CREATOR.createFromParcel(parcel);
		View ib = Robolectric.buildActivity(UniversalGoodDetailWebViewAct.class, in).setup().get().findViewById(R.id.ibCollect);
		int before = icon(ib);
		ib.performClick();
		// The collect reply arrives from the server asynchronously; a changed icon is the sign it
		// was handled.
		waitFor(() -> icon(ib) != before);
		return (DataUniversalGood) gv.getItemAtPosition(0);
	}

	@Test
	public void detailPageFromTheGoodsList() throws Exception {
		DataUserInfor user = loginNewUser();
		UniversalGoodsAct list = GoodsListTest.openList("get_goods&cat=3");
		grid(list).performItemClick(null, 1, 1);
		UniversalGoodDetailWebViewAct act = Robolectric.buildActivity(UniversalGoodDetailWebViewAct.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		WebView web = act.findViewById(R.id.webView1);
		ShadowWebView sw = shadowOf(web);
		assertEquals(ITEM + "1014", sw.getLastLoadedUrl());
		assertEquals("商品详情", GoodsListTest.text(act.getWindow().getDecorView(), R.id.tvTitleBarTitle));
		// tmall links are left to the WebView, while any other link is loaded in place and becomes
		// the last loaded URL.
		assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, "tmall://item"));
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, ITEM + "1015"));
		assertEquals(ITEM + "1015", sw.getLastLoadedUrl());
		// Two history entries give back and forward somewhere to go: back shows 1014, and forward
		// shows 1015 again.
		sw.pushEntryToHistory(ITEM + "1014");
		sw.pushEntryToHistory(ITEM + "1015");
		act.findViewById(R.id.ibBack).performClick();
		assertEquals(ITEM + "1014", web.getOriginalUrl());
		act.findViewById(R.id.ibForward).performClick();
		assertEquals(ITEM + "1015", web.getOriginalUrl());

		sw.getWebChromeClient().onReceivedTitle(web, "香辣牛肉干200g");
		act.findViewById(R.id.ibTitleBarRight).performClick();
		// The share button starts a chooser; the real send intent is read from its EXTRA_INTENT,
		// with the received title followed by 【给力价】.
		Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("香辣牛肉干200g【给力价】", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("#给力价#", send.getStringExtra(Intent.EXTRA_SUBJECT));

		View ib = act.findViewById(R.id.ibCollect);
		assertEquals(R.drawable.goods_collect, icon(ib));
		ib.performClick();
		// Each tap toggles: the first adds 1014 to the user's server favorites, and the second
		// empties them, as favs reads back.
		waitFor(() -> icon(ib) == R.drawable.goods_collected);
		assertTrue(favs(user).contains("\"num_iid\":\"1014\""));
		ib.performClick();
		waitFor(() -> icon(ib) == R.drawable.goods_collect);
		assertEquals("[]", favs(user));
	}

	@Test
	public void collectOnTheDetailPageFollowsTheList() throws Exception {
		DataUserInfor user = loginNewUser();
		DataAllMenu.DataSubMenu sub = new DataAllMenu.DataSubMenu();
		sub.url = API + "get_goods&cat=4";
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TabContenFrag.newInstance(sub)).commitNow();
		// More than one child means the grid has been filled from the server.
		waitFor(() -> grid(host).getChildCount() > 1);
		assertEquals(1, collectOnDetail(host, grid(host)).addfavorite);

		// A favorite is added directly on the server, so the collection list also has 1001 to
		// show.
		post("addfavorite", "auth", user.auth, "num_iid", "1001");
		MyCollectAct collected = open(MyCollectAct.class, null);
		// Un-collecting the top good gives 0; the checks below require it to be 1001, with 1019
		// still kept.
		assertEquals(0, collectOnDetail(collected, grid(collected)).addfavorite);
		assertTrue(favs(user).contains("\"num_iid\":\"1019\""));
		assertFalse(favs(user).contains("\"num_iid\":\"1001\""));

		// the 9.9包邮 list of the bottom button, and the 女装 goods tab of the home screen
		UniversalGoodsAct nine = GoodsListTest.openList("get_goods&price=10");
		assertEquals(1, collectOnDetail(nine, grid(nine)).addfavorite);
		assertEquals(R.drawable.goods_collected, star(grid(nine)));
		MainActivity main = MainScreenTest.startMain();
		// The user is set again after startMain, before the home tabs are loaded.
		Mydata.setUser(user);
		HomeTabsFrag tabs = HomeTest.homeTabs(main);
		((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(1);
		MainScreenTest.idle(0);
		Fragment women = HomeTest.page(tabs, 1);
		waitFor(() -> HomeTest.goods(women).getCount() == 6);
		GridView gv = HomeTest.ptr(women).getRefreshableView();
		assertEquals(1, collectOnDetail(main, gv).addfavorite);
		assertEquals(R.drawable.goods_collected, star(gv));
		assertTrue(favs(user).contains("\"num_iid\":\"1001\""));
	}

	/** The star that item 0 of gv shows. */
	private static int star(GridView gv) {
		return icon(gv.getAdapter().getView(0, null, gv).findViewById(R.id.ibCollect));
	}
}
