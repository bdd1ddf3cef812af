/*
 * Tests the gesture lock flow end to end. Settings' guesture_open switch starts either the create
 * screen or the unlock screen, and draw feeds a touch path across the 3 by 3 lock view. The
 * outcome is read from the screen's message text, whether it finished, and the guesture and
 * background Setting rows. setUp clears the LOGIN preferences so each test starts logged out.
 * lockOn saves the pattern 0, 3, 6, 7 through LockPatternUtils and turns guesture on, for tests
 * that begin with the lock set.
 */
package com.solnotro.guesture.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.lidroid.xutils.DbUtils;
import com.solnotro.daily.AboutMe;
import com.solnotro.daily.R;
import com.solnotro.daily.Settings;
import com.solnotro.daily.models.Setting;
import com.utils.FromDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	private Context ctx;
	private DbUtils db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().clear().commit();
		db = FromDb.db(ctx);
	}

	private void put(String key, boolean on) throws Exception {
		// Reads the stored row for key or a fresh one, so repeated calls update one row instead of
		// adding more.
		Setting s = Setting.getSettingFromDB(db, key);
		s.setBValue(on);
		db.saveOrUpdate(s);
	}

	private void lockOn() throws Exception {
		new LockPatternUtils(ctx).savePattern(Arrays.asList(0, 3, 6, 7));
		put("guesture", true);
	}

	/**
	 * Cells are numbered 0 to 8 row by row, and cell c maps to the centre of column c % 3 and row
	 * c / 3. In a 300-pixel square view, cell 5 lands at x 250 and y 150. The first cell sends
	 * DOWN, the rest MOVE, and UP repeats the last point. Idling before ensures the view has a
	 * size, and idling after runs the screen's response.
	 */
	private static void draw(Activity a, int id, int... cells) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(id);
		assertTrue(v.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int k = 0; k < cells.length; k++) {
			x = (cells[k] % 3 + 0.5f) * v.getWidth() / 3;
			y = (cells[k] / 3 + 0.5f) * v.getHeight() / 3;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Flips the Settings switch and opens the screen it starts. */
	private static <T extends Activity> T flip(Settings s, Class<T> expected, boolean withSetting) {
		s.findViewById(R.id.guesture_open).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		// The setting extra marks a lock screen started from Settings; the screen shown on return
		// from background comes without it.
		assertEquals(withSetting, i.hasExtra("setting"));
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	@Test
	public void turningLockOnWithConfirmedPattern() throws Exception {
		ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class).setup();
		Settings s = sc.get();
		// With the lock off, the switch opens create. The first drawing asks for confirmation, and
		// a matching second one finishes and turns guesture on, after which the switch opens
		// unlock instead.
		CreateGesturePasswordActivity c = flip(s, CreateGesturePasswordActivity.class, true);
		draw(c, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		assertEquals(ctx.getString(R.string.lockpattern_pattern_entered_header), text(c, R.id.gesturepwd_create_text));
		draw(c, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		assertTrue(c.isFinishing());
		assertTrue(Setting.guestureOn(db));
		flip(s, UnlockGesturePasswordActivity.class, true);
		sc.pause().stop().destroy();
	}

	@Test
	public void lockScreenOnReturnFromBackground() throws Exception {
		// With both lock and background on, opening any screen starts the unlock screen without
		// the setting extra.
		lockOn();
		put("background", true);
		ActivityController<AboutMe> app = Robolectric.buildActivity(AboutMe.class).setup();
		Intent i = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.hasExtra("setting"));
		UnlockGesturePasswordActivity u = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, i).setup().get();
		// A wrong pattern shows the wrong-pattern message. Back then keeps the lock open and
		// starts the home screen instead, and backgroundOff still reads true.
		draw(u, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
		assertEquals(ctx.getString(R.string.lockpattern_need_to_unlock_wrong), text(u, R.id.gesturepwd_unlock_text));
		u.onBackPressed();
		assertFalse(u.isFinishing());
		assertTrue(shadowOf(u).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(Setting.backgroundOff(db));
		// The right pattern finishes the lock and turns background off, so resuming the screen no
		// longer starts the lock.
		draw(u, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
		assertTrue(u.isFinishing());
		assertFalse(Setting.backgroundOff(db));
		app.pause().resume();
		assertNull(shadowOf(app.get()).getNextStartedActivity());
	}

	@Test
	public void turningLockOffWithRightPattern() throws Exception {
		lockOn();
		Settings s = Robolectric.setupActivity(Settings.class);
		UnlockGesturePasswordActivity u = flip(s, UnlockGesturePasswordActivity.class, true);
		// The right pattern drawn from Settings turns the lock off, and the switch then offers
		// create again.
		draw(u, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
		assertTrue(u.isFinishing());
		assertFalse(Setting.guestureOn(db));
		flip(s, CreateGesturePasswordActivity.class, true);
	}

	@Test
	public void createRejectsShortPatternAndMismatchThenRetries() throws Exception {
		CreateGesturePasswordActivity c = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		int lock = R.id.gesturepwd_create_lockview, text = R.id.gesturepwd_create_text;
		// Three cells are too short. A confirmation that differs from the first drawing shows the
		// wrong message and drops the first, so the next drawing starts over as a new first
		// attempt, and only the final pattern is stored.
		draw(c, lock, 0, 1, 2);
		assertEquals(ctx.getString(R.string.lockpattern_recording_incorrect_too_short), text(c, text));
		draw(c, lock, 0, 1, 2, 5);
		draw(c, lock, 0, 1, 2, 4);
		assertEquals(ctx.getString(R.string.lockpattern_need_to_unlock_wrong), text(c, text));
		assertFalse(c.isFinishing());
		draw(c, lock, 6, 4, 2, 5, 8);
		assertEquals(ctx.getString(R.string.lockpattern_pattern_entered_header), text(c, text));
		draw(c, lock, 6, 4, 2, 5, 8);
		assertTrue(c.isFinishing());
		LockPatternUtils p = new LockPatternUtils(ctx);
		assertTrue(p.checkPattern(Arrays.asList(6, 4, 2, 5, 8)));
		assertFalse(p.checkPattern(Arrays.asList(0, 1, 2, 5)));
	}

	@Test
	public void leavingCreateUnconfirmedKeepsLockOff() throws Exception {
		ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class).setup();
		CreateGesturePasswordActivity c = flip(sc.get(), CreateGesturePasswordActivity.class, true);
		draw(c, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		// Backing out after the first drawing leaves guesture off, and the switch still opens
		// create.
		c.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Setting.guestureOn(db));
		sc.pause().resume();
		flip(sc.get(), CreateGesturePasswordActivity.class, true);
	}

	@Test
	public void leavingUnlockFromSettingsKeepsLockOn() throws Exception {
		lockOn();
		ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class).setup();
		UnlockGesturePasswordActivity u = flip(sc.get(), UnlockGesturePasswordActivity.class, true);
		// A wrong pattern keeps the screen open. Back closes it, and because it came from
		// Settings, both the lock setting and the saved pattern stay unchanged.
		draw(u, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
		assertFalse(u.isFinishing());
		u.onBackPressed();
		assertTrue(u.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Setting.guestureOn(db));
		assertTrue(new LockPatternUtils(ctx).checkPattern(Arrays.asList(0, 3, 6, 7)));
		sc.pause().resume();
		flip(sc.get(), UnlockGesturePasswordActivity.class, true);
	}
}
