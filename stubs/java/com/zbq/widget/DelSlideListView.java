// A small replacement for the outside com.zbq.widget set, written for this project.
package com.zbq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView where a sideways swipe on a row asks isCandelete(position) and then calls
 * onDelete(position), and a tap calls onSingleTapUp(). Other touches reach the list as usual.
 */
public class DelSlideListView extends ListView {
	private OnDeleteListioner mDeleteListener;
	private ListViewonSingleTapUpListenner mTapListener;
	private final GestureDetector mDetector;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiped, mScrolled;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onSingleTapUp();
				}
				return false;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mDeleteListener = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		mTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = mScrolled = false;
		} else if (!mSwiped && !mScrolled
				&& (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
			// A vertical move past the slop makes this gesture a scroll, not a swipe.
			mScrolled = dy > mTouchSlop && dy * 2 >= dx;
			if (dx > 3 * mTouchSlop && dx > 2 * dy) {
				mSwiped = true;
				// The list sees the gesture as cancelled, so no item click or scroll follows.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				int pos = pointToPosition((int) mDownX, (int) mDownY);
				if (pos != INVALID_POSITION && mDeleteListener != null && mDeleteListener.isCandelete(pos)) {
					mDeleteListener.onDelete(pos);
				}
			}
		}
		return mSwiped || super.onTouchEvent(ev);
	}
}
