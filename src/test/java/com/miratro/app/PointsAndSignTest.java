/*
 * Drives the points screen (JiFenAct) and the sign-in screen (SignAct) and reads their totals,
 * type buttons and record rows through small static helpers. start builds an activity and runs
 * some main-looper time. rows unwraps the pull-to-refresh list's adapter so positions index
 * records, not header rows. row and totals join several TextView texts with spaces so one
 * assertEquals checks them all. Each test sets up the logged-in user before it builds a screen.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.activity.adapter.MyPullToRefreshAdapter;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;

import java.time.Duration;
import java.util.ArrayDeque;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PointsAndSignTest extends AppTest {

	/**
	 * setup() runs the whole launch sequence; the 200 ms of looper time then runs work posted with
	 * short delays, so callers can read the views at once.
	 */
	static <T extends Activity> T start(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListAdapter rows(Activity a) {
		// The refreshable ListView wraps the app's adapter in a HeaderViewListAdapter because it
		// has header or footer views; unwrapping it makes getCount and position 0 refer to records
		// only.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static String row(Activity a, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the texts reflect its
		// current data and not a recycled view.
		View v = rows(a).getView(position, null, null);
		return ((TextView) v.findViewById(R.id.textView1)).getText() + " " + ((TextView) v.findViewById(R.id.textView2)).getText();
	}

	static String totals(Activity a) {
		return text(a, R.id.tvCount) + " " + text(a, R.id.tvMonthIn) + " " + text(a, R.id.tvMonthOut);
	}

	@Test
	public void pointsShowTotalsAndTypeButtonsFilterTheList() throws Exception {
		// A brand-new user signs once, so the screen starts with exactly one record worth 5.
		post("sign", "auth", loginNewUser().auth);
		JiFenAct signed = Robolectric.buildActivity(JiFenAct.class).setup().get();
		// Totals are filled in when the reply arrives, so wait for tvCount to get text before
		// comparing.
		waitFor(() -> text(signed, R.id.tvCount).length() > 0);
		// The order is count, month in, month out: 5 points in total, 5 earned this month, none
		// spent.
		assertEquals("5 5 0", totals(signed));
		assertEquals("签到 +5", row(signed, 0));

		// Switches to the fixed account 13800000000, which has three records and three type
		// buttons.
		JSONObject data = post("login", "username", "13800000000", "password", "123456").getJSONObject("data");
		Mydata.setUser(new DataUserInfor(data.getString("auth"), data.optString("picurl"), "13800000000"));
		JiFenAct act = Robolectric.buildActivity(JiFenAct.class).setup().get();
		LinearLayout types = act.findViewById(R.id.layCenter);
		// Type buttons are added from the reply, so their appearance shows the data has loaded.
		waitFor(() -> types.getChildCount() > 0);
		assertEquals("6 0 0", totals(act));
		assertEquals(3, types.getChildCount());
		assertEquals("兑换", ((TextView) types.getChildAt(2)).getText().toString());
		assertEquals(3, rows(act).getCount());
		assertEquals("兑换优惠券 -5", row(act, 0));

		// Button 1 filters to sign-ins (2 rows, newest +6) and button 2 filters to exchanges (1
		// row); each click reloads the list, hence the waits.
		types.getChildAt(1).performClick();
		waitFor(() -> rows(act).getCount() == 2);
		assertEquals("签到 +6", row(act, 0));
		types.getChildAt(2).performClick();
		waitFor(() -> rows(act).getCount() == 1);
		assertEquals("兑换优惠券 -5", row(act, 0));
	}

	@Test
	public void signOncePerDayWithHeaderAndRecords() throws Exception {
		// From here AsyncTask work runs inline on the calling thread, so one idle() after a click
		// delivers that click's reply.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loginNewUser();
		SignAct act = start(SignAct.class);
		LinearLayout days = act.findViewById(R.id.layBottom);
		// A new user starts at 0 points with one list row and seven day views in layBottom.
		assertEquals("总积分:0", text(act, R.id.tvCount));
		assertEquals(7, days.getChildCount());
		assertEquals("签到", text(act, R.id.btnSign));
		assertEquals(1, rows(act).getCount());

		act.findViewById(R.id.btnSign).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("签到成功", toastText());
		// After a successful sign the button text changes and turns grey (0xff999999). A second
		// click on the same day only shows a toast.
		assertEquals("明天签到", text(act, R.id.btnSign));
		assertEquals(0xff999999, ((TextView) act.findViewById(R.id.btnSign)).getCurrentTextColor());
		act.findViewById(R.id.btnSign).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今天已经签到", toastText());

		((PullToRefreshListView) act.findViewById(R.id.pullToRefreshListView1)).setRefreshing();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("签到 +5", row(act, 0));
		assertEquals(1, rows(act).getCount());
		assertEquals("总积分:5", text(act, R.id.tvCount));
		assertEquals(7, days.getChildCount());

		// A fresh SignAct instance shows the signed state on launch, so that state comes from
		// loading, not from the earlier instance.
		SignAct again = start(SignAct.class);
		assertEquals("明天签到", text(again, R.id.btnSign));
		// Tapping the total opens the points screen.
		again.findViewById(R.id.tvCount).performClick();
		assertEquals(JiFenAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshAnsweredWhileALoadMoreIsOutReplacesTheRecords() throws Exception {
		// The user signs before the screen opens, so the first load shows one record.
		post("sign", "auth", loginNewUser().auth);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SignAct act = start(SignAct.class);
		assertEquals("签到 +5", row(act, 0));
		ArrayDeque<Runnable> tasks = new ArrayDeque<>();
		// AsyncTasks are now collected in the deque instead of run, so the refresh and the
		// load-more are both outstanding at the same time.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		((PullToRefreshListView) act.findViewById(R.id.pullToRefreshListView1)).setRefreshing();
		((MyPullToRefreshAdapter) rows(act)).onLastItemVisible();
		// One task for the refresh and one for the load-more.
		assertEquals(2, tasks.size());
		// ArrayDeque iterates in insertion order, so the refresh reply is produced first and the
		// load-more second; idle() then delivers both.
		tasks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// One row, not two, shows that the refresh reply replaced the records instead of being
		// appended to by the load-more.
		assertEquals(1, rows(act).getCount());
		assertEquals("签到 +5", row(act, 0));
	}
}
