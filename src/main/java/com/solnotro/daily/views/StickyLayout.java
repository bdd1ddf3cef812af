package com.solnotro.daily.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.solnotro.daily.R;

/**
 * Collapses its R.id.sticky_header child on upward drags and expands it on downward drags that
 * the listener gives up. Without that child it is a plain LinearLayout.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}

	private View mHeader;
	private int mHeaderHeight = -1;
	private float mLastY;
	private final int mTouchSlop;
	private OnGiveUpTouchEventListener mListener;

	public StickyLayout(Context context) {
		this(context, null);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = findViewById(R.id.sticky_header);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mHeader == null || mListener == null) {
			return false;
		}
		if (mHeaderHeight < 0) {
			mHeaderHeight = mHeader.getHeight();
		}
		float y = ev.getY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = y - mLastY;
			int h = headerHeight();
			if ((dy < -mTouchSlop && h > 0)
					|| (dy > mTouchSlop && h < mHeaderHeight && mListener.giveUpTouchEvent(ev))) {
				mLastY = y;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader == null || mListener == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int h = headerHeight() + (int) (ev.getY() - mLastY);
			mHeader.getLayoutParams().height = Math.max(0, Math.min(h, mHeaderHeight));
			mHeader.requestLayout();
		}
		mLastY = ev.getY();
		return true;
	}

	private int headerHeight() {
		int h = mHeader.getLayoutParams().height;
		return h < 0 ? mHeader.getHeight() : h;
	}
}
