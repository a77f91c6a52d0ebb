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
import androidx.fragment.app.w0_2;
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
import compat.BroadcastCompat;

public class PagerFragment extends Fragment implements SceneEditFragment.SceneEditListener {
    private PagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Static so the static PageFragment can read it; the outer onCreateView must fill it before
     * any page builds its list.
     */
    private static List allItems;
    public static int viewMode;
    /**
     * Read when the fragment is constructed, so a device must already be selected by then; E1
     * reads it again.
     */
    private ArrayList pageTabs = DeviceRegistry.getSelectedDevice().getShow().getPresets();

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void E1() {
        // Reloaded each time, so the tab count follows the current show's presets.
        pageTabs = DeviceRegistry.getSelectedDevice().getShow().getPresets();

        if (pageTabs != null) {
                if (tabLayout != null) {
                    tabLayout.setViewPager(viewPager);
                    pagerAdapter.i();
                }
        }
        // Update listening starts only for a selected device that is synced.
        if (DeviceRegistry.getSelectedDevice() != null  && DeviceRegistry.getSelectedDevice().isSynced()) {
            new DeviceController(N()).listenForUpdates(DeviceRegistry.getSelectedDevice());
        }
        if (((RemoteActivity) N()).d0() != null) {
            ((RemoteActivity) N()).d0().w(n0().getStringArray(R.array.page_title_array)[0]);
        }
        N().invalidateOptionsMenu();
        super.E1();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemChanged(int position) {

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_page, menu);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The show is refreshed before its frames are taken, so the pages see current data.
        DeviceRegistry.getSelectedDevice().getShow().refresh();
        allItems = DeviceRegistry.getSelectedDevice().getShow().getFrames();
        View view = inflater.inflate(R.layout.fragment_pager, container, false);

        // With no presets there is nothing to page through, so a MenuFragment goes into
        // content_frame instead.
        if (pageTabs.size() == 0) {
            MenuFragment menuFragment = new MenuFragment();
            N().S()
                    .r()
                    .o(R.id.content_frame, menuFragment)
                    .g(null)
            .h();

        }

        if (pageTabs != null) {
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            pagerAdapter = new PagePagerAdapter(S());
            viewPager.setAdapter(pagerAdapter);

            tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
            tabLayout.setViewPager(viewPager);


        }
        viewMode = DeviceRegistry.getSelectedDevice().getShow().getMode();

        // Mode 1 is the only show mode that passes true.
        if (viewMode == 1) {
                u2(true);
            } else {
                u2(false);
            }
        return view;
    }

