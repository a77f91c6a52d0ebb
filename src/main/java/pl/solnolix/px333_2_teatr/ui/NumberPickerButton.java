/*
 * A Button that steps a linked NumberPicker once per release: a touch or trackball ACTION_UP or
 * ACTION_CANCEL, or the release of an Enter or D-pad centre key, calls stepPicker, which picks the
 * direction from the button's own view id.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import pl.solnolix.px333_2_teatr.R;

public class NumberPickerButton extends Button {
	public NumberPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private NumberPicker picker;

	public void setNumberPicker(NumberPicker _picker) {
		this.picker = _picker;
	}

	/**
	 * Only the godzina_up and godzina_down ids step the picker, and other ids do nothing;
	 * setNumberPicker must be called first, since picker is used without a null check.
	 */
	private void stepPicker() {
		if (R.id.godzina_up == NumberPickerButton.this.getId()) {
			picker.increment();
		}
		else if (R.id.godzina_down == NumberPickerButton.this.getId()) {
			picker.decrement();
		}

	}

	private void onTouchRelease(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			stepPicker();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			stepPicker();
		}
		return (super.onKeyUp(keyCode, event));
	}

	public boolean onTouchEvent(MotionEvent event) {
		onTouchRelease(event);
		return (super.onTouchEvent(event));
	}

	public boolean onTrackballEvent(MotionEvent event) {
		onTouchRelease(event);
		return (super.onTrackballEvent(event));
	}

}
