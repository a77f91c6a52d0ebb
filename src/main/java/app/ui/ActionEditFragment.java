/*
 * Edits one action cell, the object Cell.getCurrent() returns, through three tappable text views
 * for mode, item and option. Each view opens a context menu built from the cell's current type. A
 * menu choice writes the type, the item number or the option slot into that cell and shows its
 * label, and options 16 to 18 also show a number field whose text becomes the cell's timeout. The
 * mode must be chosen first, because the item and option menus have no entries for type 0. Saving
 * needs all three views filled, then stores the cell in the selected device's input row, sends
 * that input's mode if the device is synced, and leaves the screen.
 */
package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.device.Cell;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.device.Track;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.ui.IntRangeFilter;

public class ActionEditFragment extends Fragment {
    /**
     * Group ids tell onContextItemSelected which of the three menus a choice came from. Within a
     * group the item id carries the value itself: the type, the item number, or the option index.
     */
    private final int modeGroupId=100;
    private final int valueGroupId=101;
    private final int optionGroupId=102;

    /**
     * Menu choices and the number field write into this object directly, and saving puts this same
     * object into the input row.
     */
    private Cell currentAction;

    /**
     * Read once in onCreateView from the selected device's config. mode1Items feeds the type 1
     * item menu, mode2Items feeds type 2, and timerItems feeds both types 3 and 4.
     */
    ArrayList mode1Items;
    ArrayList mode2Items;
    ArrayList timerItems;

    /**
     * currentLabels is reloaded for the current type each time an option label is shown or the
     * option menu is built. extraLabels holds the labels for options 16, 17 and 18 in that order.
     */
    String []currentLabels;
    String []extraLabels;
    private TextView modeView;

    private TextView valueView;
    private TextView optionView;

    private EditText numberEdit;

    private LinearLayout extraLayout;

    /**
     * Read from the fragment arguments; together they pick the row, and the position in it, where
     * the cell is saved.
     */
    private int inputIndex=-1;
    private int actionId=-1;
    /**
     * Starting text of the number field for options 16 to 18. A cell that already has a type
     * replaces it with its timeout.
     */
    private int defaultValue=10;

    /**
     * Types 1 to 4 get their labels; any other index gives an empty string, which the save check
     * reads as no mode chosen.
     */
    private String modeLabel(int index)
    {
        switch(index)
        {
            case 1: return getString(R.string.mode_frames);
            case 2: return getString(R.string.mode_tracks);
            case 3: return getString(R.string.timer);
            case 4: return getString(R.string.channels_preset);
            default:return "";
        }
    }


    /**
     * Stores the item number first, then shows its name. Number 255, the item menu's "all" entry,
     * shows the matching "all" label. A type outside 1 to 4 changes nothing.
     */
    private void showValue(int index)
    {
        switch (currentAction.getType())
        {
            case 1:
                currentAction.setNumber(index);
                // The 255 test comes before the lookup, so the "all" entry is never passed to
                // getLine.
                if (index==255) valueView.setText(R.string.all_frames);
                else
                    valueView.setText(DeviceRegistry.getSelectedDevice().getConfig().getLine(index).getName());
                break;
            case 2:

                currentAction.setNumber(index);
                if (index==255) valueView.setText(R.string.all_tracks);
                else
                    valueView.setText(DeviceRegistry.getSelectedDevice().getConfig().getProgram(index).getLabel());
                break;
            case 3:

                // Types 3 and 4 both look items up with getChannel; type 3 adds the timer and type
                // words so the text matches its menu entry.
                currentAction.setNumber(index);
                if (index==255) valueView.setText(R.string.all_timers);
                else
                valueView.setText(getString(R.string.timer) + " "
                        +getString(R.string.type)+" "
                        +DeviceRegistry.getSelectedDevice().getConfig().getChannel(index).getName());
                break;
            case 4:
                currentAction.setNumber(index);
                if (index==255) valueView.setText(R.string.all_scenes);
                else
                    valueView.setText(DeviceRegistry.getSelectedDevice().getConfig().getChannel(index).getName());
                break;
        }


    }

