package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import app.device.DeviceRegistry;
import java.net.InetAddress;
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

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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
}
