/*
 * Runs DeviceController against a StandInDevice started by Host.startDevice on Robolectric. Each
 * test first discovers the device, then logs in and waits for the lock, then connects and waits
 * for four visible channels. Only then does it probe. One test checks that an error reply becomes
 * the matching toast text. The other inspects the raw packets the device received during connect.
 */
package app.sender;

import static org.junit.Assert.assertArrayEquals;
import static testutil.Host.await;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.device.Device;
import app.device.DeviceRegistry;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.R;
import standin.StandInDevice;
import testutil.Host;

/** The protocol layer against the stand-in device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    private StandInDevice standIn;
    private Context context;
    private DeviceController controller;

    @Before
    public void setUp() throws Exception {
        standIn = Host.startDevice();
        context = RuntimeEnvironment.getApplication();
        controller = new DeviceController(context);
    }

    @After
    public void tearDown() {
        // The device is closed after every test so the next setUp starts a fresh one.
        standIn.close();
    }

    private Device discover() throws InterruptedException {
        controller.searchDevices();
        // This expects exactly one device in the registry. await polls until searchDevices has
        // added it, then the helper takes entry 0.
        await(() -> DeviceRegistry.getInstance().getDevices().size() == 1);
        return (Device) DeviceRegistry.getInstance().getDevices().get(0);
    }

    @Test
    public void errorReplyShowsItsMessage() throws Exception {
        Device device = discover();
        controller.login(device, 5, "admin");
        await(device::isLocked);
        controller.connect(device);
        await(() -> device.getConfig().getVisibleChannels().size() == 4);
        // After failNext(3), the test expects the next request to be answered with error 3. The
        // latest toast must then equal entry 3 of R.array.errs.
        standIn.failNext(3);
        controller.sendZoneInfo(device, 0);
        String[] errs = context.getResources().getStringArray(R.array.errs);
        await(() -> errs[3].equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSceneLabelIsAskedForByItsNumberAsItsStatusIs() throws Exception {
        Device device = discover();
        controller.login(device, 5, "admin");
        await(device::isLocked);
        controller.connect(device);
        await(() -> device.getConfig().getVisibleChannels().size() == 4);
        byte[][] reads = new byte[256][];                      // by type: the read of scene 1
        for (byte[] p : standIn.received())
            if (p.length == 16 && p[6] == 2 && p[12] == 1 && p[13] == 0) reads[p[4] & 0xFF] = p;
        // The packets of types 17 and 14 must carry equal bytes 12 to 15. If either type was never
        // received, its slot stays null and copyOfRange throws, failing the test.
        assertArrayEquals(Arrays.copyOfRange(reads[17], 12, 16), Arrays.copyOfRange(reads[14], 12, 16));
    }
}
