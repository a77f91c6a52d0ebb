/*
 * Names a Preset used as a zone and sets its position, then hands it to the target fragment
 * through onZoneSaved. Before showing, the caller sets the preset with setZone and the mode with
 * setEditing. Both survive recreation; the preset is kept by its number, which onCreateDialog
 * looks up again in the selected device's config. In create mode the name must differ from every
 * visible channel's name, and if the device is connected a movement command is sent first; edit
 * mode retitles the dialog and skips both. Either confirm writes the name, sets start and end
 * channel to 65535, stores the picked position and reports the mode as the overwrite flag.
 */
package app.ui2;

import app.device.Preset;
import app.device.DeviceRegistry;
import app.sender.DeviceController;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import pl.solnolix.px333_2_teatr.R;

/**
 * Dialog to name a zone and pick its position from 1 to 20. Whatever getTargetFragment() returns in onAttach must
 * implement ZoneDialogListener, or attaching fails with ClassCastException.
 */
public class ZoneDialogFragment extends DialogFragment {

        /**
         * Filled in onCreateDialog with the names of the visible channels, for comparison against
         * the entered name.
         */
        ArrayList existingNames = new ArrayList();
        ZoneDialogListener zoneListener;
        Preset zone = null;

        private boolean isEditing = false;

    @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // Only the zone's number is stored, and only when a zone is set.
            savedInstanceState.putBoolean("isInEdit", isEditing);
            if (zone!=null)
            savedInstanceState.putInt("zoneNumber", zone.getNumber());
            super.onSaveInstanceState(savedInstanceState);
        }

            public ZoneDialogFragment() {
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                if (savedInstanceState != null) {
                    isEditing = savedInstanceState.getBoolean("isInEdit");
                    // If no number was saved, getInt returns 0, so the lookup asks for channel 0.
                    int number = savedInstanceState.getInt("zoneNumber");
                    zone = DeviceRegistry.getSelectedDevice().getConfig().getChannel(number);
                }

                ArrayList c = DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels();
                for (int i = 0;i<c.size();i++){
                    existingNames.add(((Preset)c.get(i)).getName());
                }

                View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_action, null);
                final TextView nameText = (TextView) v.findViewById(R.id.dialogNewScene_sceneName);


                final NumberPicker positionPicker = (NumberPicker) v.findViewById(R.id.nas_position_picker);
                positionPicker.setMinValue(1);
                positionPicker.setMaxValue(20);
                // Prefilling needs a zone whose type is at most 15; any other case, including no
                // zone, shows the hint and starts the picker at 4.
                if ((zone!=null)&&(zone.getType()<=15)) {
                    nameText.setText(zone.getName());
                    positionPicker.setValue(zone.getPosition());
                } else {
                    nameText.setHint(R.string.ui2_enter_action_name);
                    positionPicker.setValue(4);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(v);

                if (!isEditing) {
                    builder
                            .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Clearing focus makes the NumberPicker commit a value typed
                                    // into its text field, so getValue below sees it.
                                    positionPicker.clearFocus();
                                    if ((DeviceRegistry.getSelectedDevice() != null)) {
                                        if (DeviceRegistry.getSelectedDevice().isConnected()) {

                                            // Sent before the name is checked, so it goes out even
                                            // when the name is then refused.
                                            new DeviceController(getActivity()).sendMovement(DeviceRegistry.getSelectedDevice(), zone.getNumber(), 100);
                                        }

                                    }
                                    String name = nameText.getText().toString();
                                    boolean existingName = false;
                                    for (String s : (ArrayList<String>) existingNames) {

                                        // An exact, case-sensitive match; any hit refuses the
                                        // name.
                                        if (s.equals(name)) existingName = true;
                                    }

                                    if (existingName) {
                                        // A refused name only shows a toast; the dialog still
                                        // closes, and neither the zone nor the listener is
                                        // touched.
                                        Toast.makeText(getActivity(), R.string.action_name_exists, Toast.LENGTH_SHORT).show();
                                    } else {

                                        saveZoneName(name);

                                        zone.setStartChannel(65535);
                                        zone.setEndChannel(65535);
                                        zone.setPosition(positionPicker.getValue());
                                        // isEditing is false on this branch, so the listener is
                                        // told not to overwrite.
                                        zoneListener.onZoneSaved(zone, isEditing);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else {
                    positionPicker.clearFocus();
                    // In edit mode the title and the positive button both show the save label.
                    TextView title = (TextView) v.findViewById(R.id.dialogNewScene_title);
                    title.setText(R.string.save_action);
                    builder
                            .setPositiveButton(R.string.save_action, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    positionPicker.clearFocus();
                                    String name = nameText.getText().toString();
                                    // Edit mode saves any name, even one already in use.
                                    saveZoneName(name);

                                    zone.setEndChannel(65535);
                                    zone.setStartChannel(65535);
                                    zone.setPosition(positionPicker.getValue());
                                    zoneListener.onZoneSaved(zone, isEditing);

                                }
                            })
                            .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
                return builder.create();
            }

            private void saveZoneName(String name){
                // With no zone, the name is dropped and only a toast is shown.
                if (zone!=null){
                    zone.setName(name);
                } else {

                    Toast.makeText(getActivity(), "Change/add zone error", Toast.LENGTH_SHORT).show();
                }

            }

    /**
     * Read in onCreateDialog to choose the buttons, so set it before the dialog is created.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setZone(Preset zone) {
        this.zone = zone;
    }


    @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // The target is set by whoever shows the dialog; a null target casts without error
                // and leaves zoneListener null.
                zoneListener = (ZoneDialogListener) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getTargetFragment().toString()
                        + " must implement ZoneDialogListener");
            }
        }

        public interface ZoneDialogListener {
            /**
             * overwrite carries the value of isEditing at the moment the button was pressed.
             */
            void onZoneSaved(Preset z, boolean overwrite);
        }
    }
