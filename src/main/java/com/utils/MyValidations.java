/*
 * Tests whether an entire string matches Android's email address pattern.
 */
package com.utils;

import android.util.Patterns;

public class MyValidations {

	public static boolean isEmail(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
