/*
 * An ImageButton with a checked flag that, while set, adds android's state_checked to its drawable
 * state so a state-list drawable can show it checked.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckableImageButton extends ImageButton implements
Checkable {
	private boolean checked = false;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public boolean isChecked() {
		return (checked);
	}

	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for the single checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return (drawableState);
	}

	public void setChecked(boolean _checked) {
		checked = _checked;
		refreshDrawableState();
	}

	public void toggle() {
		setChecked(!checked);
	}
}