    @Override
    public boolean x1(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_config) {
            ConfigFragment configFragment = new ConfigFragment();
            N().S()
                    .r()
                    .o(R.id.content_frame, configFragment)
                    .g(ConfigFragment.class.getName())
                    .h();
            return true;
        }
        if (id == R.id.menu_storage) {
            StoragePermissionFragment storageFragment = new StoragePermissionFragment();
            N().S()
                    .r()
                    .o(R.id.content_frame, storageFragment)
                    .g(ConfigFragment.class.getName())
                    .h();
            return true;
        }
        if (id == R.id.menu_zones) {
            ZoneListFragment zoneListFragment = new ZoneListFragment();
            N().S()
                    .r()
                    .o(R.id.content_frame, zoneListFragment)
                    .g(ZoneListFragment.class.getName())
                    .h();
            return true;
        }
        return super.x1(item);
    }

    /**
     * Page count, titles and pages all come from pageTabs, so they stay consistent as long as it
     * is not replaced between calls.
     */
    class PagePagerAdapter extends w0_2 {
        ArrayList<PageFragment> fragments = new ArrayList<>();


    public PagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

        @Override
        public int c() {
            return pageTabs.size();
        }

        @Override
        public CharSequence e(int position) {
            return ((Preset) pageTabs.get(position)).getName();
        }

        @Override
        public Fragment o(int position) {
            // The tab index goes in under "num" and the preset number under "index", so inside
            // PageFragment the two names are swapped.
            return PageFragment.newInstance(position, ((Preset) pageTabs.get(position)).getNumber());
        }
    }
    public static class PageFragment extends Fragment implements DmxChannelAdapter.ItemListener {
        RecyclerView recyclerView;
        int position;
        int category;
        public final ArrayList<Frame> items = new ArrayList<>();
        ArrayList counts;
        DmxChannelAdapter adapter;
        SceneEditFragment picker;
        UpdateReceiver updateReceiver = new UpdateReceiver();
        boolean pendingRefresh = false;
        private ItemTouchHelper touchHelper;

        /**
         * Makes each frame's sort order equal its list index, which adapter updates elsewhere rely
         * on when they pass getSortOrder() as the row.
         */
        private void renumberAndSave() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSortOrder(i);
            }
            // The preset's sequence always mirrors how many frames this page holds.
            DeviceRegistry.getSelectedDevice().getShow().getPreset(position).setSequence(items.size());
            if (DeviceRegistry.getSelectedDevice().isSynced()) {
                // Channel states are pushed only when the device is synced; otherwise the new
                // order stays local.
                new DeviceController().sendChannelStates();
            }
        }

        private RadioChoiceFragment.OnChoiceListener buildSortListener() {
            return new RadioChoiceFragment.OnChoiceListener() {
                @Override
                public void onChoiceSelected(int selected, final int order) {
                    // 0 sorts by name ignoring case, 1 by number; order 3 reverses either. Any
                    // other choice keeps the current order and only renumbers.
                    if (selected == 0) {
                        Collections.sort(items, new Comparator<Frame>() {
                            @Override
                            public int compare(Frame item, Frame item2) {
                                int cmp = item.getName().compareToIgnoreCase(item2.getName());
                                if (order == 3) cmp *= -1;
                                // signum keeps the result at -1, 0 or 1 even after the sign flip.
                                return Integer.signum(cmp);
                            }
                        });
                    } else if (selected == 1) {
                        Collections.sort(items, new Comparator<Frame>() {
                            @Override
                            public int compare(Frame item, Frame item2) {
                                int cmp = 0;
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

                    PageFragment.this.renumberAndSave();
                    PageFragment.this.adapter.l();
                }
            };
        }

        // Copies each frame's repeat count into counts at the frame's sort position
        private void syncCounts() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Frames with a negative sort order are skipped.
                    if (counts != null) {

                        for (Frame item : items) {
                            if (item.getSortOrder() >= counts.size()) {
                                counts.add(item.getSortOrder(), item.getRepeatCount());
                            } else if (item.getSortOrder() >= 0) {
                                counts.set(item.getSortOrder(), item.getRepeatCount());
                            }
                        }
                    }
                }
            }).start();

        }

        static PageFragment newInstance(int position, int id) {
            PageFragment pageFragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("num", position);
            args.putInt("index", id);
            pageFragment.s2(args);
            return pageFragment;
        }
        @Override
        public void E1() {
            DeviceRegistry.getSelectedDevice().setRefreshing(true);
            IntentFilter intentFilter = new IntentFilter("pl.solnolix.action.update_play");
            // z1 unregisters this receiver, so these two calls need to stay paired.
            BroadcastCompat.registerReceiver(T(), updateReceiver, intentFilter, 4);
            N().invalidateOptionsMenu();
            super.E1();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }


          public void applyToSelected (int value) {
                    // Sets the fade time on selected frames only and redraws each changed row by
                    // its list index.
                    if (items != null) {
                        for (int i=0; i<items.size(); i++) {
                            if (items.get(i).isSelected() == true) {
                                items.get(i).setFadeTime(value);

                                    if (adapter != null) {
                                        this.adapter.m(i);
                                    }
                            }

                        }
                    }
        }

        @Override
        public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
            touchHelper.H(viewHolder);
        }

        @Override
        public void j1(@Nullable Bundle savedInstanceState) {
            super.j1(savedInstanceState);
            // position takes the preset number stored as "index" and category takes the tab index
            // stored as "num"; without arguments they fall back to -1 and 1.
            position = R() != null ? R().getInt("index") : -1;
            category = R() != null ? R().getInt("num") : 1;
        }

        @Override
        public void onItemClick(int position) {
            // Looks the frame up in the show's full frame list by the clicked position; this
            // parameter hides the position field.
            final Frame frame =  DeviceRegistry.getSelectedDevice().getShow().getFrame(position);
            if (frame.isSelected() == true) {
                SliderDialog sliderDialog = SliderDialog.newInstance(position);
                sliderDialog.setListener(new SliderDialog.SliderChangeListener() {
							@Override
							public void onValueChanged(int value) {
								adapter.m(frame.getSortOrder());
							
							}
						});
                sliderDialog.T2(b0(), "Slider");
            } else if (frame.getRepeatCount() == 0 || frame.getRepeatCount() == 3) {
                frame.setRepeatCount(2);
                adapter.m(frame.getSortOrder());
                if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(N()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 1, 1, frame.getNumber());
                }

            } else {
                frame.setRepeatCount(0);
                adapter.m(frame.getSortOrder());
                if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(N()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 1, 0, frame.getNumber());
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
            u2(true);
            picker = new SceneEditFragment();
            picker.B2(PageFragment.this, 0);
            recyclerView = (RecyclerView) view.findViewById(R.id.frames_list);

            for (int i=0;i<allItems.size();i++) {
                // A tab shows the frames whose preset size equals its tab index, taken from the
                // static list the outer fragment filled.
                if(((Frame) allItems.get(i)).getPresetSize() == category)
                    {
                        items.add((Frame) allItems.get(i));

                    }
            }
            DeviceRegistry.getSelectedDevice().getShow().getPreset(position).setSequence(items.size());
            // Sorts by Frame's natural order before the renumbering check below.
            Collections.sort(items);
            if(items.size() > 0) {
                // Only the last item is checked: with four items whose sort orders are 0, 1, 2, 5,
                // the last one is not 3, so all four are renumbered 0 to 3.
                if (items.get(items.size() - 1).getSortOrder() != items.size() - 1) {
                    renumberAndSave();
                }
            }
            // One zero per item, so syncCounts can overwrite by sort position without growing the
            // list in the common case.
            counts = new ArrayList<Integer>(Collections.nCopies(items.size(), 0));
            syncCounts();
            // The adapter and the grid both take their column count from the preset at the tab
            // index; GridLayoutManager rejects a span below 1.
            adapter = new DmxChannelAdapter(N(), items, ((Preset) DeviceRegistry.getSelectedDevice().getShow().getPresets().get(category)).getPosition(), this);
            GridLayoutManager layoutManager = new GridLayoutManager(N(), ((Preset) DeviceRegistry.getSelectedDevice().getShow().getPresets().get(category)).getPosition());

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);

            DragCallback callback = new DragCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            System.out.println(allItems.size());
            u2(true);
            return view;
        }

        @Override
        public void q1() {
            super.q1();
        }
        @Override
        public boolean x1(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.menu_unmute_all) {
                // Makes the next update broadcast refresh the whole list once instead of only the
                // muted rows.
                pendingRefresh = true;
                if(DeviceRegistry.getSelectedDevice().isSynced()) {
                    // Option 2 carries 255 to every channel of the preset numbered position; the
                    // local fade times follow through applyToSelected.
                    new DeviceController(N()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 2, 255, position);
                }
                applyToSelected (255);
                return true;
            } else if(id == R.id.menu_mute_all) {
                pendingRefresh = true;
                if(DeviceRegistry.getSelectedDevice().isSynced()) {
                    new DeviceController(N()).sendChannelOption(DeviceRegistry.getSelectedDevice(), 2, 0, position);
                }
                applyToSelected (0);
                return true;
            } else if (id == R.id.item_sort) {

                // The sort dialog applies its choice through buildSortListener, which sorts,
                // renumbers and redraws in one step.
                RadioChoiceFragment radioDialog = RadioChoiceFragment.newInstance();
                radioDialog.setListener(buildSortListener());
                radioDialog.T2(b0(), "dialogSort");
            }

            return super.x1(item);
        }
        @Override
        public void z1() {

            T().unregisterReceiver(updateReceiver);
            super.z1();

        }
        private class UpdateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a pending bulk change only muted frames are redrawn and their muted flag
                // cleared; after a bulk change the whole list is redrawn and the flag reset.
                if (!pendingRefresh) {
                    for (int i = 0; i < items.size(); i++) {
                        Frame frame = items.get(i);
                        if (frame.isMuted()) {
                            adapter.m(i);
                            frame.setMuted(false);
                        }
                    }
                } else {
                    adapter.l();
                    pendingRefresh = false;
                }

                // Counts are recopied after every broadcast, whichever branch ran.
                syncCounts();
            }
        }
    }

}
