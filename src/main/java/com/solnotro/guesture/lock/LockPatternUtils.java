package com.solnotro.guesture.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.utils.Paths;

import java.security.MessageDigest;
import java.util.List;

/**
 * Keeps the SHA-1 of the pattern (cell indices 0..8 joined as a string) in SharedPreferences.
 */
public class LockPatternUtils {
	private static final String KEY = "pattern";
	private SharedPreferences sp;

	public LockPatternUtils(Context ctx) {
		sp = ctx.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
	}

	/** Tells Settings how a turn on or off ended, on MONIT_SET_GUESTURE. */
	static void answer(Context ctx, String action, String msg) {
		Intent i = new Intent(Paths.MONIT_SET_GUESTURE);
		i.putExtra("action", action);
		i.putExtra("msg", msg);
		ctx.sendBroadcast(i);
	}

	private static String hash(List<Integer> pattern) {
		StringBuilder s = new StringBuilder();
		for (int i : pattern)
			s.append(i);
		try {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.toString().getBytes("UTF-8")))
				h.append(String.format("%02x", b));
			return h.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void savePattern(List<Integer> pattern) {
		sp.edit().putString(KEY, hash(pattern)).commit();
	}

	public boolean checkPattern(List<Integer> pattern) {
		return hash(pattern).equals(sp.getString(KEY, null));
	}

	public void clearPattern() {
		sp.edit().remove(KEY).commit();
	}
}
