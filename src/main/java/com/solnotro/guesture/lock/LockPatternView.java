/*
 * Turns touches on a 3x3 grid into an ordered list of cell indices and draws that list.
 * onTouchEvent feeds every touch point, batched history included, to hit, which appends a cell
 * once a point lands near its centre. onDraw renders the same list as lines and filled circles.
 * The pattern, the wrong and drawing flags and the last touch point are shared by both paths, and
 * the listener hears of a pattern only when the finger lifts.
 */
package com.solnotro.guesture.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern grid. Cell i (0..8) sits in row i/3, column i%3; its centre is at
 * ((i%3+0.5)*width/3, (i/3+0.5)*height/3). Lifting the finger reports the selected cells in order.
 */
public class LockPatternView extends View {
	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private List<Integer> pattern = new ArrayList<Integer>();
	private OnPatternListener listener;
	private boolean wrong, drawing;
	private float touchX, touchY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener l) {
		listener = l;
	}

	public void clearPattern() {
		pattern.clear();
		wrong = false;
		invalidate();
	}

	public void setWrong() {
		wrong = true;
		invalidate();
	}

	private float cx(int i) {
		return (i % 3 + 0.5f) * getWidth() / 3;
	}

	private float cy(int i) {
		return (i / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	private void hit(float x, float y) {
		// Truncation rounds small negatives toward zero: x = -10 in a 300 px wide view gives -0.1
		// and so column 0, which is why the x < 0 and y < 0 tests are needed to reject such
		// points.
		int col = (int) (x * 3 / getWidth()), row = (int) (y * 3 / getHeight());
		if (x < 0 || y < 0 || col > 2 || row > 2)
			return;
		int i = row * 3 + col;
		// The catch radius is 1.5 times the drawn radius, that is min(width, height)/6. In a
		// 900x900 view that is 150 px, exactly half of a 300 px cell, so in a square view the
		// catch circle reaches the cell's edges.
		float dx = x - cx(i), dy = y - cy(i), r = radius() * 1.5f;
		// A cell can enter the pattern only once; passing over it again adds nothing.
		if (dx * dx + dy * dy <= r * r && !pattern.contains(i))
			pattern.add(i);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a fresh pattern and also drops the red wrong state.
			clearPattern();
			drawing = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// One move event can carry several samples; testing each historical point keeps a
			// quick swipe from jumping over a cell between two events.
			for (int h = 0; h < e.getHistorySize(); h++)
				hit(e.getHistoricalX(h), e.getHistoricalY(h));
			break;
		// Returns before the shared tail below, so the live segment ends. The listener gets a copy
		// of the list, which later clearPattern calls cannot empty under it.
		case MotionEvent.ACTION_UP:
			hit(e.getX(), e.getY());
			drawing = false;
			invalidate();
			if (!pattern.isEmpty() && listener != null)
				listener.onPatternDetected(new ArrayList<Integer>(pattern));
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			drawing = false;
			return true;
		// Other actions, such as extra pointers, are not consumed.
		default:
			return false;
		}
		// DOWN and MOVE end here: the current point is tested too, and it is kept as the free end
		// of the line that onDraw draws from the last cell.
		hit(e.getX(), e.getY());
		touchX = e.getX();
		touchY = e.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		int on = wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		paint.setStrokeWidth(r / 4);
		paint.setColor(on);
		// Lines are drawn before the circles, so each circle is painted over the ends of its
		// lines.
		for (int k = 1; k < pattern.size(); k++)
			canvas.drawLine(cx(pattern.get(k - 1)), cy(pattern.get(k - 1)), cx(pattern.get(k)), cy(pattern.get(k)), paint);
		if (drawing && !pattern.isEmpty()) {
			int last = pattern.get(pattern.size() - 1);
			canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean sel = pattern.contains(i);
			paint.setStyle(sel ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(r / 8);
			paint.setColor(sel ? on : Color.GRAY);
			canvas.drawCircle(cx(i), cy(i), r, paint);
		}
		// Leaves the paint in stroke style for the lines at the start of the next draw.
		paint.setStyle(Paint.Style.STROKE);
	}
}
