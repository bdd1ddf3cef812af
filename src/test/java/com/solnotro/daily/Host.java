/*
 * Helpers shared by the tests: one starts a local HTTP server process, and the other waits for
 * answers posted to the main looper.
 */
package com.solnotro.daily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/** Test host helpers: the stand-in server (stubs/server) and waiting for main-thread answers. */
public final class Host {
	/** Starts the server once per JVM on the port that Paths.website (daily.website) names. */
	public static synchronized void server() throws Exception {
		// The property doubles as a started flag, and synchronized keeps concurrent callers from
		// starting two servers.
		if (System.getProperty("daily.server") != null)
			return;
		String url = System.getProperty("daily.website");
		// The port is the text after the last colon of the URL, so a value ending in :8080 passes
		// 8080.
		final Process p = new ProcessBuilder("python3", "stubs/server/server.py", "--port",
				url.substring(url.lastIndexOf(':') + 1)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The server prints one line once it listens.
		new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		// The hook stops the server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				p.destroy();
			}
		});
		System.setProperty("daily.server", url);
	}

	/** Runs the main looper until cond holds; HTTP answers arrive there from other threads. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			// The condition gets one more check after the deadline before the timeout error is
			// thrown.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
