/*
 * Null-or-blank check: because of trim, a string of only spaces also counts as empty.
 */
package com.example.jpushdemo;

public class ExampleUtil {
	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
