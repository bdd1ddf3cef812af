/*
 * Checks a drawn pattern against the stored one through LockPatternUtils and acts on the result in
 * one of two modes, chosen by the setting extra. A wrong pattern only shows an error and turns the
 * grid red. A right one either clears the stored pattern and reports success, or saves background
 * as false, and then finishes. The answered flag makes the first reported result final, because
 * finish also reports failure in settings mode.
 */
package com.solnotro.guesture.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Setting;
import com.utils.FromDb;
import com.utils.Paths;

import java.util.List;

/**
 * With the "setting" extra (from Settings) the right pattern turns the lock off and answers on
 * MONIT_SET_GUESTURE with ACTION_CLOSE_GUESTURE. Without it this is the lock screen: the right
 * pattern clears the "background" setting and returns to the app.
 */
public class UnlockGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {
	private LockPatternView lockView;
	private TextView text;
	private boolean fromSettings, answered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		fromSettings = getIntent().hasExtra("setting");
		text = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		LockPatternUtils utils = new LockPatternUtils(this);
		if (!utils.checkPattern(pattern)) {
			text.setText(R.string.lockpattern_need_to_unlock_wrong);
			lockView.setWrong();
			return;
		}
		// Success is answered before finish, and the answered flag then suppresses finish's
		// failure answer.
		if (fromSettings) {
			utils.clearPattern();
			answer(Paths.MSG_SUCCESS);
		} else {
			DbUtils db = FromDb.db(this);
			Setting s = Setting.getSettingFromDB(db, "background");
			s.setBValue(false);
			try {
				db.saveOrUpdate(s);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	/**
	 * Sends at most one answer per activity instance.
	 */
	private void answer(String msg) {
		if (answered)
			return;
		answered = true;
		LockPatternUtils.answer(this, Paths.ACTION_CLOSE_GUESTURE, msg);
	}

	@Override
	public void onBackPressed() {
		if (fromSettings) {
			finish();
			return;
		}
		// On the lock screen Back goes to the home screen instead of finishing, so this activity
		// is left unfinished rather than closed.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}

	@Override
	public void finish() {
		// Any other way out of settings mode, Back included, reports failure unless an answer was
		// already sent.
		if (fromSettings)
			answer(Paths.MSG_FAILED);
		super.finish();
	}
}
