/*
 * Builds the login dialog for the selected device. If no flag in the device config is set, the
 * checkbox is forced on and hidden; otherwise it is shown and unchecked. On confirm it broadcasts
 * the wait-for-config action and then logs in with code 5 when the checkbox is checked or no flag
 * is set, or with code 6 otherwise. The typed password can be stored as the admin or the client
 * password to match the code. Cancel clears the selected device.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.device.DeviceRegistry;
import preferences.PreferencesStore;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;

public class ConfigDialogFragment extends DialogFragment
{
    /**
     * Starts true and is cleared in onCreateDialog when any flag of the selected device is set;
     * the confirm handler reads it later.
     */
    boolean noneSelected = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DeviceRegistry registry = DeviceRegistry.getInstance();
        View view = getActivity().getLayoutInflater().inflate(R.layout.config_dialog, null);

        EditText passwordEdit = (EditText) view.findViewById(R.id.admin_password);
        CheckBox checkerCheck = (CheckBox) view.findViewById(R.id.checker);
        CheckBox rememberCheck = (CheckBox) view.findViewById(R.id.remember_pass);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // With no selected device the flags are not read and noneSelected stays true, so confirm
        // takes the code 5 path.
        if(DeviceRegistry.getSelectedDevice() != null)
        {
            for(boolean result : DeviceRegistry.getSelectedDevice().getConfig().getFlags())
                if(result)
                    noneSelected = false;
        }

        if(noneSelected)
        {
            checkerCheck.setChecked(true);
            checkerCheck.setVisibility(View.INVISIBLE);
        }
        else
        {
            checkerCheck.setVisibility(View.VISIBLE);
            checkerCheck.setChecked(false);
        }
        builder.setView(view);

        // Set the dialog title
        builder.setTitle(getString(R.string.title_config_device))
                // Add action buttons
                .setPositiveButton(getString(R.string.action_enter), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent waitForConfig = new Intent();
                        waitForConfig.setAction("pl.solnolix.action_wait_for_config");

                        // The broadcast is sent before the login request.
                        getActivity().sendBroadcast(waitForConfig);

                        PreferencesStore prefs = new PreferencesStore(getActivity());
                        DeviceController controller = new DeviceController(getActivity());

                        // Code 5 goes with the admin preferences and code 6 with the client ones,
                        // and the same typed text is used for both the login and the stored
                        // password.
                        if(checkerCheck.isChecked()
                                || noneSelected)
                        {
                            if(rememberCheck.isChecked())
                            {
                                prefs.setRememberAdmin(true);
                                prefs.setAdminPass(passwordEdit.getText().toString());
                            }

                            controller.login(
                                    DeviceRegistry.getSelectedDevice(),
                                    5,
                                    passwordEdit.getText().toString());
                        }
                        else
                        {
                            if(rememberCheck.isChecked())
                            {
                                prefs.setRememberClient(true);
                                prefs.setClientPass(passwordEdit.getText().toString());
                            }

                            controller.login(
                                    DeviceRegistry.getSelectedDevice(),
                                    6,
                                    passwordEdit.getText().toString());
                        }

                        // When remember is unchecked, both remember flags are cleared, not only
                        // the one for the path taken; stored passwords are not touched here.
                        if(!rememberCheck.isChecked())
                        {
                            prefs.setRememberAdmin(false);
                            prefs.setRememberClient(false);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancelling leaves the registry with no selected device.
                        registry.setSelectedDevice(null);
                        // User cancelled the dialog
                    }
                });

        return builder.create();
    }
}
