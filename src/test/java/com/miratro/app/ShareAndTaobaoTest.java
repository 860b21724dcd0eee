/*
 * Checks the share text from two entry points, the goods detail title-bar button and
 * ShareUtil.showShare, together with the toasts of their callbacks. It also checks that
 * BaiChuanUtil and HomeOtherGoodListFrag hand the item id, title or page URL to TaeSDK and then
 * end with a cancelled or failed-trade toast.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.home.HomeOtherGoodListFrag;
import com.miratro.app.util.ShareUtil;
import com.taobao.tae.sdk.TaeSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareAndTaobaoTest extends AppTest {

	static String shared(Activity act, String extra) {
		// The started activity is a chooser, so the real share intent is read from its
		// EXTRA_INTENT.
		return ((Intent) shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(extra);
	}

	@Test
	public void sharePanels() {
		UniversalGoodDetailWebViewAct act = Robolectric.buildActivity(UniversalGoodDetailWebViewAct.class,
				new Intent().putExtra("data", new DataUniversalGood())).setup().get();
		act.findViewById(R.id.ibTitleBarRight).performClick();
		assertEquals("我在用给力价，每天都有超值好货，快来一起抢！【给力价】", shared(act, Intent.EXTRA_TEXT));
		// OneKeyShareCallback is an inner class, so it is created on the activity; its onError
		// shows the failure toast.
		act.new OneKeyShareCallback().onError(null, 0, new Exception());
		assertEquals("分享失败", toastText());

		ShareUtil.showShare(act);
		// ShareUtil's text differs from the detail page's, and a success toast follows at once.
		assertEquals("强烈推荐! @示例官方 下载客户端 http://download.example/?m=apps", shared(act, Intent.EXTRA_TEXT));
		assertEquals("分享成功", toastText());
		new ShareUtil.OneKeyShareCallback().onCancel(null, 0);
		assertEquals("取消分享", toastText());
	}

	@Test
	public void taobaoPagesEndUnpaid() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BaiChuanUtil.showItemDetail(act);
		// TaeSDK keeps the arguments of its last call in static fields, which the test reads back.
		assertEquals("AAHd5d-HAAeGwJedwSnHktBI", TaeSDK.lastItemId);
		assertEquals("这是一个商品", TaeSDK.lastUiSettings.title);
		waitFor(() -> "交易取消".equals(toastText()));

		BaiChuanUtil.showPage(act, "http://shop.example/index.php?m=apps&a=cart");
		assertEquals("http://shop.example/index.php?m=apps&a=cart", TaeSDK.lastUrl);
		waitFor(() -> "交易异常".equals(toastText()));

		new HomeOtherGoodListFrag().showItemDetail(act);
		assertEquals("AAHd5d-HAAeGwJedwSnHktBI", TaeSDK.lastItemId);
		assertEquals("这是一个商品", TaeSDK.lastUiSettings.title);
		waitFor(() -> "交易取消".equals(toastText()));
	}
}
