/*
 * Start screen for the selected device. When the device config has any visible channels, it swaps
 * itself for PagerFragment at once; otherwise it shows a button that opens ZoneListFragment. The
 * options menu opens ConfigFragment, StoragePermissionFragment or ZoneListFragment, each pushed
 * onto the back stack.
 */
package app.ui;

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

import app.device.DeviceRegistry;
import app.ui2.StoragePermissionFragment;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import ui.ConfigFragment;

public class MenuFragment extends Fragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

        // with presets available the pager is shown instead of this menu
        if (DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels().size() > 0) {
            // Replaced without a back stack entry, so back does not return here. The view below is
            // still inflated and returned while the transaction is pending.
            pl.solnolix.px333_2_teatr.ui.PagerFragment f = new pl.solnolix.px333_2_teatr.ui.PagerFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, f)
                    .commit();
        }

        View v = inflater.inflate(R.layout.fragment_menu, container, false);

        if (((RemoteActivity) getActivity()).getSupportActionBar() != null)
            ((RemoteActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.choose_mode));

        Button addButton = (Button) v.findViewById(R.id.find_device);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also replaces without a back stack entry, unlike the cast item in the menu.
                Fragment f = new ZoneListFragment();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, f)
                        .commit();
            }
        });

        setHasOptionsMenu(true);

        return v;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.settings_action) {
            Fragment f = new ConfigFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(ConfigFragment.class.getName())
                    .commit();
            return true;
        } else if (item.getItemId() == R.id.storage_action) {
            // Pushed under the same back stack name as ConfigFragment, like the settings item.
            Fragment f = new StoragePermissionFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(ConfigFragment.class.getName())
                    .commit();
            return true;
        }
        // Each handled item returns true; any other item goes to the default handling.
        if (item.getItemId() == R.id.cast_action) {
            Fragment f = new ZoneListFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(ZoneListFragment.class.getName())
                    .commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
