/*
 * Opens the user center (UserFrag) inside MainActivity through the menu's user entry. It then
 * checks what the center shows and launches for logged-out and logged-in users, and covers the
 * avatar upload through UpImageActivity. userCenter sets controller and main; click and the later
 * pause/resume calls rely on them, so userCenter must run first in a test.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratro.app.base.DanCons;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class UserCenterTest extends AppTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private View userCenter() {
		// The position is static, so it is set before building, so that a value left by another
		// test does not carry over.
		SlidingMenuFrag.setCurrentPosition(-11);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.layUser).performClick();
		// Runs the pending fragment transaction now so findFragmentById already sees UserFrag.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserFrag);
		return main.findViewById(R.id.content_frame);
	}

	private Intent click(View frag, int id) {
		frag.findViewById(id).performClick();
		// Returns the intent the click started, or null if it started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String loadingUri(View frag) {
		// Returns the URI the image loader is loading into the avatar view; callers compare only
		// the prefix up to "_".
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) frag.findViewById(R.id.ivUser));
	}

	@Test
	public void avatarUploadShowsNewPicurl() throws Exception {
		DataUserInfor user = loginNewUser();
		View frag = userCenter();
		assertEquals(user.id, ((TextView) frag.findViewById(R.id.tvUserId)).getText().toString());
		assertTrue(loadingUri(frag).startsWith(user.picurl + "_"));

		Intent start = click(frag, R.id.ivUser);
		assertEquals(UpImageActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(user.id, start.getStringExtra("username"));
		UpImageActivity up = Robolectric.buildActivity(UpImageActivity.class, start).setup().get();
		// On launch UpImageActivity starts a GET_CONTENT picker for a result.
		ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A small real PNG gives the upload decodable image data.
		File png = File.createTempFile("head", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(up::isFinishing);
		// Success returns PHOTOOK, and the new picurl is both in Mydata and on the server while
		// the auth stays the same.
		assertEquals(DanCons.PHOTOOK, shadowOf(up).getResultCode());
		String picurl = Mydata.getUserInfor().picurl;
		assertNotEquals(user.picurl, picurl);
		assertEquals(picurl, post("login", "username", user.id, "password", "123456").getJSONObject("data").getString("picurl"));
		assertEquals(user.auth, Mydata.getUserInfor().auth);

		// Pausing and resuming makes the fragment load the avatar from the new picurl.
		controller.pause().resume();
		assertTrue(loadingUri(frag).startsWith(picurl + "_"));
	}

	@Test
	public void pickCancelledFails() {
		UpImageActivity up = Robolectric.buildActivity(UpImageActivity.class).setup().get();
		// A cancelled pick finishes at once with PHOTOFAIL, with no request to wait for.
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(up.isFinishing());
		assertEquals(DanCons.PHOTOFAIL, shadowOf(up).getResultCode());
	}

	@Test
	public void loggedOutAndLoggedInEntries() throws Exception {
		Mydata.setUser(null);
		View frag = userCenter();
		assertEquals(View.VISIBLE, frag.findViewById(R.id.tvHi).getVisibility());
		assertEquals(View.VISIBLE, frag.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.GONE, frag.findViewById(R.id.ivUser).getVisibility());
		assertEquals(View.GONE, frag.findViewById(R.id.tvUserId).getVisibility());
		// While logged out, login, collect and points all lead to LoginAct.
		for (int id : new int[] { R.id.btnLogin, R.id.layCollect, R.id.layJifen }) {
			assertEquals(LoginAct.class.getName(), click(frag, id).getComponent().getClassName());
		}
		assertEquals(SettingAct.class.getName(), click(frag, R.id.ibTitleBarRight).getComponent().getClassName());
		int[] pages = { R.id.layGouWuChe, R.id.layWuLiu, R.id.layDingDan };
		// The URL part each page's intent must contain, matched by index to pages.
		String[] urls = { "cart.htm", "olist.htm?", "mtb.htm?" };
		for (int i = 0; i < 3; i++) {
			Intent web = click(frag, pages[i]);
			assertEquals(UniversalCustomWebViewAct.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("url").contains(urls[i]));
			// The web activity built from that intent must show its title and load its url.
			UniversalCustomWebViewAct act = Robolectric.buildActivity(UniversalCustomWebViewAct.class, web).setup().get();
			assertEquals(web.getStringExtra("title"), ((TextView) act.findViewById(R.id.tvTitleBarTitle)).getText());
			assertEquals(web.getStringExtra("url"), shadowOf((WebView) act.findViewById(R.id.webView1)).getLastLoadedUrl());
		}

		loginNewUser();
		// After logging in, a resume refreshes the fragment: login button hidden, avatar shown,
		// and collect and points open their own screens.
		controller.pause().resume();
		assertEquals(View.GONE, frag.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.VISIBLE, frag.findViewById(R.id.ivUser).getVisibility());
		assertEquals(MyCollectAct.class.getName(), click(frag, R.id.layCollect).getComponent().getClassName());
		assertEquals(JiFenAct.class.getName(), click(frag, R.id.layJifen).getComponent().getClassName());
	}
}
