/*
 * Remote screen with nine slot buttons for the selected device. A tap sends a movement command
 * with the slot index when the device is locked. UpdateReceiver marks the first eight buttons
 * active from the input usage counts whenever the update_play broadcast arrives. The receiver is
 * registered in onResume and removed in onPause, so it only acts while the screen is in front; the
 * setup menu, shown only in config mode 1, opens SceneListFragment.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

public class SlotsFragment extends Fragment {

    Button slotButton1;
    Button slotButton2;
    Button slotButton3;
    Button slotButton4;
    Button slotButton5;
    Button slotButton6;
    Button slotButton7;
    Button slotButton8;
    Button slotButton9;

    /**
     * Buttons in slot order, so list index i is both input i and the slot index sent on a tap.
     */
    ArrayList slotButtons = new ArrayList<>();

    /**
     * One instance for the fragment's whole life, because unregisterReceiver must get the same
     * object that was registered.
     */
    UpdateReceiver receiver = new UpdateReceiver();

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only buttons 0 to 7 follow the broadcast; the ninth is never activated here. A
            // button is active only when its input's usage count is exactly 1, so a count of 0 or
            // 2 clears it.
            for (int i = 0; i < 8; i++) {
                if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().getConfig().getInputAt(i).getUsageCount() == 1) {
                    ((Button) slotButtons.get(i)).setActivated(true);
                } else {
                    ((Button) slotButtons.get(i)).setActivated(false);
                }
            }
        }
    }


    private void bindSlot(Button button, final int d) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless a device is selected and locked.
                if ((DeviceRegistry.getSelectedDevice() != null) && DeviceRegistry.getSelectedDevice().isLocked()) {
                    DeviceController controller = new DeviceController(getActivity());
                    controller.sendMovement(DeviceRegistry.getSelectedDevice(), d);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // register for play state updates
        IntentFilter statusIntentFilter = new IntentFilter("pl.solnolix.action.update_play");

        // Registered as not exported, so broadcasts from other apps do not reach the receiver.
        ContextCompat.registerReceiver(
                getContext(),
                receiver,
                statusIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        if (((RemoteActivity) getActivity()).getSupportActionBar() != null)
            ((RemoteActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[1]);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slotButton1 = (Button) view.findViewById(R.id.slot1);
        slotButton2 = (Button) view.findViewById(R.id.slot2);
        slotButton3 = (Button) view.findViewById(R.id.slot3);
        slotButton4 = (Button) view.findViewById(R.id.slot4);
        slotButton5 = (Button) view.findViewById(R.id.slot5);
        slotButton6 = (Button) view.findViewById(R.id.slot6);
        slotButton7 = (Button) view.findViewById(R.id.slot7);
        slotButton8 = (Button) view.findViewById(R.id.slot8);
        slotButton9 = (Button) view.findViewById(R.id.slot9);

        // The fragment instance can outlive its view, so the list is emptied before the nine new
        // buttons are added; otherwise the indices would point at buttons from an old view.
        slotButtons.clear();
        slotButtons.add(slotButton1);
        slotButtons.add(slotButton2);
        slotButtons.add(slotButton3);
        slotButtons.add(slotButton4);
        slotButtons.add(slotButton5);
        slotButtons.add(slotButton6);
        slotButtons.add(slotButton7);
        slotButtons.add(slotButton8);
        slotButtons.add(slotButton9);

        // unnamed slots get a numbered label, except the last one
        for (int i = 0; i < slotButtons.size(); i++) {
            // A stored name wins. Otherwise slots 1 to 8 read as the zone string plus a number
            // (index 2 becomes zone 3), and the ninth keeps its layout text.
            if (!DeviceRegistry.getSelectedDevice().getConfig().getInputAt(i).getText().isEmpty()) {
                ((Button) slotButtons.get(i)).setText(DeviceRegistry.getSelectedDevice().getConfig().getInputAt(i).getText());
            } else if (i < slotButtons.size() - 1) {
                ((Button) slotButtons.get(i)).setText(getString(R.string.zone) + " " + (i + 1));
            }

            bindSlot((Button) slotButtons.get(i), i);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_slots_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The setup item is offered only in mode 1, and the mode is checked each time the view is
        // built.
        if (DeviceRegistry.getSelectedDevice().getConfig().getMode() == 1) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        View v = inflater.inflate(R.layout.fragment_slots, container, false);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setup_action) {
            Fragment f = new SceneListFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(null)
                    .commit();
        }
        // Returns true for every item, whether handled or not.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getContext().unregisterReceiver(receiver);
    }
}
