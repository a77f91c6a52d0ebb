/*
 * Edits the three lock entries of the selected device's configuration and sends them to the
 * device. onCreateView loads each stored flag and title into a checkbox and a text field, shows a
 * field's section only while its checkbox is checked, and wires show/hide buttons for the fields.
 * The save menu item calls saveSettings. It builds flag and value arrays from the checkboxes and
 * rejects any two checked entries with equal text. Accepted flags and titles go into the
 * configuration, and a config packet is sent when the device is locked; then the screen is left.
 */
package app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.ui.PasswordDialogFragment;

public class PasswordSettingsFragment extends Fragment {

    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private CheckBox thirdCheckBox;

    private RelativeLayout firstSection;
    private RelativeLayout secondSection;
    private RelativeLayout thirdSection;

    private Button changePasswordButton = null;

    private EditText firstPassword = null;
    private EditText secondPassword = null;
    private EditText thirdPassword = null;

    /**
     * Holds the three fields in order, so saveSettings can compare entries by index;
     * passwordFields[i] belongs to flags[i].
     */
    EditText[] passwordFields = null;


    private ImageButton firstToggleButton = null;
    private ImageButton secondToggleButton = null;
    private ImageButton thirdToggleButton = null;


    /**
     * Stores user input in the device config
     * and sends it to a selected device
     */
    private void saveSettings() {
        // flags records which checkboxes are checked; bytes holds the value sent for each checked
        // entry and 0 for unchecked ones.
        boolean[] flags = new boolean[3];
        int[] bytes = new int[3];
        // reading lock statuses
        if (firstCheckBox.isChecked()) {
            bytes[0] = 4;
            flags[0] = true;
        } else {
            bytes[0] = 0;
            flags[0] = false;
        }

        if (secondCheckBox.isChecked()) {
            bytes[1] = 8;
            flags[1] = true;
        } else {
            bytes[1] = 0;
            flags[1] = false;
        }

        if (thirdCheckBox.isChecked()) {
            bytes[2] = 16;
            flags[2] = true;
        } else {
            bytes[2] = 0;
            flags[2] = false;
        }

        // Only checked entries are compared, each pair in both directions. With the first and
        // third checked and both set to abc, the save is rejected; an unchecked second field with
        // the same text does not count. Two checked empty fields also count as equal.
        boolean isTwin = false;

        // checking fields for twin entries
        for (int i = 0; i < 3; i++) {
            if (flags[i]) {
                for (int j = 0; j < 3; j++) {
                    if (flags[j] && i != j) {
                        if (passwordFields[i].getText().toString().equals(
                                passwordFields[j].getText().toString())) {
                            isTwin = true;
                        }
                    }
                }
            }
        }

        // if there are no twin passwords, accept
        // new config from user
        if (!isTwin) {
            // All three texts are stored as titles, unchecked ones included, so text typed into a
            // hidden section is kept.
            DeviceRegistry.getSelectedDevice().getConfig().setFlags(
                    flags
            );
            DeviceRegistry.getSelectedDevice().getConfig().setTitles(
                    new String[] {
                    firstPassword.getText().toString(),
                    secondPassword.getText().toString(),
                    thirdPassword.getText().toString()
            });
        } else {
            // if encountered with twin entries, rejecting
            Toast.makeText(getActivity(),
                    R.string.message_password_twin,
                    Toast.LENGTH_SHORT).show();
        }

        // if accepted and device is selected and is locked, sending
        // new config packet to the device
        if (!isTwin && DeviceRegistry.getSelectedDevice() != null
                && DeviceRegistry.getSelectedDevice().isLocked()) {
            // The configuration is updated locally even for an unlocked device; only a locked one
            // is sent the packet with the three texts and the bytes array.
            new DeviceController(getActivity()).sendConfigPacket(
                    DeviceRegistry.getSelectedDevice(),
                    firstPassword.getText().toString(),
                    secondPassword.getText().toString(),
                    thirdPassword.getText().toString(),
                    bytes
            );
        }
    }

    public PasswordSettingsFragment() {}

