package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class WidgetWrapperLayout extends RelativeLayout {
	private boolean needsScroll = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent _event) {
		// On ACTION_DOWN, scrolling of the container above is turned off. It comes back when
		// ACTION_UP or ACTION_CANCEL passes here, or in onTouchEvent when no child takes the
		// touch. The parent is expected to be a ScrollEnabler, which forwards to
		// its own ScrollLockable parent.
		if (needsScroll) {
			ViewParent parent = this.getParent();

			switch (_event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (parent instanceof ScrollEnabler) {
						((ScrollEnabler) parent).setEnableScroll(false);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (parent instanceof ScrollEnabler) {
						((ScrollEnabler) parent).setEnableScroll(true);
					}
					break;
			}

			// Never intercepts, so children still get every event.
			return (false);
		}

		return (super.onInterceptTouchEvent(_event));
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		// Reached when no child takes the touch, whose later events then bypass the intercept
		// above, so scrolling comes back at once.
		if (needsScroll && this.getParent() instanceof ScrollEnabler) {
			((ScrollEnabler) this.getParent()).setEnableScroll(true);
		}

		return (super.onTouchEvent(_event));
	}

	public WidgetWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeedsScroll(boolean _needsScroll) {
		needsScroll = _needsScroll;
	}
}
