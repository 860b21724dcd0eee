/*
 * Tests the side-menu channels against the test server, driving MainActivity through helpers from
 * HomeTest and MainScreenTest. openChannel waits until the menu list holds four rows, taps the
 * left title button, clicks a row and returns the content fragment. The tests then inspect that
 * fragment as a TabsFrag of sub-channel pages, or as a single page. Further tests cover the
 * title-bar login button, the standalone web page activity and the about page.
 */
package com.miratro.app;

import static com.miratro.app.HomeTest.good;
import static com.miratro.app.HomeTest.goods;
import static com.miratro.app.HomeTest.homeTabs;
import static com.miratro.app.HomeTest.next;
import static com.miratro.app.HomeTest.page;
import static com.miratro.app.HomeTest.pageTitles;
import static com.miratro.app.HomeTest.ptr;
import static com.miratro.app.MainScreenTest.content;
import static com.miratro.app.MainScreenTest.idle;
import static com.miratro.app.MainScreenTest.loaded;
import static com.miratro.app.MainScreenTest.recreated;
import static com.miratro.app.MainScreenTest.res;
import static com.miratro.app.MainScreenTest.startMain;
import static com.miratro.app.MainScreenTest.tap;
import static com.miratro.app.MainScreenTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalmebex.utils.NetUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUniversalGood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ChannelTest extends AppTest {

	static Fragment openChannel(MainActivity main, int row) {
		ListView lv = main.findViewById(R.id.listView1);
		homeTabs(main);
		// The menu rows come from the server, so the click waits until all four have arrived.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		tap(main, R.id.ibTitleBarLeft);
		lv.performItemClick(null, row, row);
		idle(0);
		return content(main);
	}

	@Test
	public void channelShowsSubsAsTabsWithGoodsAndWebPageTab() {
		MainActivity main = startMain();
		Fragment tabs = openChannel(main, 0);
		assertTrue(tabs instanceof TabsFrag);
		assertEquals("服饰", title(tabs.getView()));
		assertEquals("女装 男装 穿搭指南", pageTitles(tabs));
		assertEquals(View.VISIBLE, tabs.getView().findViewById(R.id.indicator).getVisibility());
		Fragment women = page(tabs, 0);
		assertTrue(women instanceof TabContenFrag);
		waitFor(() -> goods(women).getCount() == 6);
		// Clicking grid position 1 must start the detail activity carrying that good and
		// FROM_TABCONTENT_FRAG in its "from" extra.
		ptr(women).getRefreshableView().performItemClick(null, 1, 1);
		Intent in = next(main, UniversalGoodDetailWebViewAct.class);
		assertEquals("1002", good(in));
		assertEquals(TabContenFrag.FROM_TABCONTENT_FRAG, in.getIntExtra("from", 0));

		((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
		idle(0);
		// The first child of the window content is taken to be the SlidingMenu; the cast fails if
		// that layout changes.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// While the web page tab is current, the menu must take no touches on the content above
		// it.
		assertEquals(SlidingMenu.TOUCHMODE_NONE, menu.getTouchModeAbove());
		Fragment guide = page(tabs, 2);
		assertTrue(guide instanceof UniversalCustomInnerWebViewFrag);
		assertEquals(Mydata.allMenu.get(0).sub.get(2).url, loaded(guide.getView()));
		// recreated is given the child manager, the old page and a fresh instance; the restored
		// page must load the same sub URL again.
		Fragment restored = recreated(tabs.getChildFragmentManager(), guide, new UniversalCustomInnerWebViewFrag());
		assertEquals(Mydata.allMenu.get(0).sub.get(2).url, loaded(restored.getView()));
	}

	@Test
	public void channelTabsBuiltAgainWithTheirViewOrFromNewSubsShowEachTabOnce() {
		MainActivity main = startMain();
		TabsFrag tabs = (TabsFrag) openChannel(main, 0);
		// Detaching and attaching tears down and rebuilds the view of the same fragment; the
		// titles must still be three, not repeated.
		main.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
		assertEquals("女装 男装 穿搭指南", pageTitles(tabs));

		tabs.refresh(Mydata.allMenu.get(1).sub);
		idle(0);
		// Exactly three lines means the new subs replaced the old tabs rather than being added to
		// them.
		assertEquals("零食\n9块9\n明日预告\n", visibleTexts(tabs.getView().findViewById(R.id.indicator)));
		ViewPager pager = tabs.getView().findViewById(R.id.pager);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", so this
		// finds the page the adapter made for position 0.
		Fragment snacks = tabs.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(0));
		waitFor(() -> goods(snacks).getCount() > 0);
		assertEquals("1013", ((DataUniversalGood) goods(snacks).getItem(0)).num_iid);
	}

	@Test
	public void channelWithoutSubsIsOnePageWithoutTabs() {
		// Row 2 is a channel without subs: one page titled with the channel name, with goods shown
		// directly.
		Fragment tabs = openChannel(startMain(), 2);
		assertEquals("居家", pageTitles(tabs));
		assertEquals(View.GONE, tabs.getView().findViewById(R.id.indicator).getVisibility());
		waitFor(() -> goods(page(tabs, 0)).getCount() == 6);
		assertEquals("1019", ((com.miratro.app.entity.DataUniversalGood) goods(page(tabs, 0)).getItem(0)).num_iid);
	}

	@Test
	public void channelTitleRightLogsInThenOpensUserCenter() throws Exception {
		MainActivity main = startMain();
		ImageView right = openChannel(main, 0).getView().findViewById(R.id.ibTitleBarRight);
		assertEquals(R.drawable.ic_login_not, res(right.getDrawable()));
		right.performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(11, login.requestCode);
		assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
		// The user is saved before RESULT_OK is delivered, so the returning screen finds someone
		// logged in and switches the icon.
		loginNewUser();
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.ic_login_had, res(right.getDrawable()));
		right.performClick();
		// Once a user is logged in, the same button opens UserFrag and moves the side menu's
		// selection to INDEX_USER.
		assertTrue(content(main) instanceof UserFrag);
		assertEquals(SlidingMenuFrag.INDEX_USER, SlidingMenuFrag.getCurrentPosition());
	}

	@Test
	public void webPageScreenLoadsGivenUrlWithGivenTitle() {
		String url = "http://shop.example/index.php?m=apps&a=help";
		// Both extras are given because UniversalCustomWebViewAct loads nothing if either is
		// missing; setup runs create through resume.
		UniversalCustomWebViewAct act = Robolectric.buildActivity(UniversalCustomWebViewAct.class,
				new Intent().putExtra("url", url).putExtra("title", "帮助")).setup().get();
		assertEquals("帮助", title(act.getWindow().getDecorView()));
		assertEquals(url, loaded(act.getWindow().getDecorView()));
		tap(act, R.id.ibTitleBarLeft);
		assertTrue(act.isFinishing());
	}

	@Test
	public void aboutUsLoadsTheAboutPage() throws Exception {
		MainActivity main = startMain();
		homeTabs(main);
		tap(main, R.id.ibTitleBarLeft);
		tap(main, R.id.layAbout);
		assertTrue(content(main) instanceof AboutUsFrag);
		View root = content(main).getView();
		assertEquals("关于我们", title(root));
		assertEquals("http://shop.example/index.php?m=apps&a=about", loaded(root));
		// the tests cut plain http off (pom.xml), so the page is read back over https
		assertTrue(NetUtil.getResponseForGet(loaded(root).replace("http:", "https:"), null).contains("<title>关于我们</title>"));
	}
}
