/*
 * Shows the selected device's frames as a tabbed pager, one tab per visible channel preset, and
 * lets the user toggle, fade, sort, drag and edit frames, sending changes to the device when it is
 * synced. PagerFragment builds the tabs from the config's visible channels and puts the config's
 * visible lines in the static allItems. Each PageFragment filters allItems into its own items list
 * when its view is created. Sorting and renumbering set each frame's sort order to its row index,
 * and row refreshes use getSortOrder() as the adapter position. Broadcasts received between a
 * page's onResume and onPause refresh rows and resync the counts list; the mute and unmute menu
 * items make the next broadcast redraw the whole list.
 */
package pl.solnolix.px333_2_teatr.ui;

import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.sender.DeviceController;
import ui.ConfigFragment;
import app.ui.MenuFragment;
import app.ui.RadioChoiceFragment;
import app.ui.SceneEditFragment;
import app.ui.ZoneListFragment;
import app.ui2.DmxChannelAdapter;
import app.ui2.DragCallback;
import app.ui2.StoragePermissionFragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.view.SlidingTabLayout;
import androidx.core.content.ContextCompat;

public class PagerFragment extends Fragment implements SceneEditFragment.SceneEditListener {
    private PagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Static and shared by every page: filled from the config's visible lines in onCreateView,
     * then read by each PageFragment's onCreateView, so the pager's view has to be built before
     * its pages.
     */
    private static List allItems;
    /**
     * Set from the config mode each time the pager's view is created; mode 1 is the only value
     * that turns on this fragment's options menu.
     */
    public static int viewMode;
    /**
     * Read when the fragment is constructed, and again in onResume; null while no device is
     * selected.
     */
    private ArrayList pageTabs = DeviceRegistry.getSelectedDevice() != null ? DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels() : null;

    @Override
    public void onSceneAdded(int position) {

    }

    /**
     * Re-reads the tab list, because the selected device or its visible channels may have changed
     * while the fragment was paused, then rebinds the tabs and asks the adapter to rebuild its
     * pages.
     */
    @Override
    public void onResume() {
        pageTabs = DeviceRegistry.getSelectedDevice() != null ? DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels() : null;

        if (pageTabs != null) {
                // tabLayout exists only after onCreateView took the path with a selected device,
                // so this skips the rebind for the empty layout.
                if (tabLayout != null) {
                    tabLayout.setViewPager(viewPager);
                    pagerAdapter.notifyDataSetChanged();
                }
        }
        // Update listening is started only for a synced device, which is the same check the pages
        // make before sending anything.
        if (DeviceRegistry.getSelectedDevice() != null  && DeviceRegistry.getSelectedDevice().isSynced()) {
            new DeviceController(getActivity()).listenForUpdates(DeviceRegistry.getSelectedDevice());
        }
        // The title comes from the first entry of the nav string array.
        if (((RemoteActivity) getActivity()).getSupportActionBar() != null) {
            ((RemoteActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[0]);
        }
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called back by the scene editor, whose target fragment each page sets to this parent;
     * position indexes the config's full frame list.
     */
    @Override
    public void onSceneEdited(int position) {
        // The editor has stored the scene; it goes to the device as the editor sends it without a target.
        Frame scene = DeviceRegistry.getSelectedDevice().getConfig().getLine(position);
        // Settings go out only while the device reports itself locked; otherwise the edit stays
        // local.
        if (DeviceRegistry.getSelectedDevice().isLocked()) new DeviceController(getActivity()).sendChannelSettings(DeviceRegistry.getSelectedDevice(), scene.getNumber(), scene.getPresetIndex(), scene.getMask());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_page, menu);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no device selected the pager stays empty.
        if (DeviceRegistry.getSelectedDevice() == null) {
            return inflater.inflate(R.layout.fragment_pager, container, false);
        }
        // The split of the config's lines is started before the visible lines are read into
        // allItems for the pages.
        DeviceRegistry.getSelectedDevice().getConfig().splitLinesInBackground();
        allItems = DeviceRegistry.getSelectedDevice().getConfig().getVisibleLines();
        View view = inflater.inflate(R.layout.fragment_pager, container, false);

        // A device with no visible channels sends the user to the menu screen instead, pushed on
        // the back stack.
        if (pageTabs.size() == 0) {
            MenuFragment menuFragment = new MenuFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, menuFragment)
                    .addToBackStack(null)
            .commit();

        }

        // The adapter and tab strip are wired only when a tab list exists; getCount reads pageTabs
        // directly.
        if (pageTabs != null) {
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            pagerAdapter = new PagePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
            tabLayout.setViewPager(viewPager);


        }
        viewMode = DeviceRegistry.getSelectedDevice().getConfig().getMode();

        // Mode 1 shows the pager's menu (config, storage, zones); any other mode hides it.
        if (viewMode == 1) {
                setHasOptionsMenu(true);
            } else {
                setHasOptionsMenu(false);
            }
        return view;
    }

