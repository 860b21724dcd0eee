/*
 * Exercises BaseRequest through a minimal subclass, Req, that posts to API plus an action, parses
 * replies as DataTabContentGv and keeps the delivered object in got. send builds the params map
 * from key/value varargs and asserts that execute accepted the request. sendAndWait then waits
 * until a reply has been dispatched. The tests cover auth being added, GET query params, failures
 * reported as state -1, delivery through an activity or a fragment agent, replies dropped after
 * stop, refusal when offline, and BaseAct's toast, progress dialog and image loading.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.custom.MyToast;
import com.jalmebex.manager.RequestManager;
import com.miratro.app.base.BaseAct;
import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataTabContentGv;
import com.miratro.app.entity.DataUserInfor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RequestCoreTest extends AppTest {

	static class Req extends BaseRequest {
		final String url;
		DataTabContentGv got;
		Req(String action) {
			url = API + action;
		}
		@Override
		public void onDispatchMessage(Object result) {
			// Receives the parsed reply; the cast matches getResponseClass.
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
			// Keys and values alternate, so ("page", "2") gives {page=2}. An odd count throws on
			// the last key.
			for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
			// execute returns false when nothing is sent (see the offline test), so a refused send
			// fails here.
			assertTrue(execute(p, agent));
			return this;
		}
		String first() {
			// Id of the first item in the reply; page 1 gives "1001", page 2 "1011" and page 3
			// "1021".
			return got.data.get(0).num_iid;
		}
	}

	static Req sendAndWait(IRequestAgent agent, String action, String... kv) {
		Req r = new Req(action).send(agent, kv);
		waitFor(() -> r.got != null);
		return r;
	}

	/**
	 * Any launched BaseAct can act as the IRequestAgent that receives replies.
	 */
	private static BaseAct agent() {
		return Robolectric.buildActivity(UniversalCustomWebViewAct.class).setup().get();
	}

	@Test
	public void postAddsAuthWhenLoggedInGetSendsQueryParams() throws Exception {
		BaseAct act = agent();
		Mydata.setUser(null);
		// Without a user the favorite action answers with the login-required message.
		assertEquals("请先登录", sendAndWait(act, "favorite").got.msg);
		DataUserInfor user = loginNewUser();
		Req in = sendAndWait(act, "favorite");
		assertEquals("success", in.got.status);
		// send passed no params, yet the reply's params contain the user's auth, so the logged-in
		// auth was added to the request.
		assertEquals(user.auth, in.got.getRequestParams().get("auth"));

		Req get = new Req("get_goods");
		// As a GET, page=2 travels in the query string and still selects page 2.
		get.setRequestType(RequestManager.REQUEST_TYPE_NETWORK_GET);
		get.send(act, "page", "2");
		waitFor(() -> get.got != null);
		assertEquals("1011", get.first());
	}

	@Test
	public void emptyBodyOrFailedRequestGivesStateMinusOneWithAMsg() {
		BaseAct act = agent();
		// An unknown action returns an empty body, which is turned into state -1 with a fixed msg.
		Req r = sendAndWait(act, "no_such_action");
		assertEquals(-1, r.got.getState());
		assertEquals("请求返回字符串为null", r.got.msg);
		// a host that stubs/hosts doesn't name can't be reached, by post or by get
		for (int type : new int[] { RequestManager.REQUEST_TYPE_NETWORK_POST, RequestManager.REQUEST_TYPE_NETWORK_GET }) {
			// Overriding getUrl points the same request at a host that cannot be resolved, for
			// both POST and GET.
			Req failed = new Req("get_goods") {
				@Override
				public String getUrl() {
					return "http://unnamed-host.example/fetch/app2.php?a=get_goods";
				}
			};
			failed.setRequestType(type);
			failed.send(act);
			waitFor(() -> failed.got != null);
			assertEquals(-1, failed.got.getState());
			assertEquals("IOException", failed.got.msg);
		}
	}

	@Test
	public void replyReachesItsRequestThroughActivityOrFragmentNotAfterStop() {
		ActivityController<UniversalCustomWebViewAct> c = Robolectric.buildActivity(UniversalCustomWebViewAct.class).setup();
		UniversalCustomWebViewAct act = c.get();
		BaseFrag frag = new BaseFrag();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
		Req a1 = new Req("get_goods").send(act, "page", "1");
		Req a2 = new Req("get_goods").send(act, "page", "2");
		Req f3 = new Req("get_goods").send(frag, "page", "3");
		waitFor(() -> a1.got != null && a2.got != null && f3.got != null);
		assertEquals("1001", a1.first());
		assertEquals("1011", a2.first());
		assertEquals("1021", f3.first());
		// The reply's request code equals the request's hashCode, which ties each reply to the
		// request that sent it.
		assertEquals(a2.hashCode(), a2.got.getRequestCode());

		Req lateA = new Req("get_goods").send(act);
		Req lateF = new Req("get_goods").send(frag);
		// Stopping the activity also stops the fragment added to it, before either late reply can
		// be delivered.
		c.pause().stop();
		// Waiting for a request on a second, running activity gives the late replies time to
		// return; they still must not reach got.
		sendAndWait(agent(), "get_goods");
		assertNull(lateA.got);
		assertNull(lateF.got);
	}

	@Test
	public void offlineNothingIsSentAndNoProgressShows() throws Exception {
		BaseAct act = agent();
		DataUserInfor user = loginNewUser();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline: execute returns false and showMyProgress shows
		// no dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new Req("addfavorite").execute(new HashMap<>(Map.of("num_iid", "1001")), act));
		act.showMyProgress();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(cm).setActiveNetworkInfo(online);
		JSONObject favs = post("favorite", "auth", user.auth);
		// The favorites list is still empty, so the offline addfavorite never reached the server.
		assertEquals(0, favs.getJSONArray("data").length());
	}

	@Test
	public void toastProgressDialogAndServerImage() {
		BaseAct act = agent();
		MyToast.show(R.string.app_name);
		assertEquals("给力价", toastText());
		act.showMyProgress();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		act.hideMyProgress();
		assertFalse(d.isShowing());

		ImageView iv = new ImageView(act);
		act.loadImage("https://shop-server.example/img/core.png", iv);
		// Waits until the image view holds a decoded bitmap of the expected width.
		waitFor(() -> shown(iv));
	}

	static boolean shown(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 160;
	}
}
