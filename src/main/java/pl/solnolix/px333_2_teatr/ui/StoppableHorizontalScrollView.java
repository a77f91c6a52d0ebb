/*
 * A HorizontalScrollView whose scrolling a child can lock through ScrollLockable.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Scroller, ktory mozna "zatrzymac".
 * 
 */
public class StoppableHorizontalScrollView extends HorizontalScrollView implements ScrollLockable {
	private boolean scrollLocked = false;

	public void setScrollEnabled(boolean _isEnabled) {
		this.scrollLocked = !_isEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While locked, touches are never taken away from the children, so a drag stays with the
		// child widget instead of scrolling.
		if (scrollLocked) {
			return (false);
		}

		return (super.onInterceptTouchEvent(event));
	}

	public StoppableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String logTag = "StoppableScrollView";
}