    /**
     * Each item replaces the main content frame and pushes it on the back stack, so the back
     * button returns to the pager.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_config) {
            ConfigFragment configFragment = new ConfigFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, configFragment)
                    .addToBackStack(ConfigFragment.class.getName())
                    .commit();
            return true;
        }
        if (id == R.id.menu_storage) {
            StoragePermissionFragment storageFragment = new StoragePermissionFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, storageFragment)
                    .addToBackStack(ConfigFragment.class.getName())
                    .commit();
            return true;
        }
        if (id == R.id.menu_zones) {
            ZoneListFragment zoneListFragment = new ZoneListFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, zoneListFragment)
                    .addToBackStack(ZoneListFragment.class.getName())
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A state-keeping pager adapter: pages that scroll far off-screen are destroyed and rebuilt
     * from their arguments through getItem.
     */
    class PagePagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<PageFragment> fragments = new ArrayList<>();


    public PagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

        @Override
        public int getCount() {
            return pageTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // pageTabs holds untyped elements, so each is cast to Preset.
            return ((Preset) pageTabs.get(position)).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // The tab index goes in under "num" and the preset number under "index"; PageFragment
            // reads them back into tabIndex and presetNumber.
            return PageFragment.newInstance(position, ((Preset) pageTabs.get(position)).getNumber());
        }
    }
    /**
     * One tab's grid of frames; it also handles the adapter's click, long-click and edit events.
     */
    public static class PageFragment extends Fragment implements DmxChannelAdapter.ItemListener {
        RecyclerView recyclerView;
        /**
         * Number of this tab's preset, used to address the config channel and the device.
         */
        int presetNumber;
        /**
         * Pager position of this tab; frames belong to the tab when their preset size equals it,
         * and it indexes the visible channels for the grid width.
         */
        int tabIndex;
        public final ArrayList<Frame> items = new ArrayList<>();
        /**
         * Repeat counts indexed by sort order, kept in step by syncCounts.
         */
        ArrayList counts;
        DmxChannelAdapter adapter;
        /**
         * Scene editor made in onCreateView; onItemEdit relies on it, so editing is only possible
         * on a page built with a selected device.
         */
        SceneEditFragment picker;
        UpdateReceiver updateReceiver = new UpdateReceiver();
        /**
         * Set by mute and unmute all so the next update broadcast redraws every row and then
         * clears it.
         */
        boolean pendingRefresh = false;
        private ItemTouchHelper touchHelper;

        /**
         * Makes each frame's sort order its current list index, records the frame count on the
         * tab's channel, and pushes channel states to a synced device. For three frames with
         * orders 4, 7, 9 the orders become 0, 1, 2.
         */
        private void renumberAndSave() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSortOrder(i);
            }
            DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetNumber).setSequence(items.size());
            if (DeviceRegistry.getSelectedDevice().isSynced()) {
                new DeviceController(getActivity()).sendChannelStates();
            }
        }

        /**
         * Sort dialog handler: choice 0 sorts by name ignoring case, choice 1 by frame number;
         * order value 3 reverses either sort, and any other choice leaves the list as it is before
         * renumbering.
         */
        private RadioChoiceFragment.OnChoiceListener buildSortListener() {
            return new RadioChoiceFragment.OnChoiceListener() {
                @Override
                public void onChoiceSelected(int selected, final int order) {
                    if (selected == 0) {
                        Collections.sort(items, new Comparator<Frame>() {
                            @Override
                            public int compare(Frame item, Frame item2) {
                                int cmp = item.getName().compareToIgnoreCase(item2.getName());
                                // Negating the comparison flips the order, so names "A" and "b"
                                // give "b" before "A" when order is 3.
                                if (order == 3) cmp *= -1;
                                return Integer.signum(cmp);
                            }
                        });
                    } else if (selected == 1) {
                        Collections.sort(items, new Comparator<Frame>() {
                            @Override
                            public int compare(Frame item, Frame item2) {
                                int cmp = 0;
                                // Explicit comparison yields -1, 0 or 1 without subtracting the
                                // numbers.
                                if (item.getNumber() < item2.getNumber()) {
                                    cmp = -1;
                                } else if (item.getNumber() > item2.getNumber()){
                                    cmp = 1;
                                }
                                if (order == 3) cmp *= -1;
                                return cmp;
                            }
                        });
                    }

                    // Renumbering must come before the redraw so row positions and sort orders
                    // agree again.
                    PageFragment.this.renumberAndSave();
                    PageFragment.this.adapter.notifyDataSetChanged();
                }
            };
        }

        // Copies each frame's repeat count into counts at the frame's sort position, on the calling
        // (main) thread, where items are also sorted and dragged
        private void syncCounts() {
            // The runnable is run in place, not posted, so the copy happens at once on the
            // caller's thread.
            new Runnable() {
                @Override
                public void run() {
                    if (counts != null) {

                        for (Frame item : items) {
                            // A sort order equal to the list size appends a count; one inside the
                            // list replaces the count there; a negative one is skipped.
                            if (item.getSortOrder() >= counts.size()) {
                                counts.add(item.getSortOrder(), item.getRepeatCount());
                            } else if (item.getSortOrder() >= 0) {
                                counts.set(item.getSortOrder(), item.getRepeatCount());
                            }
                        }
                    }
                }
            }.run();

        }

        /**
         * The arguments survive the page being rebuilt by the state-keeping pager; onCreate reads
         * them back.
         */
        static PageFragment newInstance(int position, int id) {
            PageFragment pageFragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("num", position);
            args.putInt("index", id);
            pageFragment.setArguments(args);
            return pageFragment;
        }
        @Override
        public void onResume() {
            if (DeviceRegistry.getSelectedDevice() != null) {
                // Marks the selected device visible while a page is in the foreground.
                DeviceRegistry.getSelectedDevice().setVisible(true);
            }
            IntentFilter intentFilter = new IntentFilter("pl.solnolix.action.update_play");
            // onPause unregisters this receiver, so these two calls need to stay paired.
            ContextCompat.registerReceiver(getContext(), updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            getActivity().invalidateOptionsMenu();
            super.onResume();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }


          /**
           * Sets the fade time of every selected frame to value and redraws each one at its list
           * index; unselected frames keep their fade time.
           */
          public void applyToSelected (int value) {
                    if (items != null) {
                        for (int i=0; i<items.size(); i++) {
                            if (items.get(i).isSelected() == true) {
                                items.get(i).setFadeTime(value);

                                    if (adapter != null) {
                                        this.adapter.notifyItemChanged(i);
                                    }
                            }

                        }
                    }
        }

        /**
         * Long-pressing a row starts a drag through the helper attached in onCreateView.
         */
        @Override
        public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
            touchHelper.startDrag(viewHolder);
        }

        /**
         * number is the frame number the adapter reports; the editor gets it with the edit-mode
         * flag.
         */
        @Override
        public void onItemEdit(int number) {
            // The scene editor takes the pager's place; saving stores the scene and comes back.
            Bundle args = new Bundle();
            args.putBoolean("isInEditMode", true);
            args.putInt("sceneIndex", number);
            // The same editor instance is reused for each edit, with its arguments replaced every
            // time.
            picker.setArguments(args);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, picker)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // presetNumber takes the number stored as "index" and tabIndex the index stored as
            // "num"; without arguments they fall back to -1 and 1.
            presetNumber = getArguments() != null ? getArguments().getInt("index") : -1;
            tabIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        /**
         * A selected frame opens the slider dialog; an unselected one toggles its repeat count
         * between 2 and 0 and sends option 1 to a synced device.
         */
        @Override
        public void onItemClick(int position) {
            // Looks the frame up in the show's full frame list by the frame number the adapter
            // reports, which is its index there.
            final Frame frame =  DeviceRegistry.getSelectedDevice().getConfig().getLine(position);
            if (frame.isSelected() == true) {
                SliderDialog sliderDialog = SliderDialog.newInstance(position);
                sliderDialog.setVolumeListener(new SliderDialog.SliderChangeListener() {
							@Override
							public void onVolumeChanged(int value) {
								// The row is found by sort order, which matches its adapter
								// position after renumbering.
								adapter.notifyItemChanged(frame.getSortOrder());
							
							}
						});
                sliderDialog.show(getFragmentManager(), "Slider");
            } else if (frame.getRepeatCount() == 0 || frame.getRepeatCount() == 3) {
                // Counts 0 and 3 both switch on to 2 and send 1, so a frame at 3 goes to 2 with
                // value 1.
                frame.setRepeatCount(2);
                adapter.notifyItemChanged(frame.getSortOrder());
                if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(getActivity()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 1, 1, frame.getNumber());
                }

            } else {
                // Any other count, such as 2, switches off to 0 and sends 0.
                frame.setRepeatCount(0);
                adapter.notifyItemChanged(frame.getSortOrder());
                if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(getActivity()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 1, 0, frame.getNumber());
                } 
            }

        }
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_frame, menu);
        }
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_list, container, false);
            // A page restored with no device selected stays empty.
            if (DeviceRegistry.getSelectedDevice() == null) {
                return view;
            }
            setHasOptionsMenu(true);
            picker = new SceneEditFragment();
            // Targeting the parent pager lets the editor's callbacks reach onSceneEdited there.
            picker.setTargetFragment(getParentFragment(), 0);
            recyclerView = (RecyclerView) view.findViewById(R.id.frames_list);

            items.clear();
            // Only frames whose preset size equals this tab's index go on the page.
            for (int i=0;i<allItems.size();i++) {
                if(((Frame) allItems.get(i)).getPresetSize() == tabIndex)
                    {
                        items.add((Frame) allItems.get(i));

                    }
            }
            // The channel's sequence is set to this page's frame count before sorting.
            DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetNumber).setSequence(items.size());
            // Uses Frame's natural ordering.
            Collections.sort(items);
            if(items.size() > 0) {
                // If the last frame's sort order is not the last index, the orders have gaps or
                // are out of step, so the page renumbers and saves; for orders 0, 1, 5 they become
                // 0, 1, 2.
                if (items.get(items.size() - 1).getSortOrder() != items.size() - 1) {
                    renumberAndSave();
                }
            }
            // counts starts as one zero per frame, so syncCounts only overwrites entries.
            counts = new ArrayList<Integer>(Collections.nCopies(items.size(), 0));
            syncCounts();
            // The preset's position value is passed to the adapter and also used as the grid's
            // column count.
            adapter = new DmxChannelAdapter(getActivity(), items, ((Preset) DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels().get(tabIndex)).getPosition(), this);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ((Preset) DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels().get(tabIndex)).getPosition());

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);

            // The drag callback works on the same adapter, so dragged rows move within items.
            DragCallback callback = new DragCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            System.out.println(allItems.size());
            setHasOptionsMenu(true);
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // Both mute items mark a full refresh, send option 2 for the whole preset when synced,
            // and update local fade times.
            if (id == R.id.menu_unmute_all) {
                pendingRefresh = true;
                if(DeviceRegistry.getSelectedDevice().isSynced()) {
                    // Option 2 carries 255 to every channel of the preset numbered presetNumber; the
                    // local fade times follow through applyToSelected.
                    new DeviceController(getActivity()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 2, 255, presetNumber);
                }
                applyToSelected (255);
                return true;
            } else if(id == R.id.menu_mute_all) {
                // Same path as unmute, with value 0 in place of 255.
                pendingRefresh = true;
                if(DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(getActivity()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 2, 0, presetNumber);
                }
                applyToSelected (0);
                return true;
            } else if (id == R.id.item_sort) {

                // The dialog's choice reaches buildSortListener's handler, which sorts, renumbers
                // and redraws.
                RadioChoiceFragment radioDialog = RadioChoiceFragment.newInstance();
                radioDialog.setListener(buildSortListener());
                radioDialog.show(getFragmentManager(), "dialogSort");
            }

            // The sort item falls through to here after showing its dialog.
            return super.onOptionsItemSelected(item);
        }
        @Override
        public void onPause() {

            // Unregisters the receiver registered in onResume; a pause without a matching resume
            // would have nothing to unregister.
            getContext().unregisterReceiver(updateReceiver);
            super.onPause();

        }
        /**
         * Handles the update-play broadcast for this page.
         */
        private class UpdateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a pending full refresh, only muted frames are redrawn and their muted
                // flag cleared.
                if (!pendingRefresh) {
                    for (int i = 0; i < items.size(); i++) {
                        Frame frame = items.get(i);
                        if (frame.isMuted()) {
                            adapter.notifyItemChanged(i);
                            frame.setMuted(false);
                        }
                    }
                } else {
                    // After mute or unmute all, every row is redrawn once.
                    adapter.notifyDataSetChanged();
                    pendingRefresh = false;
                }

                // Counts are resynced after every broadcast, whichever branch ran.
                syncCounts();
            }
        }
    }

}
