/*
 * Edits the timing of the current Track with three sliders bound to channels 0, 1 and 2 of one
 * ColorValueBinder, long-press number-picker dialogs, a loop checkbox with a repeat-count field
 * and, for preset indexes above 15, a duration picker. onCreate must run first: it takes the
 * track, seeds defaults for a new program and turns stored values into 0–255 channel values, and
 * onCreateView then builds views against that binder. onColorChanged, called by the pickers, the
 * reset button and view creation, refreshes labels and, when editing on a connected device, sends
 * live commands. saveProgram converts channel values back, stores the track in the selected
 * device's config and may send it.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.device.DeviceRegistry;
import app.device.Track;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.ui.ColorValueBinder;
import pl.solnolix.px333_2_teatr.ui.GradientSlider;
import pl.solnolix.px333_2_teatr.ui.IntRangeFilter;
import pl.solnolix.px333_2_teatr.ui.NumberPicker;
import pl.solnolix.px333_2_teatr.ui.PickTime;
import pl.solnolix.px333_2_teatr.ui.ProgramDialogFragment;
import pl.solnolix.px333_2_teatr.ui.SelectableColorView;

public class ProgramEditFragment extends Fragment implements SelectableColorView.ColorListener {
    /**
     * False for a new program; read from the "program.is_edit" argument in onCreate. It gates live
     * device commands, the bind_zones menu item, the new-program defaults and the screen swap
     * after saving.
     */
    private boolean editMode = false;
    /**
     * -1 means no zone was passed; saveProgram writes the preset index only when the
     * "program.zone.index" argument supplied another value.
     */
    private int zoneIndex = -1;
    /**
     * Taken from Track.getCurrent2() in onCreate; its rate, number, duration, preset index and
     * label drive the form.
     */
    private Track programSettings;
    /**
     * Sliders for channels 0, 1 and 2; null before onCreateView and again after onDestroyView.
     */
    private SelectableColorView rSeekbar = null;
    private SelectableColorView uSeekbar = null;
    private SelectableColorView xSeekbar = null;
    /**
     * Holds three channels, each on a 0–255 scale: channel 0 is 255 minus the delay, and channels
     * 1 and 2 are fade-in and fade-out scaled up from percent. Sliders, pickers and saveProgram
     * all read and write through it.
     */
    private ColorValueBinder colorBinder = null;
    private EditText durationField = null;
    private TextView rTv = null;
    private TextView uTv = null;
    private TextView xTv = null;
    private TextView timeTv = null;
    private int channelBrightness = 0;
    private int channelTime = 0;
    /**
     * Starts as the stored delay in onCreate; onColorChanged then replaces it with the channel 0
     * value, which is 255 minus the delay, and saveProgram subtracts it from 255 again. Example:
     * delay 100 gives channel 155, which saves back as 100.
     */
    private short channelLevel = -1;
    /**
     * Picker dialogs, opened by long-pressing the value labels.
     */
    private Dialog rDialog = null;
    private Dialog uDialog = null;
    private Dialog xDialog = null;
    private TextView oneTv = null;
    private TextView twoTv = null;
    private TextView threeTv = null;
    private TextView fourTv = null;
    private NumberPicker rPicker;
    private NumberPicker uPicker;
    private NumberPicker xPicker;
    private CheckBox checkbox = null;
    EditText programNameField = null;
    /**
     * Milliseconds; the time picker sets it to its value times 100 and writes it into the track's
     * duration on dismiss.
     */
    long programExecTime = 1000L;
    private String minutes;
    private String seconds;
    private String percentUnit;

    /**
     * Channel 0 rounded but left on the 0–255 scale, unlike getCurrentU and getCurrentX, which
     * return percent.
     */
    private int getCurrentR() {
        return Math.round(colorBinder.getValue(0));
    }

    /**
     * Shows a 0–255 value as a whole percent: 128 gives 128 / 255 * 100 = 50.2, rounded to 50.
     */
    private String formatValue(int number) {
        return Math.round((number / 255f) * 100) + percentUnit;
    }

    // Formats the inverted value as a speed factor, e.g. "2.0x".
    private String rFormatted(int number) {
        // Both branches work out 100 / r; the r < 1 case returns a fixed "100x" so r = 0 never
        // divides. Traces: 205 gives r 50 and "2.0x", 155 gives r 100 and "1.0x", 0 gives r 255
        // and "0.4x". The %.1f format follows the default locale, so the decimal mark can be a
        // comma.
        double r = number;
        r = 255 - r;
        if (r <= 100) {
            if (r < 1) {
                return "100x";
            }
            double result = 100.0 / r;
            return String.format("%.1f", result) + "x";
        } else {
            return String.format("%.1f", 1.0 / (r / 100.0)) + "x";
        }
    }

    /**
     * Same conversion as formatValue, used for the channel 1 label.
     */
    private String uFormatted(int number) {
        return Math.round((number / 255f) * 100) + percentUnit;
    }

    private String timeFormatted(long time) {
        // Splits milliseconds into hours, minutes and seconds, with hours wrapping at 24 so whole
        // days are dropped. Example: 3,725,000 ms is 3725 s, giving 5 s, then 62 min which leaves
        // 2 min, then 1 h. The result ends with a space.
        time = time / 1000;
        int secs = (int) time % 60;
        time = time / 60;
        int mins = (int) (time % 60);
        time = time / 60;
        int hours = (int) (time % 24);
        StringBuilder builder = new StringBuilder();
        builder.append(hours).append(getString(R.string.units_hours));
        builder.append(" ").append(mins).append(getString(R.string.units_minutes));
        builder.append(" ").append(secs).append(getString(R.string.units_seconds)).append(" ");
        return builder.toString();
    }

    /**
     * Channel 1 as a whole percent 0–100; for example 102 gives round(40.0) = 40.
     */
    private int getCurrentU() {
        return Math.round((colorBinder.getValue(1) / 255f) * 100);
    }

    /**
     * Copies the form into the current track, then persists it. It returns early without a store
     * write if the repeat field is empty while looping is off, or if no device is selected; the
     * setters above the rate check have already run by then, so an aborted save still leaves them
     * on the track object.
     */
    public void saveProgram() {
        // channelLevel holds the channel 0 value, so 255 minus it restores the delay.
        Track.getCurrent2().setDelay((short) (255 - channelLevel));
        // Fade-in and fade-out are stored as percentages 0–100, not as channel values.
        Track.getCurrent2().setFadeInTime((short) getCurrentU());
        // Scales channel 0 from 0–255 to the range 0 to channelBrightness, rounding.
        Track.getCurrent2().setHoldTime((short) Math.round((colorBinder.getValue(0) / 255f) * channelBrightness));
        Track.getCurrent2().setFadeOutTime((short) getCurrentX());
        Track.getCurrent2().setLooping(checkbox.isChecked());
        Track.getCurrent2().setLabel(programNameField.getText().toString());
        // Rate 255 marks looping; onCreateView treats 0 or 255 as looping when loading. Otherwise
        // the typed repeat count is stored, e.g. "20" becomes 20.
        if (checkbox.isChecked()) {
            programSettings.setRate(255);
        } else {
            if (!durationField.getText().toString().isEmpty()) {
                programSettings.setRate(Integer.parseInt(durationField.getText().toString()));
            } else {
                // An empty count aborts with a toast before the device config is touched.
                Toast.makeText(requireActivity(), R.string.empty_field, Toast.LENGTH_SHORT).show();
                return;
            }

        }

        if (zoneIndex != -1) {
            Track.getCurrent2().setPresetIndex(zoneIndex);
        }
        // With no device selected there is no store to save to, so the save stops here.
        if (DeviceRegistry.getSelectedDevice() == null) {
            return;
        }
        // The config stores the track under the track's own number.
        DeviceRegistry.getSelectedDevice().getConfig().setProgram(Track.getCurrent2().getNumber(), Track.getCurrent2());
        // Device sync runs only when the device is logged in. Saving to the store happens first,
        // regardless.
        if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
            DeviceController controller = new DeviceController(requireActivity());
            controller.sendProgram(DeviceRegistry.getSelectedDevice(), programSettings.getNumber());
        }
        // Makes programSettings the current track before any screen change.
        Track.setCurrent(programSettings);
        // Flushes queued fragment transactions so the pop and replace below act on an up-to-date
        // back stack.
        requireActivity().getSupportFragmentManager().executePendingTransactions();
        // Only a new program moves on: it is activated in the device config and another screen
        // opens for it, keyed by "program_index". The earlier null return ensures a device is
        // selected here.
        if (!editMode) {
            DeviceRegistry.getSelectedDevice().getConfig().activateProgram(Track.getCurrent2());
            Fragment fragment = new pl.solnolix.px333_2_teatr.ProgramEditFragment();
            Bundle args = new Bundle();
            args.putInt("program_index", programSettings.getNumber());
            fragment.setArguments(args);
            // The steps take this screen's place: Back from them returns to the playlist.
            requireActivity().getSupportFragmentManager().popBackStack();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Channel 2 as a whole percent, computed like getCurrentU.
     */
    private int getCurrentX() {
        return Math.round((colorBinder.getValue(2) / 255f) * 100);
    }

    @Override
    public void onColorChanged(SelectableColorView view) {
        if (view == rSeekbar) {
            // channelTime and channelLevel both take the raw channel 0 value. The device gets 255
            // minus it, the same value saveProgram stores as the delay: channel 155 sends 100.
            channelTime = getCurrentR();
            rTv.setText(rFormatted((int) colorBinder.getValue(0)));
            channelLevel = (short) channelTime;
            // Live commands are sent only while editing an existing program on a logged-in
            // device. New programs change only the label.
            if (isEditMode() && DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
                DeviceController controller = new DeviceController(requireActivity());
                controller.sendUdpCommand(DeviceRegistry.getSelectedDevice(), 6, 255 - getCurrentR());
            }
        }
        // Command 7 carries fade-in as a percent; the branch below sends command 5 with fade-out
        // as a percent.
        if (view == uSeekbar) {
            uTv.setText(uFormatted((int) colorBinder.getValue(1)));
            if (isEditMode() && DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
                DeviceController controller = new DeviceController(requireActivity());
                controller.sendUdpCommand(DeviceRegistry.getSelectedDevice(), 7, getCurrentU());

            }
        }
        if (view == xSeekbar) {
            xTv.setText(formatValue((int) colorBinder.getValue(2)));
            if (isEditMode() && DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
                DeviceController controller = new DeviceController(requireActivity());
                controller.sendUdpCommand(DeviceRegistry.getSelectedDevice(), 5, getCurrentX());
            }
        }
    }

    /**
     * Opens ProgramDialogFragment for one track number, passed as "program_index"; reached from
     * the bind_zones menu item.
     */
    public void showMasterDialog(int index) {
        Bundle args = new Bundle();
        args.putInt("program_index", index);

        ProgramDialogFragment dialog = new ProgramDialogFragment();
        dialog.setArguments(args);
        dialog.show(requireActivity().getSupportFragmentManager(), "Master Dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        programSettings = Track.getCurrent2();
        zoneIndex = getArguments().getInt("program.zone.index", -1);
        editMode = getArguments().getBoolean("program.is_edit");
        if (!editMode) {
            // A new program starts with delay 100, fades of 100 and rate 255, which means looping;
            // delay 100 shows as "1.0x".
            programSettings.setDelay((short) 100);
            programSettings.setFadeOutTime((short) 100);
            programSettings.setFadeInTime((short) 100);
            programSettings.setRate(255);
        }
        // Three channels, one per slider.
        colorBinder = new ColorValueBinder(3, this);
        channelLevel = Track.getCurrent2().getDelay();
        minutes = getString(R.string.units_minutes);
        seconds = getString(R.string.units_seconds);
        percentUnit = getString(R.string.values_percent);
        // Stored values become channel values: delay 100 gives 155, and fade-in 40 gives round(0.4
        // * 255) = 102, which getCurrentU turns back into 40.
        colorBinder.setValue(0, 255 - channelLevel);
        colorBinder.setValue(1,
                Math.round((Track.getCurrent2().getFadeInTime() / 100f) * 255f));
        colorBinder.setValue(2,
                Math.round((Track.getCurrent2().getFadeOutTime() / 100f) * 255f));


    }

    /**
     * Builds a new dialog on each call, and the picker always opens at 10 rather than at the
     * stored duration.
     */
    public void showTimePicker(int index) {
        final Dialog timePicker = new Dialog(requireActivity());
        timePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePicker.setContentView(R.layout.dialog_pick_time);
        PickTime pickTime = (PickTime) timePicker.findViewById(R.id.pick_time);
        pickTime.setOnTimeChangedListener(new PickTime.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long value, int unit) {
                // PickTime values count tenths of a second, so 10 gives 1000 ms. The unit argument
                // is not used.
                programExecTime = (value * 100);
                if (timeTv != null) {
                    timeTv.setText(timeFormatted(programExecTime));
                }
            }
        });
        timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The duration is written only on dismiss, using the last value the listener set,
                // or 1000 ms if it has never fired.
                programSettings.setDuration(programExecTime);
            }
        });
        pickTime.setId(index);
        pickTime.setCurrentValue(10L);
        timePicker.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_program_edit_zone, menu);
        MenuItem item = menu.findItem(R.id.bind_zones);
        if (editMode) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_pulsing_edit, container, false);
        durationField = (EditText) rootView.findViewById(R.id.program_value_field);

        // The bounds 1 and 254 sit just below 255, the value saveProgram reserves for looping.
        durationField.setFilters(new InputFilter[]{new IntRangeFilter("1", "254")});
        LinearLayout timeLayout = (LinearLayout) rootView.findViewById(R.id.program_time_layout);
        // The duration row shows only for preset indexes above 15; otherwise timeTv is not looked
        // up here.
        if (programSettings.getPresetIndex() > 15) {
            timeLayout.setVisibility(View.VISIBLE);
            timeTv = (TextView) rootView.findViewById(R.id.program_time_value);
            timeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(0);
                }
            });
            timeTv.setText(timeFormatted(programSettings.getDuration()));
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        programNameField = (EditText) rootView.findViewById(R.id.program_name);
        programNameField.setText(programSettings.getLabel());
        // A new program replaces the label with the default name and its 1-based number, so track
        // 0 shows the default name followed by 1.
        if (!editMode) {
            programNameField.setText(getString(R.string.default_program_name) + " " + (programSettings.getNumber() + 1));
        }
        // One LayoutParams object with weight 1 is shared by all three sliders.
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        // The r slider binds to channel 0; the u and x sliders below bind to channels 1 and 2.
        if (rSeekbar == null) {
            rSeekbar = new GradientSlider(true, rootView.getContext());
            rSeekbar.setLayoutParams(weightParams);
            colorBinder.bindView(rSeekbar, 0);
            LinearLayout rLayout = (LinearLayout) rootView.findViewById(R.id.slider_layout_r);
            rLayout.addView(rSeekbar);
        }
        ImageButton resetButton = (ImageButton) rootView.findViewById(R.id.reset_brightness_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 155 on channel 0 is delay 100, the value a new program starts with, shown as
                // "1.0x". refresh and onColorChanged are called by hand so the slider, the label
                // and, in edit mode, the device follow the new value.
                colorBinder.setValue(0, 155f);
                rSeekbar.refresh();
                onColorChanged(rSeekbar);
            }
        });

        if (uSeekbar == null) {
            uSeekbar = new GradientSlider(true, rootView.getContext());
            uSeekbar.setLayoutParams(weightParams);
            colorBinder.bindView(uSeekbar, 1);
            LinearLayout uLayout = (LinearLayout) rootView.findViewById(R.id.slider_layout_u);
            uLayout.addView(uSeekbar);
        }

        if (xSeekbar == null) {
            xSeekbar = new GradientSlider(true, rootView.getContext());
            xSeekbar.setLayoutParams(weightParams);
            colorBinder.bindView(xSeekbar, 2);
            LinearLayout xLayout = (LinearLayout) rootView.findViewById(R.id.slider_layout_x);
            xLayout.addView(xSeekbar);
        }

        if (oneTv == null) {
            oneTv = rootView.findViewById(R.id.details_text_one);
        }
        if (twoTv == null) {
            twoTv = rootView.findViewById(R.id.details_text_two);
        }
        if (threeTv == null) {
            threeTv = rootView.findViewById(R.id.details_text_three);
        }
        // onDestroyView does not clear the dialogs, so each is built once per fragment instance
        // and reused, with its picker, after the view is recreated.
        if (rDialog == null) {
            rDialog = new Dialog(requireActivity());
            rDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rDialog.setContentView(R.layout.quantity_picker);
            rPicker = (NumberPicker) rDialog.findViewById(R.id.number_picker);
            // The r picker works on the raw 0–255 channel value and labels it with rFormatted, so
            // a pick feeds channel 0 unchanged.
            rPicker.setRange(0, 255);
            rPicker.setFormatter(new NumberPicker.ValueFormatter() {
                @Override
                public String format(int value) {
                    return rFormatted(value);
                }
            });

            rPicker.setOnChangeListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    colorBinder.setValue(0, Math.round(newValue));
                    rSeekbar.refresh();
                    onColorChanged(rSeekbar);
                }
            });
        }
        if (uDialog == null) {
            uDialog = new Dialog(requireActivity());
            uDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            uDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            uDialog.setContentView(R.layout.quantity_picker);
            uPicker = (NumberPicker) uDialog.findViewById(R.id.number_picker);
            // The u and x pickers work in percent 0–100 and convert to 0–255 on change: 40 becomes
            // round(0.4 * 255) = 102.
            uPicker.setRange(0, 100);
            uPicker.setFormatter(new NumberPicker.ValueFormatter() {
                @Override
                public String format(int value) {
                    return value + percentUnit;
                }
            });

            uPicker.setOnChangeListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    colorBinder.setValue(1, Math.round((newValue / 100f) * 255f));
                    uSeekbar.refresh();
                    onColorChanged(uSeekbar);
                }
            });

        }
        if (xDialog == null) {
            xDialog = new Dialog(requireActivity());
            xDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            xDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            xDialog.setContentView(R.layout.quantity_picker);
            xPicker = (NumberPicker) xDialog.findViewById(R.id.number_picker);
            xPicker.setRange(0, 100);
            xPicker.setFormatter(new NumberPicker.ValueFormatter() {
                @Override
                public String format(int value) {
                    return value + percentUnit;
                }
            });
            xPicker.setOnChangeListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    colorBinder.setValue(2, Math.round((newValue / 100f) * 255f));
                    xSeekbar.refresh();
                    onColorChanged(xSeekbar);
                }
            });
        }
        if (rTv == null) {
            rTv = rootView.findViewById(R.id.details_text_r);
            rTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Each picker opens on the current value in its own scale: raw for r, percent
                    // for u and x, matching the ranges set above.
                    rPicker.setCurrent(getCurrentR());
                    rDialog.show();
                    return true;
                }
            });
        }
        if (uTv == null) {
            uTv = rootView.findViewById(R.id.details_text_u);
            uTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    uPicker.setCurrent(getCurrentU());
                    uDialog.show();
                    return true;
                }
            });
        }
        if (xTv == null) {
            xTv = rootView.findViewById(R.id.details_text_x);
            xTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    xPicker.setCurrent(getCurrentX());
                    xDialog.show();
                    return true;
                }
            });
        }
        if (checkbox == null) {
            checkbox = (CheckBox) rootView.findViewById(R.id.program_loop_checkbox);
        }
        // Loop state is read from the rate, not from the track's looping flag: 0 or 255 checks the
        // box, while any other value, e.g. 20, unchecks it and fills the field with "20".
        int duration = Track.getCurrent2().getRate();
        if (duration != 0 && duration != 255) {
            checkbox.setChecked(false);
            durationField.setText(duration + "");
        } else {
            checkbox.setChecked(true);
        }
        if (checkbox.isChecked()) {
            // INVISIBLE keeps the field's space in the layout, so toggling the box does not shift
            // the rows.
            durationField.setVisibility(View.INVISIBLE);
        }
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    durationField.setVisibility(View.INVISIBLE);
                } else {
                    durationField.setVisibility(View.VISIBLE);
                }
            }
        });
        // Fills the labels from the loaded values. In edit mode with a logged-in device, this
        // also sends them to the device.
        onColorChanged(rSeekbar);
        onColorChanged(uSeekbar);
        onColorChanged(xSeekbar);
        colorBinder.updateAll();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These views belong to the layout being destroyed. Clearing them makes onCreateView add
        // the sliders to, and find the texts in, the next layout.
        rSeekbar = null;
        uSeekbar = null;
        xSeekbar = null;
        oneTv = null;
        twoTv = null;
        threeTv = null;
        rTv = null;
        uTv = null;
        xTv = null;
        checkbox = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_program) {
            saveProgram();
            return true;
        } else if (item.getItemId() == R.id.bind_zones) {
            showMasterDialog(programSettings.getNumber());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
