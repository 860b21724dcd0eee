/*
 * Tests MyCollectAct end to end against the server: it stores 12 favourites, opens the screen, and
 * checks paging of 10 plus 2. It then checks edit mode, where tapping a row deletes it locally at
 * once and on the server afterwards, and normal mode, where tapping opens the good's page.
 */
package com.miratro.app;

import static com.miratro.app.GoodsListTest.favs;
import static com.miratro.app.GoodsListTest.icon;
import static com.miratro.app.GoodsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miratro.app.entity.DataUserInfor;

import org.junit.Test;

public class MyCollectTest extends AppTest {

	@Test
	public void myCollectionPagedEditedAndOpened() throws Exception {
		DataUserInfor user = loginNewUser();
		// Twelve favourites, 1001 to 1012. The newest is listed first, so row 0 is 1012 and, after
		// it is deleted, 1011.
		for (int id = 1001; id <= 1012; id++) post("addfavorite", "auth", user.auth, "num_iid", "" + id);
		// A null intent: the collection screen needs no extras.
		MyCollectAct act = GoodsListTest.open(MyCollectAct.class, null);
		GridView gv = GoodsListTest.grid(act);
		assertEquals("我的收藏", text(act.getWindow().getDecorView(), R.id.tvTitleBarTitle));
		assertEquals(10, gv.getCount());
		View first = gv.getChildAt(0);
		assertEquals("户外遮阳渔夫帽", text(first, R.id.tvTitle));
		assertEquals("去淘宝抢购", text(first, R.id.tvFrom));
		assertEquals("去天猫抢购", text(gv.getChildAt(2), R.id.tvFrom));
		// Every row in the collection shows the collected icon.
		assertEquals(R.drawable.goods_collected, icon(first.findViewById(R.id.ibCollect)));
		// Selecting row 9 loads the second page, which holds the remaining 2.
		gv.setSelection(9);
		waitFor(() -> gv.getCount() == 12);

		TextView edit = act.findViewById(R.id.tvTitleBarRight);
		assertEquals("编辑", edit.getText());
		assertEquals(View.GONE, first.findViewById(R.id.ivDelete).getVisibility());
		// The title button toggles edit mode, its label, and each row's delete marker.
		edit.performClick();
		assertEquals("完成", edit.getText());
		waitFor(() -> gv.getChildAt(0).findViewById(R.id.ivDelete).getVisibility() == View.VISIBLE);
		// In edit mode a tap removes the row at once (11 left) and opens nothing; the server
		// removes only 1012.
		gv.performItemClick(null, 0, 0);
		assertEquals(11, gv.getCount());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		waitFor(() -> !favs(user).contains("\"num_iid\":\"1012\""));
		assertTrue(favs(user).contains("\"num_iid\":\"1011\""));

		edit.performClick();
		assertEquals("编辑", edit.getText());
		waitFor(() -> gv.getChildAt(0).findViewById(R.id.ivDelete).getVisibility() == View.GONE);
		// Back in normal mode, a tap on row 0 (now 1011) opens a web page with that good's URL and
		// title and removes nothing.
		gv.performItemClick(null, 0, 0);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(UniversalCustomWebViewAct.class.getName(), page.getComponent().getClassName());
		assertEquals("http://shop.example/index.php?m=apps&a=item&id=1011", page.getStringExtra("url"));
		assertEquals("冰丝九分休闲裤", page.getStringExtra("title"));
		assertEquals(11, gv.getCount());
	}
}
