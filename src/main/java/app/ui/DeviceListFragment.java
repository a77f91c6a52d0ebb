/*
 * Lists devices found on the local network and drives discovery, selection and login from the host
 * activity's refresh button. Five broadcast receivers react to connectivity changes, found
 * devices, login replies, finished configuration downloads and the wait-for-config action.
 * onResume registers them and onPause unregisters them. Found devices are copied from the shared
 * DeviceRegistry into the devices list that ItemAdapter displays, so each change is followed by
 * notifyDataSetChanged. Tapping a device selects it in the registry and opens a login dialog. A
 * successful login on a locked device leads to connect, and the configuration broadcast then opens
 * RemoteActivity.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.device.Device;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import preferences.PreferencesStore;
import pl.solnolix.px333_2_teatr.ConfigurationActivity;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.ui.ConfigDialogFragment;
import androidx.core.content.ContextCompat;

/**
 * ItemAdapter reports list clicks through ItemActionListener: onItemClick for a row and
 * onSettingsClick for its settings action.
 */
public class DeviceListFragment extends Fragment implements ItemAdapter.ItemActionListener {
    /**
     * Central device provider for the whole app
     */
    DeviceRegistry session;
    /**
     * List of found devices
     */
    ArrayList devices;

    /**
     * Network state receiver
     */
    NetworkReceiver networkReceiver;
    /**
     * Receiver for found devices
     */
    DeviceFoundReceiver deviceFoundReceiver;

    /**
     * Receiver for device login info
     */
    LoginReceiver loginReceiver;

    /**
     * Receiver notification on configuration download complete
     */
    ConfigReceiver configReceiver;

    /**
     * Receiver for the wait-for-config action, notifies the login dialog
     */
    WaitConfigReceiver waitConfigReceiver;

    /**
     * Manager of the network
     */
    ConnectivityManager connectivityManager;
    /**
     * Manager for the Wi-fi adapter
     */
    WifiManager wifiManager;
    /**
     * Custom list adapter for the devices
     */
    ItemAdapter deviceAdapter;
    /**
     * Container for the list
     */
    RecyclerView recyclerView;
    /**
     * View animated with a circular reveal on refresh
     */
    private View emptyView;

    /**
     * Whether connected over Wi-fi or Ethernet
     */
    private boolean connected;
    /**
     * Current LAN state
     */
    private boolean ethernetConnected;
    /**
     * Holds main fragment layout
     */
    View rootView;

    /**
     * Fab showed on main fragment, serving
     * as refresh button
     */
    FloatingActionButton refreshFab;

    /**
     * Driver editor shown in place of this fragment; onSettingsClick makes a new one on each
     * settings click.
     */
    DriverEditFragment driverFragment;

    /**
     * Login dialog opened by onItemClick; WaitConfigReceiver dismisses it when the wait-for-config
     * broadcast arrives.
     */
    ConfigDialogFragment loginDialog;

    /**
     * Whenever it is set, LoginReceiver dismisses it after every login reply, successful or not.
     */
    ProgressDialog progressDialog;

