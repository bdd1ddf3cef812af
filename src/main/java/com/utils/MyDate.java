/*
 * Formats the current time as text in the device's default time zone, building a new
 * SimpleDateFormat on each call.
 */
package com.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyDate {

	/** "yyyy-MM-dd HH:mm:ss" */
	public String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyy-MM-dd" */
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Today at h:m, "yyyy-MM-dd HH:mm". */
	public String getDateWithDatetime(int h, int m) {
		// For example, 7 and 5 give today's date followed by 07:05.
		return getDate() + " " + format(h) + ":" + format(m);
	}

	/** Two digits, e.g. 3 gives "03". */
	public String format(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
