/*
 * Shows the action cells of one input row of the selected device that have a type set, and lets
 * the user add, open, delete or clear them and rename the input. onCreateView reads the input
 * index from the arguments, copies the typed cells into entries and gives that list to
 * ActionAdapter. Adding or tapping an entry stores a cell with Cell.setCurrent and opens
 * ActionEditFragment on the back stack. The adapter writes changes back to the input row and, when
 * the device is locked, sends the row through DeviceController; the confirm item saves the name
 * and leaves the screen.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.device.Cell;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;

public class ActionListFragment extends Fragment {

    /**
     * Every cell of the input row, in row order; entries holds only the ones whose type is not 0.
     */
    private ArrayList actions;
    private ArrayList entries;
    private ActionAdapter adapter;
    /**
     * Index of the input row being edited. It is set in onCreateView, which runs before
     * onViewCreated reads it.
     */
    private int inputIndex;

    EditText nameEdit;

    /**
     * Redraws the rows from the cell objects held in entries, which may have changed while an edit
     * screen was on top. adapter stays null until onCreateView has run.
     */
    @Override
    public void onResume() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.name_text);
        nameEdit.setText(DeviceRegistry.getSelectedDevice().getConfig().getInputAt(inputIndex).getText());
        // Input 8 keeps its name fixed: with no key listener the field still shows the text but
        // typing does not change it, and onOptionsItemSelected never sends a name for this input
        // either.
        if (inputIndex == 8) {
            nameEdit.setKeyListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_action_list, container, false);

        // Falls back to input 0 when the argument is absent; getArguments itself must not be null.
        inputIndex = getArguments().getInt("input_index", 0);

        entries = new ArrayList();
        actions = DeviceRegistry.getSelectedDevice().getConfig().getInputRow(inputIndex).getCells();

        for (int i = 0; i < actions.size(); i++) {
        }

        // only cells with a type set are listed
        for (int i = 0; i < 16; i++) {

            // Reads cells 0 to 15 whatever actions.size is, so the row must hold at least 16
            // cells. Type 0 is the empty state that clear and removeEntry write back, so reset
            // cells drop out of the list.
            if (((Cell) actions.get(i)).getType() != 0) {
                entries.add(actions.get(i));
            }
        }

        final ListView list = (ListView) v.findViewById(R.id.timeline);

        adapter = new ActionAdapter(getActivity(), entries, inputIndex);
        list.setAdapter(adapter);

        ImageButton addButton = (ImageButton) v.findViewById(R.id.plus_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds at most 16 entries, one per row cell.
                if (adapter.getCount() < 16) {
                    Fragment f = new ActionEditFragment();
                    Bundle b = new Bundle();
                    b.putInt("input_index", inputIndex);
                    // The new entry's id is the current count, and the cell at that index of the
                    // full row is made current. For example, with 3 listed entries the id is 3 and
                    // actions cell 3 is handed over.
                    b.putInt("pl.solnolix.action_id", adapter.getCount());
                    Cell.setCurrent((Cell) actions.get(adapter.getCount()));
                    f.setArguments(b);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, f)
                            .addToBackStack(null)
                            .commit();
                } else {
                    Toast.makeText(getActivity(), R.string.maximum_exceeded, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment f = new ActionEditFragment();
                Bundle b = new Bundle();
                b.putInt("input_index", inputIndex);
                b.putInt("pl.solnolix.action_id", position);
                // Here the id is the row position, and the current cell is the listed entry
                // itself.
                Cell.setCurrent((Cell) adapter.getItem(position));
                f.setArguments(b);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, f)
                        .addToBackStack(null)
                        .commit();
            }
        });


        // Without this, the confirm and clear items from onCreateOptionsMenu would not be shown.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_confirm_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm_action) {

            // The name is stored in the config first, so it is kept even when the device is not
            // locked and no command goes out.
            DeviceRegistry.getSelectedDevice().getConfig().getInputAt(inputIndex).setText(nameEdit.getText().toString());
            if (inputIndex != 8) {
                if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().isLocked()) {
                    DeviceController controller = new DeviceController(getActivity());
                    controller.sendNameCommand(DeviceRegistry.getSelectedDevice(), inputIndex, nameEdit.getText().toString());
                }
            }
            // Leaves the screen by popping the back stack entry that was added when it was opened.
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        // Clearing resets every listed cell and empties the list. The call then still falls
        // through to super, whose result is returned.
        if (item.getItemId() == R.id.clear_action) {
            if (adapter != null) {
                adapter.clear();
            }
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter over entries. The same list is given to ArrayAdapter and kept in items, so add,
     * remove and clear on the adapter change items too. index names the input row that changes are
     * written back to and sent for.
     */
    public static class ActionAdapter extends ArrayAdapter {

        ArrayList items;

        Context context;

        int index;

        public ActionAdapter(Context context, ArrayList cells, int index) {
            super(context, 0, cells);
            this.items = cells;
            this.index = index;
            this.context = context;
        }

        /**
         * Sets the main text from the cell's number, read by type: 1 gives a line name, 2 a
         * program label, 3 an outlet channel text and 4 a channel name. Each type has a limit at
         * or above which an "any" string is shown instead. For example, type 2 with number 8 shows
         * function_zone_any, while number 3 shows the label of program 3. Any other type leaves
         * the text as it was.
         */
        private void bindValueText(Cell c, int number, TextView view) {

            switch (c.getType()) {
                case 1:
                    if (number >= 512) {
                        view.setText(R.string.function_play_any);
                    } else {
                        view.setText(DeviceRegistry.getSelectedDevice().getConfig().getLine(number).getName());
                    }
                    break;

                case 2:
                    if (number >= 8) {
                        view.setText(R.string.function_zone_any);
                    } else {
                        view.setText(DeviceRegistry.getSelectedDevice().getConfig().getProgram(number).getLabel());
                    }
                    break;

                case 3:
                    if (number >= 16) {
                        view.setText(R.string.function_channel_any);
                    } else {
                        // Types 3 and 4 both look up getChannel. Type 3 puts the outlet and
                        // channel strings in front of the name; type 4 shows the bare name.
                        view.setText(context.getString(R.string.outlet) + " " + context.getString(R.string.channel) + " " + DeviceRegistry.getSelectedDevice().getConfig().getChannel(number).getName());
                    }
                    break;

                case 4:
                    if (number >= 16) {
                        view.setText(R.string.function_playlist_any);
                    } else {
                        view.setText(DeviceRegistry.getSelectedDevice().getConfig().getChannel(number).getName());
                    }
                    break;
            }
        }


        /**
         * Picks the unit text from a per-type string array, using the slot as the index; a slot
         * past the array's end leaves the text unchanged. The fade check that follows runs for
         * every type and overrides anything set here.
         */
        private void bindUnitText(Cell c, int slot, TextView view) {

            switch (c.getType()) {
                case 1:
                    String[] modes = context.getResources().getStringArray(R.array.actions_frame_labels);
                    if (slot < modes.length) {
                        view.setText(modes[slot]);
                    }
                    break;

                case 2:
                    String[] zones = context.getResources().getStringArray(R.array.actions_track_labels);
                    if (slot < zones.length) {
                        view.setText(zones[slot]);
                    }
                    break;

                case 3:
                    String[] channels = context.getResources().getStringArray(R.array.actions_timer_labels);
                    if (slot < channels.length) {
                        view.setText(channels[slot]);
                    }
                    break;

                case 4:
                    String[] presets = context.getResources().getStringArray(R.array.actions_preset_labels);
                    if (slot < presets.length) {
                        view.setText(presets[slot]);
                    }
                    break;
            }

            // options 16 to 18 show the fade value with its sign
            if (slot == 16) {
                // For example, slot 17 with a timeout of 10 gives the fade_in string followed by "
                // -10".
                view.setText(context.getString(R.string.fade_in) + " " + "+" + c.getTimeout());
            } else if (slot == 17) {
                view.setText(context.getString(R.string.fade_in) + " " + "-" + c.getTimeout());
            } else if (slot == 18) {
                view.setText(context.getString(R.string.fade_in) + " " + "=" + c.getTimeout());
            }
        }

        /**
         * Appends a cell while fewer than 16 are listed. The cell's number is set to the current
         * count before it is added, so with 2 entries it gets 2 and lands at items index 2, which
         * is also the row cell that setCell then overwrites.
         */
        public void addEntry(Cell a) {
            if (getCount() < 16) {
                a.setNumber(getCount());
                super.add(a);

                // After super.add the new cell is last in items, because items is the adapter's
                // own list.
                int emptyIndex = items.size() - 1;
                DeviceRegistry.getSelectedDevice().getConfig().getInputRow(index).setCell(emptyIndex, (Cell) items.get(emptyIndex));

                // The row is sent only when a device is selected and locked; otherwise the change
                // stays local.
                if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().isLocked()) {
                    DeviceController controller = new DeviceController(context);
                    controller.sendMode(DeviceRegistry.getSelectedDevice(), index);
                }
            } else {
                Toast.makeText(getContext(), R.string.maximum_exceeded, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Routes ArrayAdapter.add through addEntry, so the 16-entry limit and the write-back apply
         * to every add.
         */
        @Override
        public void add(@Nullable Object a) {
            addEntry((Cell) a);
        }

        @Override
        public void clear() {
            // Resets each listed cell to the empty state used elsewhere: type 0, slot -1, timeout
            // 10. These are the cell objects taken from the input row's cell list, so the row sees
            // the reset. super.clear then empties the list and refreshes the view.
            for (int i = 0; i < items.size(); i++) {
                ((Cell) items.get(i)).setType(0);
                ((Cell) items.get(i)).setSlot(-1);
                ((Cell) items.get(i)).setTimeout(10);
            }
            super.clear();

            if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().isLocked()) {
                DeviceController controller = new DeviceController(context);
                controller.sendMode(DeviceRegistry.getSelectedDevice(), index);
            }

        }

        public void removeEntry(Cell a) {

            a.setType(0);
            a.setSlot(-1);
            a.setTimeout(10);
            // getPosition must run before super.remove. After removal the cell is no longer in the
            // list, so its position would be lost.
            DeviceRegistry.getSelectedDevice().getConfig().getInputRow(index).resetCell(getPosition(a));
            super.remove(a);
            if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().isLocked()) {
                DeviceController controller = new DeviceController(context);
                controller.sendMode(DeviceRegistry.getSelectedDevice(), index);
            }

            notifyDataSetChanged();
        }

        /**
         * Routes ArrayAdapter.remove through removeEntry, so every removal also resets the cell
         * and updates the row.
         */
        @Override
        public void remove(@Nullable Object a) {
            removeEntry((Cell) a);
        }

        /**
         * Asks before deleting. The message names the cell's target using the same type limits as
         * bindValueText, and only the delete button calls removeEntry; cancel just closes the
         * dialog. A cell of any other type gets a dialog with no message.
         */
        public void confirmDelete(final Cell c) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            if (c.getType() == 2) {
                if (c.getNumber() >= 8) {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete) + ": " + '"' + getContext().getString(R.string.function_zone_any) + '"' + " " + context.getString(R.string.please_check));
                } else {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete) + ": " + '"' + DeviceRegistry.getSelectedDevice().getConfig().getProgram(c.getNumber()).getLabel() + '"' + " " + context.getString(R.string.please_check));
                }
            } else if (c.getType() == 1) {
                if (c.getNumber() >= 512) {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_track) + ": " + '"' + getContext().getString(R.string.function_play_any) + '"' + " " + context.getString(R.string.please_check));
                } else {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_track) + ": " + '"' + DeviceRegistry.getSelectedDevice().getConfig().getLine(c.getNumber()).getName() + '"' + " " + context.getString(R.string.please_check));
                }
            } else if (c.getType() == 4) {
                if (c.getNumber() >= 16) {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_playlist) + ": " + '"' + getContext().getString(R.string.function_playlist_any) + '"' + " " + context.getString(R.string.please_check));
                } else {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_playlist) + ": " + '"' + DeviceRegistry.getSelectedDevice().getConfig().getChannel(c.getNumber()).getName() + '"' + " " + context.getString(R.string.please_check));
                }
            } else if (c.getType() == 3) {
                if (c.getNumber() >= 16) {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_channel) + ": " + '"' + getContext().getString(R.string.function_channel_any) + '"' + " " + context.getString(R.string.please_check));
                } else {
                    dialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete_channel) + ": " + '"' + DeviceRegistry.getSelectedDevice().getConfig().getChannel(c.getNumber()).getName() + '"' + " " + context.getString(R.string.please_check));
                }
            }

            dialogBuilder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeEntry(c);
                }
            });

            dialogBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            dialogBuilder.create().show();
        }

        /**
         * Reuses convertView when one is given. The trash listener is set again on every call, so
         * a recycled row deletes the cell now at its position rather than the one it showed
         * before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            final Cell cell = (Cell) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_overview, parent, false);
            }

            TextView valueTitle = (TextView) convertView.findViewById(R.id.amount_text);
            // The value text comes from getNumber and the unit text from getSlot.
            bindValueText(cell, cell.getNumber(), valueTitle);

            TextView unitTitle = (TextView) convertView.findViewById(R.id.unit_text);
            bindUnitText(cell, cell.getSlot(), unitTitle);

            ImageButton trashButton = (ImageButton) convertView.findViewById(R.id.trash_button);
            trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(cell);
                }
            });
            return convertView;
        }

    }


}