    /**
     * Starting animation on Refresh button
     */
    private void startRefresh() {
        // refreshFab is looked up in onCreateView, so a call before the view exists only skips the
        // animation.
        if(refreshFab != null) {
            // The reveal plays only over a list that already has entries, so callers that clear
            // the list must call this first to get it.
            if (devices != null && !devices.isEmpty()) {
                revealDeviceList();
            }
            // Spins to the multiple of 360 lying more than one and at most two turns ahead, so a
            // tap during a spin never turns it backwards and it always ends upright. For rotation
            // 0 the target is 720 - 0 = 720; for rotation 100 it is 820 - 100 = 720, one more turn
            // plus 260 degrees.
            refreshFab.animate()
                    .setDuration(2000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .rotation(refreshFab.getRotation() + 720 - (refreshFab.getRotation() + 720) % 360);
        }
    }

    /**
     * Broadcast receiver to track network state
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast rechecks the network and, on Wi-Fi or Ethernet, starts
            // a new search.
            updateNetworkState();
        }
    }

    /**
     * When exactly one device is found and none is selected,
     * selects it and tries to login with a stored password
     */
    private void selectSingleDevice() {


        DeviceController controller = new DeviceController(getContext());
        ArrayList list = session.getDevices();
        PreferencesStore store = new PreferencesStore(getContext().getApplicationContext());

        // Auto-selection needs exactly one device in the registry; with two or more the user must
        // pick from the list.
        if (list.size() == 1) {

            // Once a device is selected, later found-device broadcasts skip this block, so the
            // stored-password login is tried only while nothing is selected.
            if (DeviceRegistry.getSelectedDevice() == null) {

                Device device = (Device) list.get(0);
                DeviceRegistry.getInstance().setSelectedDevice(device);
                // any set lock flag disables the admin auto-login
                boolean isLocked = false;

                // Checks every lock flag of the selected device's configuration; a single true
                // flag turns the remembered admin login off in the store, not just for this call.
                for (boolean lock : DeviceRegistry.getSelectedDevice().getConfig().getFlags()) {
                    if (lock) {
                        store.setRememberAdmin(false);
                        isLocked = true;
                    }
                }
                // The remembered client password wins over the admin one and is tried even when
                // lock flags are set. The admin password is tried only when no client password is
                // remembered and no flag is set; with neither, the device stays selected without a
                // login.
                if (store.isRememberClient()) {
                    controller.login(device, 6, store.getClientPass());
                } else if (store.isRememberAdmin() && !isLocked){
                    controller.login(device, 5, store.getAdminPass());
                }
            }
        }
    }

    /**
     * Broadcast receiver to track local devices
     */
    private class DeviceFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refills the list in place rather than replacing it, because ItemAdapter was built
            // with this same list object.
            devices.clear();
            devices.addAll(DeviceRegistry.getInstance().getDevices());
            deviceAdapter.notifyDataSetChanged();
            // Runs after the list update, so an auto-selected single device is already on screen.
            selectSingleDevice();
        }
    }

    /**
     * Reveal animation showing the device list on refresh
     */
    private void revealDeviceList() {
        // The reveal centre sits on the top edge, horizontally under the middle of the refresh
        // button, fab_margin in from the right. For a 1080 px wide view, a 40 px margin and a 140
        // px button, x = 1080 - 40 - 70 = 970.
        int x = emptyView.getWidth() - (int) getResources().getDimension(R.dimen.fab_margin) - (refreshFab.getWidth() / 2);
        int y = 0;

        float startRadius = 0;
        // The diagonal is at least the distance from the centre to the farthest corner, so the
        // finished circle covers the whole view. For 1080 by 1920 the radius is about 2203.
        float endRadius = (float) Math.hypot(emptyView.getWidth(), emptyView.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(emptyView, x, y, startRadius, endRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the circle grows, the list is hidden and emptyView covers its place.
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // emptyView fades out, then is hidden and its alpha reset to 1, so the next reveal
                // starts fully opaque.
                emptyView.animate()
                        .alpha(0)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.INVISIBLE);
                                emptyView.setAlpha(1);
                            }
                        });

                Slide s = new Slide();
                s.setSlideEdge(Gravity.BOTTOM);
                s.setInterpolator(new AccelerateDecelerateInterpolator());
                s.setDuration(600);
                ViewGroup root = (ViewGroup)getActivity().findViewById(android.R.id.content);
                // The delayed transition must begin before setVisibility so the change is captured
                // and the list slides in from the bottom.
                TransitionManager.beginDelayedTransition(root, s);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Broadcast receiver to track remote display login attempts
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // if correctly authorized
            if (intent.getBooleanExtra("pl.solnolix.var.boolean.login", false)) {
                // Connects only when the reply reports success and the selected device is locked
                // with a non-zero mode. Any other successful reply shows the authorization error
                // toast, and a failed reply shows nothing here.
                if (DeviceRegistry.getSelectedDevice() != null
                        && DeviceRegistry.getSelectedDevice().isLocked()
                        && DeviceRegistry.getSelectedDevice().getConfig().getMode() != 0) {
                    DeviceController controller = new DeviceController(getContext());
                    controller.connect(DeviceRegistry.getSelectedDevice());
                } else {
                    Toast.makeText(getContext(), R.string.toastOnAuthorizeError, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs for every reply, failed ones included.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Broadcast receiver to track config download on the local devices
     */
    private class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // configuration downloaded, starting remote activity
            Intent startIntent = new Intent(getContext(), RemoteActivity.class);
            // Each configuration-downloaded broadcast received while resumed starts a new
            // RemoteActivity.
            startActivity(startIntent);
        }
    }

    private class WaitConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the login dialog from onItemClick, if one was opened.
            if (loginDialog != null)
                loginDialog.dismiss();
        }
    }

    /**
     * Opens the driver editor for the device's port and hides the refresh button. onResume shows
     * the button again when this fragment resumes.
     */
    @Override
    public void onSettingsClick(Device device) {
        // replacing the list with the driver fragment
        setFabVisibility(View.GONE);
        driverFragment = new DriverEditFragment();
        Bundle args = new Bundle();
        // The device's port is passed under the driver number key the editor reads.
        args.putInt("key.driver.number", device.getPort());
        driverFragment.setArguments(args);
        // Added to the back stack so Back returns to this list, whose onResume shows the refresh
        // button again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, driverFragment)
                .addToBackStack(null)
                .commit();
        refreshFab.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(Device device) {

        // With devices in the registry the tap selects the device and asks for a password. With an
        // empty or null list it instead clears the shown list and starts a new search with the
        // spin animation.
        if (session.getDevices() != null
                && session.getDevices().size() > 0) {
            session.setSelectedDevice(device);
            loginDialog = new ConfigDialogFragment();
            loginDialog.show(getActivity().getSupportFragmentManager(), "LoginDialog");

        } else {
            // Cleared before the search so no stale rows remain; startRefresh then finds the list
            // empty and skips the reveal.
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
            DeviceController controller = new DeviceController(getContext());
            controller.searchDevices();
            startRefresh();
        }
    }

    public DeviceListFragment() {
        // Receivers are created once, so onResume and onPause register and unregister the same
        // instances.
        session = DeviceRegistry.getInstance();
        devices = new ArrayList();
        networkReceiver = new NetworkReceiver();
        deviceFoundReceiver = new DeviceFoundReceiver();
        loginReceiver = new LoginReceiver();
        configReceiver = new ConfigReceiver();
        waitConfigReceiver = new WaitConfigReceiver();
    }

    /**
     * Updates the network state and starts a device search
     * when connected over Wi-fi or LAN
     */
    private void updateNetworkState() {
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        // if network is LAN or Wi-fi
        if (activeInfo != null) {
            int netType = activeInfo.getType();

            // Only Wi-Fi and Ethernet set connected and start a search. Any other active network
            // type clears connected.
            if (netType == ConnectivityManager.TYPE_WIFI ||
                    netType == ConnectivityManager.TYPE_ETHERNET) {
                // if network connected, start search
                connected = true;
                // Each call on Wi-Fi or Ethernet starts a new search, so every connectivity
                // broadcast on such a network triggers one.
                DeviceController controller = new DeviceController(getContext());
                controller.searchDevices();
            } else {
                connected = false;
            }

            // Set only when some network is active; with none, ethernetConnected keeps its
            // previous value. onCreateView reads it to decide whether to ask for Wi-Fi.
            ethernetConnected = netType == ConnectivityManager.TYPE_ETHERNET;

        } else {
            // if network disconnected
            connected = false;
            // Both the registry and the shown list are cleared.
            session.clearDevices();
            // This branch notifies deviceAdapter, so the first call must come after onCreateView
            // creates the adapter.
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets visibility to Fab in the home screen
     * @param visibility View.VISIBLE or View.GONE
     */
    private void setFabVisibility(int visibility) {
        CoordinatorLayout.LayoutParams p;
        // Only VISIBLE and GONE are handled; any other value leaves the button unchanged.
        switch (visibility) {
            case View.VISIBLE:
                p = (CoordinatorLayout.LayoutParams)refreshFab.getLayoutParams();
                // Re-anchors the button to userFragmentView when it is shown.
                p.setAnchorId(R.id.userFragmentView);
                refreshFab.setLayoutParams(p);
                refreshFab.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                p = (CoordinatorLayout.LayoutParams)refreshFab.getLayoutParams();
                // -1 is View.NO_ID, which removes the anchor while the button is hidden.
                p.setAnchorId(-1);
                refreshFab.setLayoutParams(p);
                refreshFab.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        // refreshFab must already be set by onCreateView; this restores the button that
        // onSettingsClick hid.
        if (refreshFab.getVisibility() != View.VISIBLE) {
            setFabVisibility(View.VISIBLE);
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each receiver registered here is unregistered in onPause. Both must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        ContextCompat.registerReceiver(getContext(), networkReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        // The app's own actions are registered as not exported, so broadcasts from other apps do
        // not reach these receivers.
        IntentFilter deviceFoundFilter = new IntentFilter("pl.solnolix.action.found_device");
        ContextCompat.registerReceiver(getContext(), deviceFoundReceiver, deviceFoundFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter loginFilter = new IntentFilter("pl.solnolix.action.login");
        ContextCompat.registerReceiver(getContext(), loginReceiver, loginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter connectionFilter = new IntentFilter("pl.solnolix.action.configuration_downloaded");
        ContextCompat.registerReceiver(getContext(), configReceiver, connectionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter waitFilter = new IntentFilter("pl.solnolix.action_wait_for_config");
        ContextCompat.registerReceiver(getContext(), waitConfigReceiver, waitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The search starts only once the receivers are registered, so no reply is missed.
        // Reads the network state first, so connected is current before the list is cleared.
        updateNetworkState();
        // Covers an active network that is neither Wi-Fi nor Ethernet, such as mobile data:
        // updateNetworkState sets connected to false there without clearing the list or the
        // registry.
        if (!connected)
            devices.clear();

        // deviceAdapter is null only if onCreateView has not run.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation from saved state, the old rows are dropped and a new search starts,
            // without the refresh animation.
            if (devices != null) {
                devices.clear();
            }
            DeviceController controller = new DeviceController(getActivity());
            controller.searchDevices();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Obtained here because onCreateView calls updateNetworkState, which reads it.
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        // The host must be ConfigurationActivity, or this cast throws ClassCastException.
        androidx.appcompat.app.ActionBar actionBar = ((ConfigurationActivity) getActivity()).getSupportActionBar();

        // emptyView and refreshFab belong to the activity's layout, not to rootView, so they are
        // looked up through getActivity.
        emptyView = getActivity().findViewById(R.id.emptyView);

        // The adapter keeps this fragment's devices list, so later clear and addAll calls appear
        // after notifyDataSetChanged.
        deviceAdapter = new ItemAdapter(devices, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(deviceAdapter);

        updateNetworkState();

        wifiManager = (WifiManager) getActivity().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // Asks for Wi-Fi only when it is off and the network check just above found no Ethernet.
        if (!wifiManager.isWifiEnabled() && !ethernetConnected) {
            Toast.makeText(getActivity(), R.string.wifi_disabled_message, Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
        }

        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }

        refreshFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        refreshFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // startRefresh runs before devices.clear so the reveal plays when the list had
                // entries. When not connected, a Snackbar asks the user to connect instead.
                if (connected) {
                    startRefresh();
                    devices.clear();
                    DeviceController controller = new DeviceController(getActivity());
                    controller.searchDevices();
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(view, R.string.message_connect_request, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // When the first network check finds Wi-Fi or Ethernet, the button spins while the search
        // started by updateNetworkState runs.
        if (connected) {
            startRefresh();
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent;
        switch(item.getItemId()) {
            case R.id.wifi_settings:
                startIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(startIntent);
                break;
            case R.id.debug_mode:
                // Debug mode selects an offline device from the registry and opens RemoteActivity
                // without any search or login.
                session.setSelectedDevice(session.createOfflineDevice(getActivity()));
                startActivity(new Intent(getActivity(), RemoteActivity.class));
                break;
            default: break;
        }
        // Returns true for every item, unhandled ones included.
        return true;
    }

    @Override
    public void onPause() {
        // Unregisters the five receivers onResume registered; each call must match one
        // registration.
        getContext().unregisterReceiver(networkReceiver);
        getContext().unregisterReceiver(deviceFoundReceiver);
        getContext().unregisterReceiver(loginReceiver);
        getContext().unregisterReceiver(configReceiver);
        getContext().unregisterReceiver(waitConfigReceiver);
        super.onPause();
    }
}
