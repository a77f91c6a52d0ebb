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
		// On ACTION_DOWN, scrolling of the container above is turned off. It comes back only when
		// ACTION_UP passes here. The parent is expected to be a ScrollEnabler, which forwards to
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

	public WidgetWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeedsScroll(boolean _needsScroll) {
		needsScroll = _needsScroll;
	}
}