    /**
     * Loads the option labels for the cell's type and shows the one at index when it is in range;
     * an index past the end leaves the previous text. Indices 16 to 18 then replace the text with
     * an extra label and show the number field, and any other index hides it. The slot is stored
     * last, for every type. Example: type 4 with index 17 shows extraLabels[1], makes the field
     * visible and sets slot 17.
     */
    private void showOption(int index)
    {
        switch (currentAction.getType())
        {
            case 1:
                currentLabels=getResources().getStringArray(R.array.actions_frame_labels);
                if (index<currentLabels.length)
                    optionView.setText(currentLabels[index]);
                break;
            case 2:
                currentLabels=getResources().getStringArray(R.array.actions_track_labels);
                if (index<currentLabels.length)
                    optionView.setText(currentLabels[index]);
                break;
            case 3:
                currentLabels=getResources().getStringArray(R.array.actions_timer_labels);
                if (index<currentLabels.length)
                optionView.setText(currentLabels[index]);
                break;
            case 4:
                currentLabels=getResources().getStringArray(R.array.actions_preset_labels);
                if (index<currentLabels.length)
                    optionView.setText(currentLabels[index]);
                break;
        }

        // options 16..18 take an extra number entered below
        if (index==16)
        {
            optionView.setText(extraLabels[0]);
            extraLayout.setVisibility(View.VISIBLE);
        }
        else if (index==17)
        {
            optionView.setText(extraLabels[1]);
            extraLayout.setVisibility(View.VISIBLE);
        }
        else if (index==18)
        {
            optionView.setText(extraLabels[2]);
            extraLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            extraLayout.setVisibility(View.GONE);
        }
        currentAction.setSlot(index);
    }

  @Override
    public Preset clone() throws CloneNotSupportedException {
        return (Preset) super.clone();
    }

