/*
 * A time entry built from four android NumberPickers (hours 0-23, minutes 0-59, seconds 0-59,
 * tenths 0-9) inflated from time_entry_pickers. The time is one count of tenths of a second:
 * setCurrentValue splits it through the shared TimeValue into the pickers, and getCurrentValue
 * adds them back. Every picker reports to valueChangeListener, which passes the whole value and
 * viewId to the OnTimeChangedListener if one is set.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import pl.solnolix.px333_2_teatr.R;

public class PickTime extends LinearLayout {

	/**
	 * Fires for a change in any of the four pickers, and the listener gets the recomputed total,
	 * not the field that changed.
	 */
	public final NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (timeChangedListener != null) {
				long newValue = PickTime.this.getCurrentValue();
				timeChangedListener.onTimeChanged(newValue, PickTime.this.viewId);
			}

		}
	};

	private int viewId = 0;

	public PickTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and added below, so layout parameters on the XML root are not
		// applied; the pickers are looked up inside this inflated view.
		pickerView = factory.inflate(R.layout.time_entry_pickers, null);

		hourPicker = (NumberPicker) pickerView.findViewById(R.id.godinaPick);
		minutePicker = (NumberPicker) pickerView.findViewById(R.id.minutaPick);
		secondPicker = (NumberPicker) pickerView.findViewById(R.id.sekundaPick);
		tenthPicker = (NumberPicker) pickerView.findViewById(R.id.setnaPick);

		// Blocking descendant focus keeps each picker's inner text field from taking focus.
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		secondPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		tenthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);

		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);

		secondPicker.setMinValue(0);
		secondPicker.setMaxValue(59);

		tenthPicker.setMinValue(0);
		tenthPicker.setMaxValue(9);

		hourPicker.setFormatter(TWO_DIGIT_FORMATTER);
		hourPicker.setOnValueChangedListener(valueChangeListener);

		minutePicker.setFormatter(TWO_DIGIT_FORMATTER);
		minutePicker.setOnValueChangedListener(valueChangeListener);

		secondPicker.setFormatter(TWO_DIGIT_FORMATTER);
		secondPicker.setOnValueChangedListener(valueChangeListener);

		// The tenths picker has no formatter, so it shows its single digit as is.
		tenthPicker.setOnValueChangedListener(valueChangeListener);

		addView(pickerView);
	}

	private TimeValue timeValue = new TimeValue();

	/**
	 * Current value in tenths of a second.
	 */
	public long getCurrentValue() {
		// Example: 1 h 2 min 3 s 4 tenths gives 36000 + 1200 + 30 + 4 = 37234.
		long result =
			10 * 60 * minutePicker.getValue() + 10 * 60 * 60 * hourPicker.getValue() + 10 * secondPicker.getValue()
				+ tenthPicker.getValue();

		return result;
	}

	/**
	 * Returns viewId, the value kept by setId below and passed to the time listener, so one
	 * listener can tell several PickTime views apart.
	 */
	public int getId() {
		return viewId;
	}

	public void setCurrentValue(long _value) {
		timeValue.setTime(_value);

		hourPicker.setValue(timeValue.getHours());
		minutePicker.setValue(timeValue.getMinutes());
		secondPicker.setValue(timeValue.getSeconds());
		tenthPicker.setValue(timeValue.getTenths());
	}

	public void setId(int _id) {
		this.viewId = _id;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener _listener) {
		this.timeChangedListener = _listener;
	}

	public interface OnTimeChangedListener {
		public void onTimeChanged(long _newValue, int _viewId);
	}

	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		public String format(int value) {
			String result;

			if (value < 10) {
				result = "0" + value;
			}
			else {
				result = "" + value;
			}

			return (result);
		}
	};

	private View pickerView = null;
	private NumberPicker hourPicker = null, minutePicker = null, secondPicker = null, tenthPicker = null;
	private OnTimeChangedListener timeChangedListener = null;

	public static class TimeValue {
		private int hours;
		private int minutes;
		private int seconds;
		private int tenths;

		public int getTenths() {
			return tenths;
		}

		public int getHours() {
			return hours;
		}

		public int getMinutes() {
			return minutes;
		}

		public int getSeconds() {
			return seconds;
		}

		public void setTime(long _value) {
			// 37234 splits into 1 h, 62 % 60 = 2 min, 3723 % 60 = 3 s and 4 tenths; hours are not
			// wrapped at 24.
			hours = (int) (_value / 10 / 60 / 60);
			minutes = (int) ((_value / 10 / 60) % 60);
			seconds = (int) ((_value / 10) % 60);
			tenths = (int) (_value % 10);
		}

	}

}
