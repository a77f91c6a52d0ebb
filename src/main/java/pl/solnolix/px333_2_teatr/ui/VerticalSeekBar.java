/*
 * A SeekBar drawn and measured on its side so it runs bottom to top. Width and height are swapped
 * in onMeasure and onSizeChanged and the canvas is turned in onDraw; moves pass through a
 * GestureDetector into onScroll, and a release sets the value from the y coordinate.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar implements GestureDetector.OnGestureListener {
	Context context;
	GestureDetector dragHandler;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	};

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Turning by -90 degrees and shifting by the height brings the horizontal bar back into
		// view, with its start at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	};

	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Steps over 40 px between move events are consumed but ignored, so a jump does not move
		// the value.
		if (Math.abs(distanceX) > 40.0f || Math.abs(distanceY) > 40.0f) {
			return (true);
		}

		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			// A mostly vertical drag stops the parent from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Top is max and bottom 0: with max 255 and height 510, y 102 gives 51, so progress is
			// 204.
			int newProgress = (int) ((getMax() * e2.getY()) / getHeight());
			setProgress(getMax() - newProgress);
			// Calling onSizeChanged again with the current size has the superclass place the thumb
			// for the new progress in the swapped dimensions.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			Log.d("DEBUG", "gora/dol  distance y " + distanceY + "distancex " + distanceX);
			return (true);
		}
		Log.d("DEBUG", "lewo/prawo  distance y " + distanceY + "distancex " + distanceX);
		return (false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return (false);
		}

		if (dragHandler == null) {
			dragHandler = new GestureDetector(context, this);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				Log.d(this.getClass().getName(), "x coordinates " + event.getX() + " y coords " + event.getY());

				return (dragHandler.onTouchEvent(event));
			case MotionEvent.ACTION_UP:
				int newProgress = (int) ((getMax() * event.getY()) / getHeight());
				setProgress(getMax() - newProgress);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}

		return (true);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return (true);
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return (false);
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return (false);
	}

}
