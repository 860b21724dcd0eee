/*
 * Drives SettingAct through one long flow. It toggles the push and reminder switches, which write
 * SharedPreferences and change JPush's stopped state. It clears the image disk cache and follows
 * the help and recommendation links to the web activity. It checks for a new version, then logs
 * out, first with the server unreachable and then for real. Finally a new SettingAct shows the
 * logged-out state built from what was stored.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.jalmebex.manager.UilManager;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTest {

	@Test
	public void settingsSwitchesCacheLinksVersionAndLogout() throws Exception {
		DataUserInfor user = loginNewUser();
		SettingAct act = Robolectric.buildActivity(SettingAct.class).setup().get();

		Switch tuiSong = act.findViewById(R.id.swTuiSong), tiXing = act.findViewById(R.id.swQianDao);
		assertTrue(tuiSong.isChecked());
		tuiSong.performClick();
		// The push switch defaults to on; turning it off writes false and stops JPush.
		assertFalse(MyApp.sSpTuiSong.getBoolean("tuisong", true));
		assertTrue(JPushInterface.isPushStopped(act));
		// Turning on the reminder switch writes true, and push is no longer stopped.
		tiXing.performClick();
		assertTrue(MyApp.sSpTiXing.getBoolean("tixing", false));
		assertFalse(JPushInterface.isPushStopped(act));

		DiskCache cache = UilManager.getLoader().getDiskCache();
		// The directory is created first so the save can write one entry; the clear must then
		// leave it empty.
		cache.getDirectory().mkdirs();
		cache.save("http://shop-server.example/img/x.png", new ByteArrayInputStream(new byte[] { 1 }), null);
		assertTrue(cache.getDirectory().list().length > 0);
		act.findViewById(R.id.layClearCache).performClick();
		assertEquals(0, cache.getDirectory().list().length);
		assertEquals("清理缓存完毕！", toastText());

		act.findViewById(R.id.layHelp).performClick();
		Intent help = shadowOf(act).getNextStartedActivity();
		assertEquals(UniversalCustomWebViewAct.class.getName(), help.getComponent().getClassName());
		assertEquals("http://app.example/index.php?m=apps&a=help", help.getStringExtra("url"));
		assertEquals("帮助中心", help.getStringExtra("title"));
		act.findViewById(R.id.layTuiJian).performClick();
		assertEquals("应用推荐", shadowOf(act).getNextStartedActivity().getStringExtra("title"));

		act.findViewById(R.id.layCheckVersion).performClick();
		waitFor(() -> UpgradeTest.popup() != null);
		assertTrue(UpgradeTest.popup().isShowing());
		// textView1 dismisses the new-version popup. After versionName is set to 1.1, the same
		// button reports the latest version.
		UpgradeTest.popup().getContentView().findViewById(R.id.textView1).performClick();
		UpgradeTest.packageInfo().versionName = "1.1";
		act.findViewById(R.id.layCheckVersion).performClick();
		waitFor(() -> "您使用的是最新版!".equals(toastText()));

		// with the server unreachable logout toasts and stays
		withServerUnreachable(() -> {
			act.findViewById(R.id.btnOut).performClick();
			waitFor(() -> "IOException".equals(toastText()));
		});
		// A failed logout keeps both the screen and the login.
		assertFalse(act.isFinishing());
		assertFalse(Mydata.isNotLogin());
		act.findViewById(R.id.btnOut).performClick();
		waitFor(act::isFinishing);
		assertEquals("已退出登录", toastText());
		assertTrue(Mydata.isNotLogin());
		// The stored user data is replaced by an empty JSON object, and the server rejects the old
		// auth.
		assertEquals("{}", act.getSharedPreferences("user", 0).getString("data", null));
		assertEquals("请先登录", post("sign_list", "auth", user.auth).getString("msg"));

		SettingAct loggedOut = Robolectric.buildActivity(SettingAct.class).setup().get();
		// A logged-out screen hides the logout button, and the switches show the preferences saved
		// earlier: push off, reminder on.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.btnOut).getVisibility());
		assertFalse(((Switch) loggedOut.findViewById(R.id.swTuiSong)).isChecked());
		assertTrue(((Switch) loggedOut.findViewById(R.id.swQianDao)).isChecked());
	}
}
