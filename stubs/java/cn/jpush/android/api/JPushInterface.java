// Stand-in for the JPush client: no push service here; keeps the tags and stopped state the app sets.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static volatile boolean debug, inited, stopped;
	private static volatile Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static boolean isInited() {
		return inited;
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback cb) {
		tags = Collections.unmodifiableSet(new HashSet<String>(newTags));
		if (cb != null) {
			cb.gotResult(0, null, tags);
		}
	}

	/** The tags last set, for tests. */
	public static Set<String> getTags() {
		return tags;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
