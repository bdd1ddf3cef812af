/*
 * Calls Host.server(), launches MainActivity under Robolectric, and idles the main looper so
 * posted start-up work finishes. It then prints Paths.website, the action bar title and every
 * shown non-empty text on the first screen.
 */
package com.solnotro.daily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): the stand-in server on 127.0.0.1 and the launcher under Robolectric as
 * the host, printing what the first screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.server();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("server: " + Paths.website);
		System.out.println("title: " + main.getActionBar().getTitle());
		print(main.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Depth-first walk in child order that prints each shown TextView with non-empty text,
		// indented by two spaces.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