    /**
     * Sets password hide/show listener
     * @param toggle concerned ImageButton
     * @param password target EditText
     */
    private void bindPasswordToggle(final ImageButton toggle, final EditText password) {
        // isActivated tracks whether the text is shown. It starts false, so the first tap reveals
        // the field and the next masks it again.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggle.isActivated() == false) {
                    // if hidden, rendering readable
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    toggle.setImageResource(R.drawable.ic_visibility_black_24dp);
                    toggle.setActivated(true);
                } else {
                    // if shown, hiding
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggle.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    toggle.setActivated(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The nav array needs at least 8 entries.
        if (((RemoteActivity)getActivity()).getSupportActionBar() != null) {
            ((RemoteActivity)getActivity()).getSupportActionBar().setTitle(
                    getResources().getStringArray(R.array.nav)[7]
            );
        }
        // Rebuilds the options menu, which calls onCreateOptionsMenu again to add the save item.
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }


    /**
     * Sets listener for a checkbox section
     * @param checkBox checkbox to observe
     * @param section section to set visibility
     */
    public void bindSectionToggle(final CheckBox checkBox, final RelativeLayout section) {
        // Applies the current state now, because the listener only reacts to later changes.
        if (checkBox.isChecked()) {
            section.setVisibility(View.VISIBLE);
        } else {
            section.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox.isChecked()) {
                    section.setVisibility(View.VISIBLE);
                } else {
                    section.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the save menu, which supplies the R.id.save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.save_file_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.password_settings_layout, container, false);
        setHasOptionsMenu(true);

        // buttons
        changePasswordButton = (Button) view.findViewById(R.id.changePasswordButton);
        // Changing the password is offered only for a locked device; otherwise the button stays
        // disabled. The selected device must not be null when this view is created.
        if (!(DeviceRegistry.getSelectedDevice().isLocked())) {
            changePasswordButton.setEnabled(false);
        }

        // checkboxes
        firstCheckBox = (CheckBox) view.findViewById(R.id.firstCheckBox);
        secondCheckBox = (CheckBox) view.findViewById(R.id.secondCheckBox);
        thirdCheckBox = (CheckBox) view.findViewById(R.id.thirdCheckBox);

        // sections
        firstSection = (RelativeLayout) view.findViewById(R.id.firstSection);
        secondSection = (RelativeLayout) view.findViewById(R.id.secondSection);
        thirdSection = (RelativeLayout) view.findViewById(R.id.thirdSection);

        // input layouts
        firstPassword = (EditText) view.findViewById((R.id.newPassword1));
        secondPassword = (EditText) view.findViewById((R.id.newPassword2));
        thirdPassword = (EditText) view.findViewById((R.id.newPassword3));
        passwordFields = new EditText[] {firstPassword, secondPassword, thirdPassword};

        // Bound before the stored flags are applied below, so setChecked(true) there fires the
        // listener and shows the section.
        bindSectionToggle(firstCheckBox, firstSection);
        bindSectionToggle(secondCheckBox, secondSection);
        bindSectionToggle(thirdCheckBox, thirdSection);

        // toggle buttons
        firstToggleButton = (ImageButton) view.findViewById(R.id.firstToggle);
        secondToggleButton = (ImageButton) view.findViewById(R.id.secondToggle);
        thirdToggleButton = (ImageButton) view.findViewById(R.id.thirdToggle);

        bindPasswordToggle(firstToggleButton, firstPassword);
        bindPasswordToggle(secondToggleButton, secondPassword);
        bindPasswordToggle(thirdToggleButton, thirdPassword);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordDialogFragment dialogFragment = new PasswordDialogFragment();
                dialogFragment.show(getActivity().getSupportFragmentManager(), "ChangePassDialog");
            }
        });

        // Both arrays are read at indexes 0 to 2, so the configuration must hold at least three
        // flags and titles.
        boolean[] currentConfigFlags = DeviceRegistry.getSelectedDevice().getConfig().getFlags();
        String[] currentConfigPassword = DeviceRegistry.getSelectedDevice().getConfig().getTitles();

        // Only entries whose flag is set are filled in; the others keep their checkbox and text as
        // inflated.
        if (currentConfigFlags[0]) {
            firstCheckBox.setChecked(true);
            firstPassword.setText(currentConfigPassword[0]);
        }
        if (currentConfigFlags[1]) {
            secondCheckBox.setChecked(true);
            secondPassword.setText(currentConfigPassword[1]);
        }
        if (currentConfigFlags[2]) {
            thirdCheckBox.setChecked(true);
            thirdPassword.setText(currentConfigPassword[2]);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.save:
                saveSettings();
                // Back is pressed after saveSettings whether or not the entries were accepted, so
                // a rejected save shows its toast and still leaves the screen.
                getActivity().onBackPressed();
                break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }
}
