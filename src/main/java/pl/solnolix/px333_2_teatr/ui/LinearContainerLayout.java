/*
 * A LinearLayout that passes scroll on/off requests to its direct parent when that parent is a
 * ScrollLockable; with any other parent, or none, the request is dropped.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Linearny Layout, dla ktorego mozna wylaczyc przewijanie.
 * 
 */
public class LinearContainerLayout extends LinearLayout implements ScrollEnabler {

	public void setEnableScroll(boolean _enable) {
		ViewParent parent = this.getParent();

		if (parent instanceof ScrollLockable) {
			((ScrollLockable) parent).setScrollEnabled(_enable);
		}
	}

	public LinearContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
