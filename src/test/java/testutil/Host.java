package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import app.device.Device;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import standin.StandInDevice;

/** The host's part in the tests: the stand-in device, the app pointed at it, and waiting. */
public final class Host {
    /** The stand-in's loopback address; -Dstandin.address=127.0.0.N keeps parallel runs apart. */
    public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.2");

    private Host() {
    }

    /** Starts a stand-in (admin password "admin") and points the app's device_address at it. */
    public static StandInDevice startDevice() throws Exception {
        StandInDevice device = new StandInDevice(InetAddress.getByName(ADDRESS), "Stage", "admin");
        device.start();
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("PXMobilePreferences", Context.MODE_PRIVATE).edit()
                .putString("device_address", ADDRESS).commit();
        DeviceRegistry.getInstance().setSelectedDevice(null);
        DeviceRegistry.getInstance().clearDevices();
        return device;
    }

    /** Runs the main looper until the condition holds (60 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on a list: a tap on the row at rows[0] or, given more rows, a long press on it,
     * drawn over the other rows and lifted on the last. The list's own touch handling decides.
     */
    public static void touch(ListView list, int... rows) {
        await(() -> true);                                   // laid out
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= rows.length; i++) {
            View row = list.getChildAt(rows[Math.min(i, rows.length - 1)] - list.getFirstVisiblePosition());
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < rows.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f, 0));
            long hold = i == 0 && rows.length > 1 ? 2 * ViewConfiguration.getLongPressTimeout() : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
    }

    /**
     * Logs in as admin and downloads the configuration the way DeviceListFragment does (search,
     * login, connect), then starts RemoteActivity, as DeviceListFragment does on
     * configuration_downloaded.
     */
    public static ActivityController<RemoteActivity> openRemote() {
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication());
        controller.searchDevices();
        await(() -> DeviceRegistry.getInstance().getDevices().size() == 1);
        Device device = (Device) DeviceRegistry.getInstance().getDevices().get(0);
        controller.login(device, 5, "admin");
        await(device::isLocked);
        // RemoteActivity is started on configuration_downloaded, as DeviceListFragment does.
        int[] downloads = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloads[0]++;
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(receiver, new IntentFilter("pl.solnolix.action.configuration_downloaded"), Context.RECEIVER_NOT_EXPORTED);
        controller.connect(device);
        await(() -> downloads[0] == 1);
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class).setup();
        await(() -> true);
        app.unregisterReceiver(receiver);
        return remote;
    }
}
