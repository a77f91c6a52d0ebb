/*
 * Dialog for changing the device password with old, new and confirm fields. The builder gives the
 * positive button an empty listener, and onStart replaces that button's click handling so a
 * mismatch keeps the dialog open. Matching entries send the old and new password to the selected
 * device when it is connected, close the dialog and clear the stored admin remember flag. A
 * mismatch only shows a toast.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.device.DeviceRegistry;
import preferences.PreferencesStore;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;

public class PasswordDialogFragment extends DialogFragment
{
    /**
     * Assigned in onCreateDialog and read by the click handler set in onStart, which runs after
     * the dialog is built.
     */
    private EditText oldPassword = null;
    private EditText newPassword = null;
    private EditText confirmPassword = null;

    boolean enabled = true;

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, after which getButton returns the positive button whose
        // handler is replaced below.
        super.onStart();
        // The positive button gets its own listener, so the dialog only closes when the passwords match
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the new and confirm entries are compared; the old password is passed on
                    // as typed.
                    if(!newPassword.getText().toString().equals(
                            confirmPassword.getText().toString()))
                        Toast.makeText(getActivity(), getString(R.string.passwords_dont_match),
                                Toast.LENGTH_SHORT).show();
                    else
                    {
                        // With no connected device nothing is sent, yet the dialog still closes
                        // and the remember flag is still cleared.
                        if(DeviceRegistry.getSelectedDevice() != null
                                && DeviceRegistry.getSelectedDevice().isConnected())
                            new DeviceController(getActivity()).sendTextPair(
                                        DeviceRegistry.getSelectedDevice(),
                                        oldPassword.getText().toString(),
                                        newPassword.getText().toString());

                        dismiss();
                        new PreferencesStore(getActivity()).setRememberAdmin(false);
                    }
                }
            });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.password_dialog, null);

        oldPassword = (EditText) view.findViewById(R.id.old_password);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);
        builder.setTitle(getActivity().getString(R.string.change_password));

        // Add action buttons
        builder.setPositiveButton(getActivity().getString(R.string.action_accept),
            new DialogInterface.OnClickListener()
            {
                // Empty placeholder; onStart replaces this button's click handling.
                public void onClick(DialogInterface dialog, int id)
                {

                }
            })
            .setNegativeButton(getActivity().getString(R.string.action_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                    }
                });

        return builder.create();
    }
}
