package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The platform number picker with a range, labelled values, a value formatter and a change
 * listener that reports this picker. increment() and decrement() step by one and notify like a
 * user's step does.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface ValueFormatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldValue, int newValue);
    }

    private OnValueChangeListener changeListener;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max) {
        setLabeledRange(min, max, null);
    }

    /**
     * labels, when given, must hold max - min + 1 entries: labels[0] is shown for min.
     */
    public void setLabeledRange(int min, int max, String[] labels) {
        // The old labels go first, so a range of another size is never checked against them.
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(max);
        setDisplayedValues(labels);
    }

    public int getCurrent() {
        return getValue();
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public void setFormatter(final ValueFormatter formatter) {
        // The platform's field keeps only the digits of a text while no labels are set (its
        // InputTextFilter): without the filter it shows the formatted text whole.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) ((EditText) getChildAt(i)).setFilters(new InputFilter[0]);
        }
        setFormatter(formatter == null ? null : new Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }

    public void setOnChangeListener(OnValueChangeListener listener) {
        changeListener = listener;
        setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                changeListener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void increment() {
        step(1);
    }

    public void decrement() {
        step(-1);
    }

    private void step(int by) {
        int old = getValue();
        // setValue wraps or clamps at the ends, as the wheel does; it does not notify.
        setValue(old + by);
        if (changeListener != null && getValue() != old) {
            changeListener.onValueChange(this, old, getValue());
        }
    }
}
