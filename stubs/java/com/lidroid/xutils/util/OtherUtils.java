// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Build;

public class OtherUtils {
	/** The platform user agent; context is not used. */
	public static String getUserAgent(Context context) {
		String ua = System.getProperty("http.agent");
		return ua != null && ua.length() > 0 ? ua : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + ")";
	}
}
