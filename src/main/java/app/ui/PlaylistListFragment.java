/*
 * Builds the list from the selected device's visible channels, using ZoneAdapter to show each
 * preset's name in an item_device row. The tap handler passes the tapped preset's number under
 * pl.solnolix.bundle.position and pushes TrackEditFragment onto the back stack. onResume sets the
 * title from entry 3 of the nav array.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.device.DeviceRegistry;
import app.device.Preset;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

/**
 * Lists the selected device's presets by name. A tap opens the preset's playlist in
 * TrackEditFragment.
 */
public class PlaylistListFragment extends Fragment {

    private ZoneAdapter adapter;
    private ArrayList zones;

    private ListView listView;

    @Override
    public void onResume() {

        // The title is set on every resume, so it is restored when returning from
        // TrackEditFragment.
        if (((RemoteActivity) getActivity()).getSupportActionBar() != null)
            ((RemoteActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[3]);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_list2, container, false);

        zones = DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels();
        listView = (ListView) v.findViewById(R.id.tracks_list);
        adapter = new ZoneAdapter(getActivity(), zones);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle b = new Bundle();
                Fragment f = new TrackEditFragment();
                // Sends the preset's own number rather than the row index i, which need not match
                // it.
                b.putInt("pl.solnolix.bundle.position", ((Preset) adapter.getItem(i)).getNumber());
                f.setArguments(b);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, f)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return v;
    }


    /**
     * Plain adapter over Preset items; nothing is cached beyond the recycled row view.
     */
    public static class ZoneAdapter extends ArrayAdapter {

        public ZoneAdapter(Context context, ArrayList resource) {
            super(context, 0, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Preset item = (Preset) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false);
            }


            TextView nameView = (TextView) convertView.findViewById(R.id.device_name);
            nameView.setText(item.getName());

            return convertView;
        }
    }

}
