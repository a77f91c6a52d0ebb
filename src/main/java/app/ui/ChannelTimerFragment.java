/*
 * Lets the user edit the three selection values of the selected device's config. Each value has a
 * checkbox and a picker showing 1 to 64: the picker shows the stored value plus one, and an
 * unchecked box stands for 65535. pickerLayout is shown while at least one box is checked. The
 * accept menu item writes a new array back, sends an ID command when the device is connected and
 * returns to the previous screen.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

public class ChannelTimerFragment extends Fragment {

    CheckBox firstCheck;
    CheckBox secondCheck;
    CheckBox thirdCheck;

    NumberPicker firstPicker;
    NumberPicker secondPicker;
    NumberPicker thirdPicker;

    LinearLayout pickerLayout;

    /**
     * The config's array as read in onCreateView, used only to set the initial checkboxes and
     * pickers.
     */
    int[] values;

    @Override
    public void onResume() {
        // Title is entry 4 of the nav string array; skipped when there is no action bar.
        if(((RemoteActivity)getActivity()).getSupportActionBar()!=null){
            ((RemoteActivity)getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[4]);

        }
        super.onResume();
    }

    /**
     * Range 1 to 64 with no wrap, so scrolling stops at both ends.
     */
    public void configurePicker(NumberPicker picker){
        picker.setMinValue(1);
        picker.setMaxValue(64);
        picker.setWrapSelectorWheel(false);
    }

    /**
     * Applies the current checked state once, then keeps picker and pickerLayout in step on every
     * change. The listener reads all three checkboxes and pickerLayout, so they must be assigned
     * first, as onCreateView does.
     */
    public void bindToggle(final CheckBox check, final NumberPicker picker){

        if (check.isChecked()) {
            picker.setVisibility(View.VISIBLE);
        }
        else{
            picker.setVisibility(View.GONE);
        }

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (check.isChecked()) {
                    picker.setVisibility(View.VISIBLE);
                }
                else{
                    picker.setVisibility(View.GONE);
                }

                if (firstCheck.isChecked() || secondCheck.isChecked() || thirdCheck.isChecked()) {
                    pickerLayout.setVisibility(View.VISIBLE);
                }
                else{
                    pickerLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_channel_timer, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_timer, container, false);
        setHasOptionsMenu(true);
        firstCheck = (CheckBox) v.findViewById(R.id.firstCheckBox);
        secondCheck = (CheckBox) v.findViewById(R.id.secondCheckBox);
        thirdCheck = (CheckBox) v.findViewById(R.id.thirdCheckBox);

        firstPicker = (NumberPicker) v.findViewById(R.id.firstNumberPicker);
        secondPicker = (NumberPicker) v.findViewById(R.id.secondNumberPicker);
        thirdPicker = (NumberPicker) v.findViewById(R.id.thirdNumberPicker);

        configurePicker(firstPicker);
        configurePicker(secondPicker);
        configurePicker(thirdPicker);



        values = DeviceRegistry.getSelectedDevice().getConfig().getSelection();
        // Anything above 64, such as 65535, counts as unused; a stored 0 shows as 1 in the picker.
        if (values[0] > 64) {
            firstCheck.setChecked(false);
        }
        else{
            firstCheck.setChecked(true);
            firstPicker.setValue(values[0]+1);
        }

        if (values[1] > 64) {
            secondCheck.setChecked(false);
        }
        else{
            secondCheck.setChecked(true);
            secondPicker.setValue(values[1]+1);
        }

        if (values[2] > 64) {
            thirdCheck.setChecked(false);
        }
        else {
            thirdCheck.setChecked(true);
            thirdPicker.setValue(values[2] + 1);
        }

        pickerLayout = (LinearLayout)v.findViewById(R.id.pickerLayout);

        bindToggle(firstCheck,firstPicker);
        bindToggle(secondCheck,secondPicker);
        bindToggle(thirdCheck, thirdPicker);
        // The setChecked calls above ran before any listener existed, so the layout's visibility
        // is set directly here.
        if (!firstCheck.isChecked() && !secondCheck.isChecked() && !thirdCheck.isChecked()) {
            pickerLayout.setVisibility(View.GONE);
        }
        else{
            pickerLayout.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuAccept) {
            // A fresh array, so the one read into values is not edited in place; picker values 1
            // to 64 become 0 to 63.
            int[] selection = new int[3];
            if (!firstCheck.isChecked()) {
                selection[0] = 65535;
            }
            else{
                selection[0] = firstPicker.getValue()-1;
            }

            if (!secondCheck.isChecked()) {
                selection[1] = 65535;
            }
            else{
                selection[1] = secondPicker.getValue()-1;
            }

            if (!thirdCheck.isChecked()) {
                selection[2] = 65535;
            }
            else{
                selection[2] = thirdPicker.getValue()-1;
            }

            // The new array replaces the config's selection before the ID command below is sent.
            DeviceRegistry.getSelectedDevice().getConfig().setSelection(selection);

            if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
                DeviceController controller = new DeviceController(getActivity());
                controller.sendIdCommand(DeviceRegistry.getSelectedDevice());
            }

            ((RemoteActivity)getActivity()).goBack();
            // true tells the menu system the item was handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
