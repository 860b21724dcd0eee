/*
 * Robolectric tests of the goods grid screen that is opened with a list URL, its per-row collect
 * button, and the shop-type labels on the home grid. The helpers build every screen the same way:
 * open starts an activity and waits until rows are laid out, grid reaches the inner GridView, and
 * text and icon read a row's label or drawable. The assertions depend on the test server's fixed
 * data: 10 goods per page, with ids counting up from 1001. favs reads the server side of a
 * collect, so the grid state and the stored favourites can be checked against each other.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.miratro.app.base.MyUrl;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.DataUserInfor;
import com.miratro.app.home.DataHdp;
import com.miratro.app.universal.UniversalGoodsAct;
import com.taobao.tae.sdk.TaeSDK;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsListTest extends AppTest {

	/**
	 * The rows live in the refreshable view inside the pull-to-refresh wrapper, so every lookup of
	 * rows or adapter items goes through this.
	 */
	static GridView grid(Activity act) {
		return ((MyPullToRefreshHeaderGridView) act.findViewById(R.id.myPullToRefreshHeaderGridView1)).getRefreshableView();
	}

	static <A extends Activity> A open(Class<A> type, Intent intent) {
		A act = Robolectric.buildActivity(type, intent).setup().get();
		GridView gv = grid(act);
		// The layout must hold min(2, count-1)+1 rows before returning, because tests index
		// children 0 to 2 directly. With 10 items it waits for childCount > 2, so three rows; with
		// a single item min(2,0) is 0, so one row is enough.
		waitFor(() -> gv.getCount() > 0 && gv.getChildCount() > Math.min(2, gv.getCount() - 1));
		return act;
	}

	static UniversalGoodsAct openList(String url) {
		DataHdp hdp = new DataHdp();
		hdp.tilte = "好货";
		// The screen reads both fields from the "data" extra: the title goes to the title bar and
		// the URL is the first page to request.
		hdp.url = API + url;
		return open(UniversalGoodsAct.class, new Intent().putExtra("data", hdp));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int icon(View ib) {
		// Compares icon state by the resource id the drawable was inflated from, so results match
		// the R.drawable constants.
		return shadowOf(((ImageView) ib).getDrawable()).getCreatedFromResId();
	}

	/** The user's favourites on the server, as JSON text. */
	static String favs(DataUserInfor user) {
		try {
			// Any failure, including a checked JSON or IO exception, becomes an AssertionError, so
			// this can run inside a waitFor lambda and fail the test there.
			return post("favorite", "auth", user.auth).getJSONArray("data").toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void goodsListByUrl() {
		UniversalGoodsAct act = openList("get_goods");
		GridView gv = grid(act);
		assertEquals("好货", text(act.getWindow().getDecorView(), R.id.tvTitleBarTitle));
		// First page only; rows 0 and 1 come from different shop types, which is why their tvFrom
		// labels differ.
		assertEquals(10, gv.getCount());
		assertEquals("纯棉短袖T恤女", text(gv.getChildAt(1), R.id.tvTitle));
		assertEquals("￥9.90", text(gv.getChildAt(1), R.id.tvPriceNow));
		assertEquals("去淘宝抢购", text(gv.getChildAt(1), R.id.tvFrom));
		assertEquals("去天猫抢购", text(gv.getChildAt(0), R.id.tvFrom));
		// Selecting the last row of page one (index 9) triggers the next page, which is appended,
		// so item 19 is the last good of page two.
		gv.setSelection(9);
		waitFor(() -> gv.getCount() == 20);
		assertEquals("1020", ((DataUniversalGood) gv.getItemAtPosition(19)).num_iid);

		gv.performItemClick(null, 0, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(UniversalGoodDetailWebViewAct.class.getName(), next.getComponent().getClassName());
		assertEquals(UniversalGoodsAct.FROM_UNIVERSALGOODSACT, next.getIntExtra("from", 0));
		DataUniversalGood d = (DataUniversalGood) next.getSerializableExtra("data");
		assertEquals("1001", d.num_iid);
		assertEquals("http://shop.example/index.php?m=apps&a=item&id=1001", d.url);

		// Position 2 takes the other path: no detail screen is checked here; instead TaeSDK
		// receives the item id and the taoke pid, and the SDK's reply is shown as a toast.
		gv.performItemClick(null, 2, 2);
		assertEquals("AAGk3Yx2ABmYyZ1003", TaeSDK.lastItemId);
		assertEquals(MyUrl.tk_Pid, TaeSDK.lastTaokeParams.pid);
		waitFor(() -> "order not paid".equals(toastText()));
	}

	@Test
	public void collectFromTheList() throws Exception {
		// Logged out: the first tap on collect must open LoginAct and leave the icon unchanged.
		Mydata.setUser(null);
		UniversalGoodsAct act = openList("get_goods");
		View ib = grid(act).getChildAt(1).findViewById(R.id.ibCollect);
		// The button's tag is the good it belongs to, so addfavorite on that object tracks the
		// outcome of each request.
		DataUniversalGood d = (DataUniversalGood) ib.getTag();
		ib.performClick();
		assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.goods_collect, icon(ib));

		DataUserInfor user = loginNewUser();
		ib.performClick();
		// Icon sequence while adding: star while the request is pending, collected once
		// addfavorite is 1. Removing goes through collect_end to collect once it is back to 0.
		assertEquals(R.drawable.goods_collect_star, icon(ib));
		waitFor(() -> d.addfavorite == 1);
		assertEquals(R.drawable.goods_collected, icon(ib));
		assertEquals("1002", new JSONArray(favs(user)).getJSONObject(0).getString("num_iid"));
		ib.performClick();
		assertEquals(R.drawable.goods_collect_end, icon(ib));
		waitFor(() -> d.addfavorite == 0);
		assertEquals(R.drawable.goods_collect, icon(ib));
		assertEquals("[]", favs(user));

		// A user whose auth the server refuses; the collect request must fail and leave
		// addfavorite at 0.
		Mydata.setUser(new DataUserInfor("expired", null, user.id));
		ib.performClick();
		grid(act).setSelection(9); // its page 2 reply comes after the refused collect reply: tasks run in order
		waitFor(() -> grid(act).getCount() == 20);
		// Only meaningful after the page-two wait above, which guarantees the refused reply has
		// already been handled.
		assertEquals(0, d.addfavorite);
	}

	@Test
	public void homeGridLabelsShopTypeLikeTheLists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.myPullToRefreshHeaderGridView1) != null && grid(main).getCount() > 3);
		GridView gv = grid(main);
		// getView with a null convertView builds a fresh row for adapter positions 2 and 3,
		// whether or not they are on screen.
		assertEquals("去天猫抢购", text(gv.getAdapter().getView(2, null, gv), R.id.tvFrom));
		assertEquals("去淘宝抢购", text(gv.getAdapter().getView(3, null, gv), R.id.tvFrom));
	}
}
