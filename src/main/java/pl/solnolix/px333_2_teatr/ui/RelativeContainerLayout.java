/*
 * A RelativeLayout that forwards scroll on/off requests to its direct parent only when that parent
 * is a ScrollLockable, and otherwise does nothing.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class RelativeContainerLayout extends RelativeLayout implements ScrollEnabler {

	public void setEnableScroll(boolean _enable) {
		ViewParent parent = this.getParent();

		if (parent instanceof ScrollLockable) {
			((ScrollLockable) parent).setScrollEnabled(_enable);
		}
	}

	public RelativeContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
