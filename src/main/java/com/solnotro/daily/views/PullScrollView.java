package com.solnotro.daily.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pulling down at the top stretches the header. Releasing after a pull of more than
 * TURN_DISTANCE pixels calls onTurn().
 */
public class PullScrollView extends ScrollView {
	private static final int TURN_DISTANCE = 100;

	public interface OnTurnListener {
		void onTurn();
	}

	private View mHeader;
	private OnTurnListener mOnTurnListener;
	private int mHeaderParamsHeight, mHeaderHeight, mPulled;
	private float mStartY;

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeader(View header) {
		mHeader = header;
		mHeaderParamsHeight = header.getLayoutParams().height;
	}

	public void setOnTurnListener(OnTurnListener listener) {
		mOnTurnListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeader != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() > 0) {
					mStartY = ev.getY();
				} else {
					stretch(Math.max(0, (int) (ev.getY() - mStartY) / 2));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean turn = mPulled > TURN_DISTANCE;
				stretch(0);
				if (turn && mOnTurnListener != null) {
					mOnTurnListener.onTurn();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void stretch(int pulled) {
		if (pulled == mPulled) {
			return;
		}
		if (mPulled == 0) {
			mHeaderHeight = mHeader.getHeight();
		}
		mPulled = pulled;
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = pulled > 0 ? mHeaderHeight + pulled : mHeaderParamsHeight;
		mHeader.setLayoutParams(lp);
	}
}
