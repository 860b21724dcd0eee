/*
 * Checks that creating MainActivity registers exactly one MessageReceiver for the push action and
 * that destroying the activity removes it. Between the two checks it sends a push carrying a
 * message and JSON extras, then idles the looper so the receiver handles it.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

	@Test
	public void mainScreenReceivesPushMessagesUntilDestroyed() {
		UpgradeTest.packageInfo().versionName = "1.1"; // no version popup for this destroyed screen
		Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "hi")
				.putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		// Only create() has run, so the receiver is already registered by onCreate.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).size());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).get(0) instanceof MainActivity.MessageReceiver);
		main.get().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		main.destroy();
		// After destroy no receiver matches the intent, so the registration does not outlive the
		// activity.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).size());
	}
}
