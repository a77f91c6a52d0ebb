/*
 * Maps rows of the R.array.nav list to settings screens. A pick either swaps a new screen into
 * content_frame with a back stack entry or pops the back stack to leave the hub.
 */
package ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import app.ui.ChannelTimerFragment;
import app.ui.GridFragment;
import app.ui.PasswordSettingsFragment;
import app.ui.SlotsFragment;
import app.ui.TrackListFragment;
import app.ui.PlaylistListFragment;
import app.ui.ZoneListFragment;
import app.ui2.StoragePermissionFragment;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

/**
 * Settings hub: lists the navigation array and opens the screen of the entry picked in
 * content_frame, with a back stack entry. Entry 0 goes back to the main screen.
 */
public class ConfigFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onListItemClick switches on the position in this array, so reordering or inserting nav
        // entries changes which screen each row opens.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav)));
    }

    @Override
    public void onResume() {
        // The bar is titled only when the host has a support action bar. The cast requires the
        // host activity to be a RemoteActivity.
        if (((RemoteActivity) getActivity()).getSupportActionBar() != null)
            ((RemoteActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_title);
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Fragment f;
        // Positions 1 to 8 each build a fresh fragment instance on every tap. Position 0 and any
        // position past 8 fall through to default.
        switch (position) {
            case 1: f = new SlotsFragment(); break;
            case 2: f = new ZoneListFragment(); break;
            case 3: f = new PlaylistListFragment(); break;
            case 4: f = new ChannelTimerFragment(); break;
            case 5: f = new GridFragment(); break;
            case 6: f = new TrackListFragment(); break;
            case 7: f = new PasswordSettingsFragment(); break;
            case 8: f = new StoragePermissionFragment(); break;
            default:
                // the main screen is the entry below this one on the back stack
                getActivity().getSupportFragmentManager().popBackStack();
                return;
        }
        // replace takes the hub out of content_frame. The back stack entry, named after the new
        // screen's class, brings the hub back on Back.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, f)
                .addToBackStack(f.getClass().getName())
                .commit();
    }
}
