package com.miratro.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.drawable.*;
import android.net.*;
import android.widget.*;
import com.jalmebex.base.*;
import com.jalmebex.custom.*;
import com.jalmebex.manager.*;
import com.miratro.app.base.*;
import com.miratro.app.entity.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

public class RequestCoreTest extends AppTest {

	static class Req extends BaseRequest {
		final String url;
		DataTabContentGv got;
		Req(String action) {
			url = API + action;
		}
		@Override
		public void onDispatchMessage(Object result) {
			got = (DataTabContentGv) result;
		}
		@Override
		public String getUrl() {
			return url;
		}
		@Override
		public Class<? extends BaseResponse> getResponseClass() {
			return DataTabContentGv.class;
		}
		Req send(IRequestAgent agent, String... kv) {
			HashMap<String, String> p = new HashMap<>();
			for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
			assertTrue(execute(p, agent));
			return this;
		}
		String first() {
			return got.data.get(0).num_iid;
		}
	}

	static Req sendAndWait(IRequestAgent agent, String action, String... kv) {
		var r = new Req(action).send(agent, kv);
		waitFor(() -> r.got != null);
		return r;
	}

	private static BaseAct agent() {
		return Robolectric.buildActivity(UniversalCustomWebViewAct.class).setup().get();
	}

	@Test
	public void postAddsAuthWhenLoggedInGetSendsQueryParams() throws Exception {
		var act = agent();
		Mydata.setUser(null);
		assertEquals("请先登录", sendAndWait(act, "favorite").got.msg);
		var user = loginNewUser();
		var in = sendAndWait(act, "favorite");
		assertEquals("success", in.got.status);
		assertEquals(user.auth, in.got.getRequestParams().get("auth"));

		var get = new Req("get_goods");
		get.setRequestType(RequestManager.REQUEST_TYPE_NETWORK_GET);
		get.send(act, "page", "2");
		waitFor(() -> get.got != null);
		assertEquals("1011", get.first());
	}

	@Test
	public void emptyBodyGivesStateMinusOneWithItsMsg() {
		var r = sendAndWait(agent(), "no_such_action");
		assertEquals(-1, r.got.getState());
		assertEquals("请求返回字符串为null", r.got.msg);
	}

	@Test
	public void replyReachesItsRequestThroughActivityOrFragmentNotAfterStop() {
		var c = Robolectric.buildActivity(UniversalCustomWebViewAct.class).setup();
		var act = c.get();
		var frag = new BaseFrag();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
		var a1 = new Req("get_goods").send(act, "page", "1");
		var a2 = new Req("get_goods").send(act, "page", "2");
		var f3 = new Req("get_goods").send(frag, "page", "3");
		waitFor(() -> a1.got != null && a2.got != null && f3.got != null);
		assertEquals("1001", a1.first());
		assertEquals("1011", a2.first());
		assertEquals("1021", f3.first());
		assertEquals(a2.hashCode(), a2.got.getRequestCode());

		var lateA = new Req("get_goods").send(act);
		var lateF = new Req("get_goods").send(frag);
		c.pause().stop();
		sendAndWait(agent(), "get_goods");
		assertNull(lateA.got);
		assertNull(lateF.got);
	}

	@Test
	public void offlineNothingIsSentAndNoProgressShows() throws Exception {
		var act = agent();
		var user = loginNewUser();
		var cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		var online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new Req("addfavorite").execute(new HashMap<>(Map.of("num_iid", "1001")), act));
		act.showMyProgress();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(cm).setActiveNetworkInfo(online);
		var favs = post("favorite", "auth", user.auth);
		assertEquals(0, favs.getJSONArray("data").length());
	}

	@Test
	public void toastProgressDialogAndServerImage() {
		var act = agent();
		MyToast.show(R.string.app_name);
		assertEquals("给力价", toastText());
		act.showMyProgress();
		var d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		act.hideMyProgress();
		assertFalse(d.isShowing());

		var iv = new ImageView(act);
		act.loadImage("http://shop-server.example/img/core.png", iv);
		waitFor(() -> shown(iv));
	}

	static boolean shown(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 160;
	}
}
