/*
 * Matches the whole string against the platform email pattern; str must not be null.
 */
package com.meltaro.app.utils;

import android.util.Patterns;

public class StringCheckUtils {

	public static boolean isEmail(String str) {
		return Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}
}
