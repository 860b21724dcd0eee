/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.miratro.app;

public final class Manifest {
	
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.miratro.app.permission.JPUSH_MESSAGE";
	}
	
	public Manifest() {
	}
}
