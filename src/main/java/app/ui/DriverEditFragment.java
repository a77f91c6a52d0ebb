/*
 * Edits the network settings of one device, taken from DeviceRegistry by the number in the
 * fragment arguments. onCreateView fills the fields from that device. The confirm item opens a
 * password dialog whose set button sends the field values and the password through
 * DeviceController and then starts SaveDriverTask. That task shows a progress dialog for five
 * seconds and then pops this screen off the back stack.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.device.Device;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.ConfigurationActivity;
import pl.solnolix.px333_2_teatr.R;

public class DriverEditFragment extends Fragment {

    Device driver;

    EditText nameEdit;

    EditText maskEdit;
    EditText addressEdit;
    EditText gatewayEdit;

    CheckBox enabledBox;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Holds the screen for a fixed wait after the settings are sent; its string argument is not
     * read.
     */
    public class SaveDriverTask extends AsyncTask<String, Integer, Void> {

        Device store = DeviceRegistry.getSelectedDevice();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait),
                    getActivity().getString(R.string.saving_device_name), true);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // A fixed 5000 ms pause on the background thread while the progress dialog stays
                // up; nothing here waits for a device reply.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Nothing is popped once the screen was detached (left or turned) or its state saved
            // (Home) during the wait.
            if (isAdded() && !isStateSaved())
                getActivity().getSupportFragmentManager().popBackStack();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Inverts the box: checked gives 0 and unchecked gives 1. The box starts checked when the
     * device is not online, so an offline device sends 0 unless the user changes the box.
     */
    private int boxToFlag(CheckBox box) {
        return box.isChecked() ? 0 : 1;
    }

    public void showRenameDialog() {

        // Creating AlertDialog instance
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // Define EditText component, field where the user can type
        final EditText input = new EditText(getActivity());
        dialog.setView(input);

        // Masks the typed password and caps it at 16 characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        dialog.setTitle(getString(R.string.device_lock));
        dialog.setMessage(getString(R.string.password_string));

        dialog.setPositiveButton(R.string.set_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DeviceController controller = new DeviceController(getActivity());
                // Values go in this order: flag, mask field, address field, gateway field, name,
                // password. The address field holds the device's notes, and the mask and gateway
                // fields hold its backup and broadcast addresses.
                controller.sendNetworkConfig(driver, boxToFlag(enabledBox), maskEdit.getText().toString(), addressEdit.getText().toString(), gatewayEdit.getText().toString(), nameEdit.getText().toString(), input.getText().toString());

                SaveDriverTask saver = new SaveDriverTask();
                saver.execute(input.getText().toString());
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_driver_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Makes the confirm item from onCreateOptionsMenu appear.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_driver_edit, container, false);

        // receive the driver number passed as fragment arguments

        int number = getArguments().getInt("key.driver.number");

        // getting driver by its number
        driver = DeviceRegistry.getInstance().getDevice(number);
        // If no device has that number (getInt gives 0 when the key is missing), the screen shows
        // a toast, pops itself and returns the view unfilled.
        if (driver == null) {
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
            return v;
        }

        nameEdit = (EditText) v.findViewById(R.id.driver_name);
        maskEdit = (EditText) v.findViewById(R.id.net_mask);
        addressEdit = (EditText) v.findViewById(R.id.address);
        gatewayEdit = (EditText) v.findViewById(R.id.frequency);
        enabledBox = (CheckBox) v.findViewById(R.id.enable_device);

        ((ConfigurationActivity) getActivity()).getSupportActionBar().setTitle(driver.getTitle());

        // populating views
        nameEdit.setText(driver.getTitle());
        maskEdit.setText(driver.formatAddress(driver.getBackupAddress()));
        addressEdit.setText(driver.getNotes());
        gatewayEdit.setText(driver.formatAddress(driver.getBroadcastAddress()));
        // Checked means the device is not online; boxToFlag reverses this again when sending.
        enabledBox.setChecked(!driver.isOnline());

        return v;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm_action) {
            showRenameDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
