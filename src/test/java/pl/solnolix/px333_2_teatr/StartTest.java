/*
 * Tests the launcher, ConfigurationActivity, and the main RemoteActivity under Robolectric against
 * a StandInDevice. It covers finding the device on simulated Wi-Fi, logging in with right and
 * wrong passwords, the zone tabs, keep-alive polling, logout and exit, coming up without a device,
 * and saving network settings. launcher and remote hold ActivityControllers so tests can drive
 * lifecycle steps, and tearDown pauses remote and closes the device for whichever test set them.
 * Helpers find the single device card, the settings container, the latest AlertDialog and the next
 * started activity, waiting through Host.await until each appears. One test needs root and
 * iproute2 to run the device in its own network namespace.
 */
package pl.solnolix.px333_2_teatr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.await;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.device.DeviceRegistry;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.ui.PagerFragment;
import preferences.PreferencesStore;
import standin.StandInDevice;
import testutil.Host;

/** The start: find devices, log in, the main screen, keep-alive, log out, exit, network settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInDevice standIn;
    private ActivityController<ConfigurationActivity> launcher;
    private ActivityController<RemoteActivity> remote;

    /**
     * A test may leave either field null, hence the checks.
     */
    @After
    public void tearDown() {
        if (remote != null) remote.pause();   // stops the keep-alive timer
        if (standIn != null) standIn.close();
    }

    /** Starts the launcher on Wi-Fi, as a phone would be, and waits for the one device's card. */
    private void launch() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launcher = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        await(() -> card() != null);
    }

    private View card() {
        RecyclerView list = launcher.get().findViewById(R.id.recyclerView);
        // Yields a card only when exactly one row exists; an empty list and a list of two both
        // give null, so waiting for a non-null card waits for the single device.
        return list != null && list.getChildCount() == 1 ? list.getChildAt(0) : null;
    }

    private View screen() {
        // Looked up on the current activity each time, because recreate replaces the activity and
        // its views.
        return launcher.get().findViewById(R.id.fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the card and confirms the login dialog with this password. */
    private void logIn(String password) {
        card().findViewById(R.id.card).performClick();
        // The wait covers a dialog that appears only after the click returns.
        await(() -> dialog() != null);
        ((EditText) dialog().findViewById(R.id.admin_password)).setText(password);
        clickOk();
    }

    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private static Intent started(ActivityController<?> from) {
        // Peeks first so the intent is taken off the queue only once it exists;
        // getNextStartedActivity then removes it, so a second call sees the next one.
        await(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
        return shadowOf(from.get()).getNextStartedActivity();
    }

    @Test
    public void findDeviceLogInAndSeeItsZones() throws Exception {
        standIn = Host.startDevice();
        launch();
        // The card shows the device's name and Host.ADDRESS.
        assertEquals("Stage", text(card(), R.id.name));
        assertEquals(Host.ADDRESS, text(card(), R.id.detail1));

        logIn("admin");
        Intent main = started(launcher);
        assertEquals(RemoteActivity.class.getName(), main.getComponent().getClassName());
        // The launcher's intent is only recorded by the shadow, so the test builds RemoteActivity
        // from it.
        remote = Robolectric.buildActivity(RemoteActivity.class, main).setup();
        assertEquals(List.of("Zone 1", "Zone 2", "Zone 3", "Zone 4"), tabs());
    }

    /** The zone tabs of the main screen. */
    private List<String> tabs() {
        await(() -> true);
        // The tab layout's first child holds one view per tab, each read as a TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) remote.get().findViewById(R.id.tabs)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        return tabs;
    }

    @Test
    public void aReplyArrivingInTwoPartsIsReadWhole() throws Exception {
        standIn = Host.startDevice();
        // The next reply, which the first-zone request gets, arrives split; all four tabs must
        // still come up.
        standIn.splitNext();                                  // the first zone's reply
        remote = Host.openRemote();
        assertEquals(List.of("Zone 1", "Zone 2", "Zone 3", "Zone 4"), tabs());
    }

    @Test
    public void aDeviceWhoseSessionPortIsShutIsNotShownAsSynced() throws Exception {
        Host.startDevice().close();                           // the app pointed at the address
        // This device answers on the usual discovery and login ports but listens for sessions 100
        // ports away, so opening a session fails.
        standIn = new StandInDevice(InetAddress.getByName(Host.ADDRESS), "Stage", "admin",
                StandInDevice.UDP_PORT, StandInDevice.SESSION_PORT + 100, StandInDevice.LOGIN_PORT);
        standIn.start();
        launch();
        logIn("admin");
        // The launcher shows sync_make_sure and starts no activity.
        await(() -> launcher.get().getString(R.string.sync_make_sure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLauncher() throws Exception {
        standIn = Host.startDevice();
        launch();
        logIn("wrong");
        String[] errs = launcher.get().getResources().getStringArray(R.array.errs);
        // The expected text is the errs entry at the index the device's refusal selects; the
        // device is left unlocked and no activity starts.
        await(() -> errs[StandInDevice.ERROR_INDEX].equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DeviceRegistry.getSelectedDevice().isLocked());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLauncher() throws Exception {
        standIn = Host.startDevice();
        remote = Host.openRemote();
        // The status code is kept as the session the device knows, so its end can be checked after
        // logout.
        int session = DeviceRegistry.getSelectedDevice().getStatusCode();
        shadowOf(remote.get()).clickMenuItem(R.id.menu_logout);
        clickOk();
        // Logout counts as done only when the device has dropped that session; then the app
        // returns to the launcher.
        await(() -> !standIn.hasSession(session));
        assertEquals(ConfigurationActivity.class.getName(), started(remote).getComponent().getClassName());
    }

    @Test
    public void aRememberedLoginLogsInByItselfAndBackExits() throws Exception {
        standIn = Host.startDevice();
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        // With a remembered admin password the launcher logs in without a tap, so the test takes
        // RemoteActivity's start directly.
        prefs.setRememberAdmin(true);
        prefs.setAdminPass("admin");
        launch();
        remote = Robolectric.buildActivity(RemoteActivity.class, started(launcher)).setup();
        int session = DeviceRegistry.getSelectedDevice().getStatusCode();
        // Back on the main screen asks to quit; confirming ends the session.
        remote.get().onBackPressed();
        clickOk();
        await(() -> !standIn.hasSession(session));
        Intent exit;   // the dialog's start, among the later one of the logout's login=false broadcast
        // Skips started intents without the EXIT extra until one has it; a ConfigurationActivity
        // created from that intent finishes at once.
        do exit = shadowOf(remote.get()).getNextStartedActivity(); while (exit != null && !exit.hasExtra("EXIT"));
        assertTrue(Robolectric.buildActivity(ConfigurationActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void keepAlivePollsAndALostDeviceEndsTheSession() throws Exception {
        standIn = Host.startDevice();
        remote = Host.openRemote();
        // Waits until the device has counted requests of kind 4 at least twice, so polling
        // repeats; the device stays locked meanwhile.
        await(() -> standIn.requestCount(4) >= 2);
        assertTrue(DeviceRegistry.getSelectedDevice().isLocked());

        // Once the device is gone, the main screen returns to the launcher with the bad_login
        // toast.
        standIn.close();
        assertEquals(ConfigurationActivity.class.getName(), started(remote).getComponent().getClassName());
        assertEquals(remote.get().getString(R.string.bad_login), ShadowToast.getTextOfLatestToast());
    }

    /** The main screen, started or restored with no device registered, comes up without one. */
    @Test
    public void mainScreenComesUpWithNoDevice() throws Exception {
        standIn = Host.startDevice();
        remote = Host.openRemote();
        Bundle saved = new Bundle();
        // Saves state and destroys the activity; remote is cleared so tearDown does not pause a
        // destroyed activity.
        remote.pause().saveInstanceState(saved).stop().destroy();
        remote = null;
        DeviceRegistry.getInstance().setSelectedDevice(null);   // the app's process was gone
        // One activity is restored from the saved bundle and one started fresh; both must show
        // PagerFragment with no selected device, and each is paused afterwards to stop its timer.
        ActivityController<RemoteActivity> restored = Robolectric.buildActivity(RemoteActivity.class).setup(saved);
        ActivityController<RemoteActivity> fresh = Robolectric.buildActivity(RemoteActivity.class).setup();
        await(() -> true);
        for (ActivityController<RemoteActivity> main : List.of(restored, fresh)) {
            assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PagerFragment);
            main.pause();
        }
    }

    /** A tap on a device that a new search no longer finds searches again and empties the list. */
    @Test
    public void tappingALostDeviceEmptiesTheList() throws Exception {
        standIn = Host.startDevice();
        launch();
        standIn.close();
        // the network changes: the new search empties the registry, the list still shows the card
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
        // Tapping the stale card makes the launcher search again; it finds nothing and empties the
        // list, so card() reads null.
        card().findViewById(R.id.card).performClick();
        await(() -> true);
        assertNull(card());
    }

    /** Leaving for Home, or turning the phone, while network settings save keeps the app up. */
    @Test
    public void networkSettingsSaveOutlivesHomeAndTurning() throws Exception {
        standIn = Host.startDevice();
        launch();
        // The card's delete button opens the settings screen for that device, where driver_name
        // shows its name.
        card().findViewById(R.id.delete).performClick();
        // Pass 0 leaves for Home (pause, save, stop) and later comes back; pass 1 recreates the
        // activity as turning the phone does. Each pass first confirms the save with the admin
        // password.
        for (int leave = 0; leave < 2; leave++) {
            await(() -> true);
            shadowOf(launcher.get()).clickMenuItem(R.id.confirm_action);
            ((EditText) shadowOf(dialog()).getView()).setText("admin");
            clickOk();
            await(() -> true);
            if (leave == 0) launcher.pause().saveInstanceState(new Bundle()).stop();
            else launcher.recreate();
            // 5500 ms covers the save's five-second wait with 500 ms to spare.
            long end = System.currentTimeMillis() + 5500;
            await(() -> System.currentTimeMillis() > end);   // the save's five-second wait
            if (leave == 0) launcher.restart().resume();
        }
        // After both passes the settings screen is still there and still shows the device; back
        // returns to the list, where the card reappears.
        assertEquals("Stage", text(screen(), R.id.driver_name));
        launcher.get().onBackPressed();
        await(() -> card() != null);
    }

    /**
     * sendNetworkConfig binds UDP 50000 on the wildcard address without reuse, so the stand-in runs
     * as its own host in a network namespace (root, iproute2), reached over a veth pair.
     */
    @Test
    public void networkSettingsReachTheDevice() throws Exception {
        long pid = ProcessHandle.current().pid();
        String ns = "pxnet" + pid, host = "pxh" + pid, peer = "pxd" + pid, net = "10.213." + pid % 256 + ".";
        Process device = null;
        try {
            // The steps are chained with &&, so sh returns 0 only if the namespace, the veth pair,
            // both addresses and all links came up.
            assertEquals(0, sh("ip netns add " + ns + " && ip link add " + host + " type veth peer name " + peer + " netns " + ns
                    + " && ip addr add " + net + "1/30 dev " + host + " && ip link set " + host + " up"
                    + " && ip -n " + ns + " addr add " + net + "2/30 dev " + peer
                    + " && ip -n " + ns + " link set " + peer + " up && ip -n " + ns + " link set lo up"));
            // Runs StandInDevice's main inside the namespace with this JVM's java and class path,
            // passing it the namespace address.
            device = new ProcessBuilder("ip", "netns", "exec", ns, System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "standin.StandInDevice", net + "2")
                    .redirectErrorStream(true).start();
            // StringBuffer because the reader thread appends while await reads from the test
            // thread; the daemon flag keeps the reader from holding the JVM open.
            StringBuffer printed = new StringBuffer();
            BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
            Thread reader = new Thread(() -> out.lines().forEach(l -> printed.append(l).append('\n')));
            reader.setDaemon(true);
            reader.start();
            await(() -> printed.indexOf("stand-in on") >= 0);

            // Points the app's stored device address at the namespace host and forgets any
            // selected or registered device before the launcher searches.
            RuntimeEnvironment.getApplication().getSharedPreferences("PXMobilePreferences", Context.MODE_PRIVATE)
                    .edit().putString("device_address", net + "2").commit();
            DeviceRegistry.getInstance().setSelectedDevice(null);
            DeviceRegistry.getInstance().clearDevices();
            // sendNetworkConfig binds 50000 without reuse, so every earlier listener on that port
            // must be gone first.
            await(StartTest::port50000Free);
            launch();

            // The first address has an octet above 255; the second is host 20 under the same
            // 10.213 prefix.
            for (String address : new String[]{"300.1.2.3", net + "20"}) {   // a slip, then the right one
                await(() -> card() != null);   // back on the list
                card().findViewById(R.id.delete).performClick();
                await(() -> true);
                type(R.id.driver_name, "Foyer");
                type(R.id.address, address);
                type(R.id.net_mask, "255.255.255.0");
                type(R.id.frequency, net + "1");
                screen().findViewById(R.id.enable_device).performClick();
                shadowOf(launcher.get()).clickMenuItem(R.id.confirm_action);
                ((EditText) shadowOf(dialog()).getView()).setText("admin");
                clickOk();
            }

            await(() -> printed.indexOf("udp cmd=5") >= 0);
            await(() -> card() != null && "Foyer".equals(text(card(), R.id.name)));   // back and found again
            card().findViewById(R.id.delete).performClick();
            await(() -> true);
            // The reopened settings must show the values sent and the enable box unchecked.
            assertEquals(net + "20", text(screen(), R.id.address));
            assertEquals("255.255.255.0", text(screen(), R.id.net_mask));
            assertEquals(net + "1", text(screen(), R.id.frequency));
            assertFalse(((CheckBox) screen().findViewById(R.id.enable_device)).isChecked());
        } finally {
            // The device process is stopped and waited for before the namespace goes; deleting the
            // namespace removes its veth end, which removes the pair.
            if (device != null) {
                device.destroy();
                device.waitFor();
            }
            sh("ip netns del " + ns);
        }
    }

    /**
     * Runs the command through sh -c with this process's streams and returns its exit code.
     */
    private static int sh(String command) throws Exception {
        return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
    }

    /**
     * Main screens of earlier tests in this JVM leave listenForUpdates sockets on UDP 50000 (with
     * reuse); a datagram ends each loop once no device is selected, and the loop closes its socket.
     */
    private static boolean port50000Free() {
        // The bind succeeds only when nothing holds the port; try-with-resources closes the probe
        // at once.
        try (DatagramSocket probe = new DatagramSocket(50000)) {
            return true;
        } catch (BindException e) {
            // A 16-byte datagram on loopback wakes a waiting listener so its loop can close its
            // socket; returning false makes await poll again.
            try (DatagramSocket wake = new DatagramSocket()) {
                wake.send(new DatagramPacket(new byte[16], 16, InetAddress.getLoopbackAddress(), 50000));
            } catch (Exception ignored) {
            }
            System.gc();
            return false;
        } catch (Exception e) {
            // Any other failure is not a busy port, so the test fails instead of waiting.
            throw new AssertionError(e);
        }
    }
}
