/*
 * A RelativeLayout that stores nothing passed to setDragController or setOverlay, so
 * getOverlayLayout returns null whatever was set before.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drag handling is not implemented; the event methods always throw.
 */
public class DragLayer extends RelativeLayout {
	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLinearLayout getOverlayLayout() {
		return (null);
	}

	public void setDragController(DragController _dragger) {
	}

	public void setOverlay(BaseLinearLayout _overlay) {

	}

	/**
	 * Key events reach this override instead of RelativeLayout's dispatch, so a key press routed
	 * to this layer ends in the exception and never reaches the children.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		throw new NullPointerException();
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		throw new NullPointerException();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		event.getAction();

		throw new NullPointerException();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		throw new NullPointerException();
	}

	private final int dragThreshold = 25;
}
