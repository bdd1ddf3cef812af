package com.solnotro.guesture.lock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.solnotro.daily.R;
import com.utils.Paths;

import java.util.List;

/**
 * Records a new pattern (at least 4 cells) drawn twice, then answers Settings on
 * MONIT_SET_GUESTURE with ACTION_OPEN_GUESTURE.
 */
public class CreateGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {
	private LockPatternView lockView;
	private TextView text;
	private List<Integer> first;
	private boolean answered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		text = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		if (first == null) {
			if (pattern.size() < 4) {
				text.setText(R.string.lockpattern_recording_incorrect_too_short);
				lockView.setWrong();
				return;
			}
			first = pattern;
			text.setText(R.string.lockpattern_pattern_entered_header);
			lockView.clearPattern();
		} else if (first.equals(pattern)) {
			new LockPatternUtils(this).savePattern(pattern);
			Toast.makeText(this, R.string.lockpattern_pattern_confirmed_header, Toast.LENGTH_SHORT).show();
			answer(Paths.MSG_SUCCESS);
			finish();
		} else {
			first = null;
			text.setText(R.string.lockpattern_need_to_unlock_wrong);
			lockView.setWrong();
		}
	}

	private void answer(String msg) {
		if (answered)
			return;
		answered = true;
		LockPatternUtils.answer(this, Paths.ACTION_OPEN_GUESTURE, msg);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		answer(Paths.MSG_FAILED);
		super.finish();
	}
}
