/*
 * Lists the selected device's lines (Frame objects) so they can be assigned to one zone, the
 * Preset whose index arrives in the fragment arguments. filterScenes rebuilds the shared scenes
 * list from the device config, first by the zone's channel range and then by the zone-membership
 * menu options. Menu actions, each confirmed in a dialog, change a frame's preset, name or
 * selected flag and mark it with setReversed(true). onPause, when the device is locked, sends
 * every marked frame from a background thread and clears the marks. Frame changes happen while
 * holding a lock on the config's lines list, which the sending thread also takes. onCreate must
 * resolve zone before the view and the menu read it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.sender.DeviceController;
import app.ui2.ChannelAdapter;
import pl.solnolix.px333_2_teatr.R;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ChannelListFragment extends Fragment {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Filtered view of the device's frames. filterScenes clears and refills this same list object
     * instead of assigning a new one, and the adapter is built on it.
     */
    private ArrayList scenes;

    private ChannelAdapter adapter;

    /**
     * Menu toggle; when both this and includeUnassigned are set, filterScenes applies only this
     * one.
     */
    private boolean zoneOnly = false;
    private boolean includeUnassigned = false;
    /**
     * Stays -1 until onCreate reads it from the arguments.
     */
    private int zoneIndex = -1;
    /**
     * The Preset at zoneIndex. Its range-filter flag is kept on the preset itself, not in this
     * fragment.
     */
    private Preset zone;

    /**
     * Without any filter the list holds every line. With zoneOnly only this zone's frames remain;
     * with includeUnassigned, frames with preset index 16 or more are kept as well. The adapter is
     * null on the first call from onCreateView, so the notify step is skipped there.
     */
    private void filterScenes() {
        // Starts again from the full config list each time, so turning a filter off restores
        // frames that an earlier call removed.
        scenes.clear();
        scenes.addAll(DeviceRegistry.getSelectedDevice().getConfig().getLines());

        if (zone.isRangeFiltered()) {
            ArrayList filterResult = new ArrayList();
            for ( int scene = 0; scene < scenes.size(); scene++) {
                // Both bounds are inclusive: start 10 and end 20 keep frames numbered 10 through
                // 20.
                if (((Frame)scenes.get(scene)).getNumber() >= zone.getStartChannel() && ((Frame)scenes.get(scene)).getNumber() <= zone.getEndChannel() )
                    filterResult.add(scenes.get(scene));
            }
            scenes.retainAll(filterResult);
        }


        // zoneOnly is checked first, so includeUnassigned has no effect while it is on.
        if (zoneOnly) {
            ArrayList filterResult = new ArrayList();

            for ( int scene = 0; scene < scenes.size(); scene++) {
               if (((Frame)scenes.get(scene)).getPresetIndex() == zoneIndex)
                   filterResult.add(scenes.get(scene));
            }

            scenes.retainAll(filterResult);

        } else if (includeUnassigned) {
            ArrayList filterResult = new ArrayList();

            for ( int scene = 0; scene < scenes.size(); scene++) {

                // With zoneIndex 3, frames in preset 3 or in preset 16 and above stay, and a frame
                // in preset 5 is dropped.
                if (((Frame) scenes.get(scene)).getPresetIndex() == zoneIndex || ((Frame) scenes.get(scene)).getPresetIndex() >= 16)
                    filterResult.add(scenes.get(scene));
            }

            scenes.retainAll(filterResult);

        }
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The zone index is stored under the same argument key that onCreate reads back.
     */
    public static ChannelListFragment newInstance(int channelIndex) {
        Bundle args = new Bundle();
        args.putInt("pl.solnolix.px333_2_teatr", channelIndex);
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.setArguments( args);
        return fragment;
    }

    /**
     * Acts only on frames in the current filtered list. Assigning (true) loads the zone preset
     * into each frame that is unassigned (index 16 or more) and renames it. Clearing (false)
     * resets the frames that are in this zone. Frames in any other zone below 16 are left alone
     * and clear allSelected, which brings up the "already taken" snackbar after either action.
     */
    private void applyZoneAssignment(boolean isActive) {
        boolean allSelected = true;
        // The background sender in onPause takes this same lock, so it never reads a frame while
        // it is half changed.
        synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
            for(Frame frame : (ArrayList<Frame>) scenes) {
                if (frame.getPresetIndex() == zoneIndex || frame.getPresetIndex()>= 16) {
                    if (isActive && frame.getPresetIndex() != zoneIndex) {
                        frame.loadPreset(zone);
                        // Marks the frame so the next onPause sends it to the device.
                        frame.setReversed(true);
                        // Frame numbers start at 0, so frame 0 is named "Channel 1".
                        frame.setName("Channel " +
                                (frame.getNumber() + 1)
                             );
                    } else if (!isActive && frame.getPresetIndex() == zoneIndex) {
                        frame.reset();
                        frame.setReversed(true);
                    }
                } else {
                    if (allSelected == true && frame.getPresetIndex() != zoneIndex)
                        allSelected=false;
                }
            }
        }

        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            if (!allSelected)
                Snackbar.make(getView(),R.string.some_channels_already_taken,Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Only frames of this zone that are not yet selected are changed and marked, so onPause sends
     * just those. Frames hidden by the current filter are not touched.
     */
    private void enableSliders() {
        synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
            for(Frame frame : (ArrayList<Frame>) scenes) {
                if (frame.getPresetIndex() == zoneIndex && !frame.isSelected()) {
                    frame.setSelected(true);
                    frame.setReversed(true);
                }
            }
        }
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors enableSliders: only frames of this zone that are currently selected are cleared and
     * marked.
     */
    private void disableSliders() {
        synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
            for(Frame frame : (ArrayList<Frame>) scenes ) {
                if (frame.getPresetIndex() == zoneIndex && frame.isSelected()) {
                    frame.setSelected(false);
                    frame.setReversed(true);
                }
            }
        }
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * actionIndex is a menu item id, and onOptionsItemSelected passes only the four handled here.
     * Each case sets the message and the work run by OK, so nothing changes until the user
     * confirms.
     */
    private void showActionDialog(int actionIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_alert);
        switch(actionIndex) {
            case R.id.menu_filter_zone:
                builder.setMessage(getString(R.string.apply_zone_range_to_channel_description)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        applyZoneAssignment(true);
                    }
                });
                break;
            case R.id.menu_clear_zone:
                builder.setMessage(getString(R.string.clear_channel_from_zone_description)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        applyZoneAssignment(false);
                    }
                });
                break;
            case R.id.menu_enable_sliders:
                builder.setMessage(getString(R.string.start_fade_for_all_channels_of_this_zone_description)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enableSliders();
                    }
                });
                break;

            case R.id.menu_disable_sliders:
                builder.setMessage(getString(R.string.stop_fade_for_all_channels_of_this_zone_description)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        disableSliders();
                    }
                });
                break;
        }

        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was made through newInstance.
        zoneIndex = getArguments().getInt("pl.solnolix.px333_2_teatr");
        // zone is resolved once here. onCreateView and onCreateOptionsMenu dereference it, so this
        // must run first.
        zone = DeviceRegistry.getSelectedDevice().getConfig().getChannel(zoneIndex);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_list, menu);
        // Each checked state mirrors the current filter state. That is why invalidateOptionsMenu
        // after a range change refreshes the range item.
        menu.findItem(R.id.menu_filter_range).setChecked(zone.isRangeFiltered());
        menu.findItem(R.id.menu_filter_by_zone).setChecked(zoneOnly);
        menu.findItem(R.id.menu_filter_include_unassigned_channels).setChecked(includeUnassigned);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list_fragment, container, false);
        ( (TextView) view.findViewById(R.id.txt_assing_channels_header)).setText(getString(R.string.assign_channels_to_zone) + " - " + zone.getName());
        recyclerView = (RecyclerView) view.findViewById(R.id.scene_list_recyclerview);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        layoutManager = new LinearLayoutManager( getActivity());
        // Sized for 512 entries, the line count that the exporter and importer walk.
        scenes = new ArrayList(512);




        recyclerView.setLayoutManager(layoutManager);


        // Runs before the adapter exists, so the list is filled without a notify and the adapter
        // starts with the filtered data.
        filterScenes();
        adapter = new ChannelAdapter(scenes, zoneIndex);
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_filter_zone:
            case R.id.menu_clear_zone:
            case R.id.menu_enable_sliders:
            case R.id.menu_disable_sliders:
                showActionDialog(id);

                return true;
            case R.id.menu_filter_by_zone:
                    // Flips the item and the flag together and then refilters, keeping the check
                    // mark and the list in step.
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        zoneOnly = true;
                    } else {
                        zoneOnly = false;
                        item.setChecked(false);
                    }
                    filterScenes();
                    return true;
            case R.id.menu_filter_range:
                // When the range filter is off, the dialog sets the range. Its callback ignores
                // its argument, refilters, and rebuilds the menu so the check mark is read from
                // zone.isRangeFiltered().
                if (!item.isChecked()) {

                    ZoneRangeFragment newFragment = ZoneRangeFragment.newInstance(zoneIndex);

                    newFragment.setListener(new ZoneRangeFragment.OnRangeSetListener(){
                        @Override
                        public void onRangeSet(boolean set) {
                            filterScenes();
                            getActivity().invalidateOptionsMenu();

                        }
                    });
                    newFragment.show( getFragmentManager(), "filterDialog");
                }
                else {
                    // When the range filter is on, it is turned off on the zone itself, so the
                    // change lasts beyond this fragment.
                    zone.setRangeFiltered(false);

                    filterScenes();
                    getActivity().invalidateOptionsMenu();

                }
                return true;
            case R.id.menu_filter_include_unassigned_channels:
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        includeUnassigned = true;
                    } else {
                        includeUnassigned = false;
                        item.setChecked(false);
                    }
                    filterScenes();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Nothing is sent while the device is not locked, and in that case the marks stay for a
        // later pause.
        if( DeviceRegistry.getSelectedDevice().isLocked() ) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This local list is the full config list, not the filtered field, so marks
                    // made from any zone screen are sent.
                    ArrayList scenes = DeviceRegistry.getSelectedDevice().getConfig().getLines();

                    // Marks are read and cleared under the lines' lock, so an edit made meanwhile
                    // on the UI thread is either sent now or kept for the next pause.
                    synchronized (scenes) {
                        int count = scenes.size();
                        int last = -1;
                        if (count > 0) {
                            // Finds the number of the highest-placed marked frame, which every
                            // send receives as last. With marked frames numbered 4 and 9, last is
                            // 9.
                            for (int i = count - 1; i >= 0; i--) {
                                if (((Frame) scenes.get(i)).isReversed()) {
                                    last = ((Frame) scenes.get(i)).getNumber();
                                    break;
                                }
                            }
                        }
                        // The config's ready flag is cleared only when at least one frame is
                        // marked.
                        if (last != -1)
                            DeviceRegistry.getSelectedDevice().getConfig().setReady(false);
                        Log.d("BLE", "ile kanalow jest  " + count + " ostatni kanal " + last);
                        DeviceController controller;
                        for (int i = 0; i < count; i++) {
                            Frame frame = (Frame) scenes.get(i);
                            if (frame.isReversed()) {
                                // Mode is 0 for a frame outside this zone, 1 for one in the zone
                                // that is not selected, and 2 for one that is selected.
                                int mode = 0;

                                if (frame.getPresetIndex() == zoneIndex)
                                    mode = frame.isSelected() ? 2 : 1;

                                // The lock is checked again for each frame, so sending stops
                                // partway if the device unlocks during the loop.
                                if (DeviceRegistry.getSelectedDevice().isLocked()) {
                                    controller = new DeviceController();
                                    controller.sendChannelSliderWithLast(DeviceRegistry.getSelectedDevice(), frame.getNumber(), mode, frame.getPresetIndex(), frame.getSortOrder(), last);
                                }

                            }
                            // Every frame's mark is cleared whether or not a send happened for it.
                            frame.setReversed(false);
                        }
                    }

                }
            });
            thread.start();
        }
        // The sending thread runs on its own, so the pause is not held up by the sends.
        super.onPause();
    }
}