    /**
     * Changing the mode clears both the item and option text, so save refuses until both are
     * picked again for the new type. The cell's number and slot keep their old values until then.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case modeGroupId:
                modeView.setText(modeLabel(item.getItemId()));
                currentAction.setType(item.getItemId());
                valueView.setText("");
                optionView.setText("");
                return true;
            case valueGroupId:
                showValue(item.getItemId());
                return true;
            case optionGroupId:
                showOption(item.getItemId());
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    /**
     * Adds the save and cancel items; setHasOptionsMenu in onCreateView makes this method run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pref_save_cancel_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView=inflater.inflate(R.layout.fragment_action_edit, container, false);
        setHasOptionsMenu(true);
        extraLabels=getResources().getStringArray(R.array.extra_actions_labels);

        // The fragment needs arguments here; without them getArguments returns null and this line
        // throws.
        inputIndex=getArguments().getInt("input_index");
        actionId=getArguments().getInt("pl.solnolix.action_id");

        mode1Items=DeviceRegistry.getSelectedDevice().getConfig().getVisibleLines();
        mode2Items=DeviceRegistry.getSelectedDevice().getConfig().getVisiblePrograms();
        timerItems=DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels();

        currentAction=Cell.getCurrent();

        modeView=lView.findViewById(R.id.action_mode);

        // Each view is registered for a context menu, which opens on a long press. Its click
        // listener opens the same menu, so a plain tap works too.
        registerForContextMenu(modeView);

        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().openContextMenu(v);
            }
        });

        valueView=lView.findViewById(R.id.action_value);

        registerForContextMenu(valueView);

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().openContextMenu(v);
            }
        });

        optionView=lView.findViewById(R.id.action_option);

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().openContextMenu(optionView);
            }
        });

        registerForContextMenu(optionView);
        numberEdit=lView.findViewById(R.id.arduino_number_edit);
        numberEdit.setFilters(new InputFilter[] { new IntRangeFilter("0", "100") });
        extraLayout=lView.findViewById(R.id.extra_action_layout);

        // Type 0 marks a new cell: the views stay empty and save will refuse. Otherwise the stored
        // type, number and slot are shown through the same methods the menus use, which write the
        // same number and slot back unchanged.
        if (currentAction.getType()!=0) {
            modeView.setText(modeLabel(currentAction.getType()));
            showValue(currentAction.getNumber());
            showOption(currentAction.getSlot());
            defaultValue=currentAction.getTimeout();
        }

        // For a typed cell showOption has already set the field's visibility; this block also
        // fills the field. For example, a slot 16 cell with timeout 30 shows 30, and a type 0 cell
        // shows 10. The text is set before the watcher below is added, so filling it does not call
        // setTimeout.
        if (currentAction.getSlot()==17||
                currentAction.getSlot()==16||
                currentAction.getSlot()==18)
        {
            extraLayout.setVisibility(View.VISIBLE);
            numberEdit.setText(""+defaultValue);
        }
        else
        {
            extraLayout.setVisibility(View.GONE);
        }

        // Each edit writes the number into the cell's timeout at once; nothing waits for save.
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the last timeout in place, so clearing the text does not
                // reset it.
                if (!numberEdit.getText().toString().isEmpty())
                currentAction.setTimeout(Integer.parseInt(numberEdit.getText().toString()));
            }
        });
        return lView;
    }

    /**
     * Builds the menu for the view it was opened on, told apart by view id. Mode items use ids 1
     * to 4. Item entries use each item's own number, plus 255 for the "all" entry. Option entries
     * use their label index, with 16 to 18 added only for types 2 and 4. For type 0 the item and
     * option menus get only a header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.action_mode) {
            menu.setHeaderTitle(R.string.mode);

            menu.add(modeGroupId, 1, Menu.NONE, getString(R.string.mode_frames));
            menu.add(modeGroupId, 2, Menu.NONE, getString(R.string.mode_tracks));
            menu.add(modeGroupId, 3, Menu.NONE, getString(R.string.timer));
            menu.add(modeGroupId, 4, Menu.NONE, getString(R.string.channels_preset));
        }

        if (v.getId() == R.id.action_value) {
            menu.setHeaderTitle(R.string.item);

            switch (currentAction.getType()) {
                case 1:
                    // The casts expect these lists to hold Frame objects for type 1, Track objects
                    // for type 2 and Preset objects for types 3 and 4.
                    for (int i = 0; i < mode1Items.size(); i++)
                        menu.add(valueGroupId, ((Frame) mode1Items.get(i)).getNumber(), Menu.NONE, ((Frame) mode1Items.get(i)).getName());
                    menu.add(valueGroupId, 255, Menu.NONE, getResources().getString(R.string.all_frames));

                    break;
                case 2:
                    for (int i = 0; i < mode2Items.size(); i++)
                        menu.add(valueGroupId, ((Track) mode2Items.get(i)).getNumber(), Menu.NONE, ((Track) mode2Items.get(i)).getLabel());
                    menu.add(valueGroupId, 255, Menu.NONE,getResources().getString(R.string.all_tracks));

                    break;
                case 3:
                    for (int i = 0; i < timerItems.size(); i++)
                        menu.add(valueGroupId, ((Preset) timerItems.get(i)).getNumber(), Menu.NONE, getString(R.string.timer) + " "
                                +getString(R.string.type)+" "
                                +((Preset) timerItems.get(i)).getName());
                    menu.add(valueGroupId, 255, Menu.NONE,getResources().getString(R.string.all_timers));
                    break;
                case 4:
                    for (int i = 0; i < timerItems.size(); i++)
                        menu.add(valueGroupId, ((Preset) timerItems.get(i)).getNumber(), Menu.NONE, ((Preset) timerItems.get(i)).getName());
                    menu.add(valueGroupId, 255, Menu.NONE,getResources().getString(R.string.all_scenes));
                    break;
            }
        }
        if (v.getId() == R.id.action_option) {
            menu.setHeaderTitle(R.string.option);
            switch (currentAction.getType()) {
                case 1:

                    currentLabels=getResources().getStringArray(R.array.actions_frame_labels);
                    for (int i = 0; i < currentLabels.length; i++)
                        menu.add(optionGroupId, i, Menu.NONE, currentLabels[i]);
                    break;
                case 2:
                    currentLabels=getResources().getStringArray(R.array.actions_track_labels);
                    for (int i = 0; i < currentLabels.length; i++)
                        menu.add(optionGroupId, i, Menu.NONE, currentLabels[i]);
                    menu.add(optionGroupId, 16, Menu.NONE, extraLabels[0]);
                    menu.add(optionGroupId, 17, Menu.NONE, extraLabels[1]);
                    menu.add(optionGroupId, 18, Menu.NONE, extraLabels[2]);
                    break;
                case 3:
                    currentLabels=getResources().getStringArray(R.array.actions_timer_labels);
                    for (int i = 0; i < currentLabels.length; i++)
                        menu.add(optionGroupId, i, Menu.NONE, currentLabels[i]);
                    break;
                case 4:
                    currentLabels=getResources().getStringArray(R.array.actions_preset_labels);
                    for (int i = 0; i < currentLabels.length; i++)
                        menu.add(optionGroupId, i, Menu.NONE, currentLabels[i]);
                    menu.add(optionGroupId, 16, Menu.NONE, extraLabels[0]);
                    menu.add(optionGroupId, 17, Menu.NONE, extraLabels[1]);
                    menu.add(optionGroupId, 18, Menu.NONE, extraLabels[2]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Save checks the three view texts, not the cell's fields. On success it writes the cell at
     * actionId in row inputIndex, sends that input's mode only when a device is selected and
     * synced, and pops the back stack. Every item, save included, still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()==R.id.action_save)
        {
            if (valueView.getText().toString().isEmpty()
                    ||modeView.getText().toString().isEmpty()
                    ||optionView.getText().toString().isEmpty())
                Toast.makeText(getActivity(),R.string.bad_action, Toast.LENGTH_SHORT).show();
            else
            {
                DeviceRegistry.getSelectedDevice().getConfig()
                        .getInputRow(inputIndex).setCell(actionId,currentAction);
                if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isSynced())
                    new DeviceController(this.getActivity()).sendMode(
                        DeviceRegistry.getSelectedDevice(),
                        inputIndex);
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }

        return super.onOptionsItemSelected(item);
    }

}
