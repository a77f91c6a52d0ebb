/*
 * A dialog that sets the channel range of one zone's preset on the selected device. Both pickers
 * span 1 to 512 and start at the full range. Confirm stores a valid range 0-based, turns filtering
 * on and dismisses; an inverted range turns filtering off, shows an error and leaves the dialog
 * open.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.android.material.snackbar.Snackbar;

import app.device.DeviceRegistry;
import app.device.Preset;
import pl.solnolix.px333_2_teatr.R;

public class ZoneRangeFragment extends androidx.fragment.app.DialogFragment
{
	private Button confirmButton;
	private NumberPicker startPicker;
	private NumberPicker endPicker;
	private int zoneIndex;
	
	public static ZoneRangeFragment newInstance(int zone)
	{
		Bundle args = new Bundle();
		args.putInt("zone_index", zone);
		ZoneRangeFragment fragment = new ZoneRangeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Pickers show channels 1-based; confirm converts them to the 0-based values stored in the
	 * preset.
	 */
	private void setPickerRange(NumberPicker picker)
	{
		picker.setMinValue(1);
        picker.setMaxValue(512);
	}
	
	private OnRangeSetListener listener;
	
	interface OnRangeSetListener
	{
		void onRangeSet(boolean isRanged);
	}
	
	public void setListener(OnRangeSetListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		// Arguments come from newInstance; creating the fragment any other way leaves getArguments
		// null.
		zoneIndex = arguments.getInt("zone_index");
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().setTitle(R.string.remote_channels);

		View view = inflater.inflate(R.layout.fragment_zone_range, container, false);

		startPicker = (NumberPicker) view.findViewById(R.id.startPicker);
		endPicker = (NumberPicker) view.findViewById(R.id.endPicker);

		setPickerRange(startPicker);
		setPickerRange(endPicker);

		startPicker.setValue(1);
		endPicker.setValue(512);

		confirmButton = (Button) view.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Clearing focus commits a number typed into a picker's text field, so getValue
				// reads it and not the previous value.
				startPicker.clearFocus();
				endPicker.clearFocus();

				int startVal = startPicker.getValue();
				int endVal = endPicker.getValue();
				int diff = endVal - startVal;
				Preset preset = DeviceRegistry.getSelectedDevice().getConfig().getChannel(zoneIndex);

				// A difference of 0 is accepted as a single channel: start 10 and end 10 store 9
				// to 9.
				if (diff >= 0) {
					preset.setRangeFiltered(true);
					// Picker values 1 to 512 become stored channels 0 to 511.
					preset.setStartChannel(startVal - 1);
					preset.setEndChannel(endVal - 1);

					// Listener
					if (listener != null) listener.onRangeSet(true);

					dismiss();
				} else {
					Preset chanel = DeviceRegistry.getSelectedDevice().getConfig().getChannel(zoneIndex);
					// For start 20 and end 5 the difference is -15: filtering is turned off but
					// the stored start and end keep their old values.
					chanel.setRangeFiltered(false);
					Snackbar.make(view, R.string.err_invalid_range, Snackbar.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}
}
