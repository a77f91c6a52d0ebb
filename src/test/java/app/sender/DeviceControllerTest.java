package app.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Preset;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.R;
import standin.StandInDevice;

/** The protocol layer against the stand-in device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    private StandInDevice standIn;
    private Context context;
    private DeviceController controller;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInDevice(InetAddress.getByName("127.0.0.2"), "Stage", "admin");
        standIn.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PXMobilePreferences", Context.MODE_PRIVATE).edit()
                .putString("device_address", "127.0.0.2").commit();
        DeviceRegistry.getInstance().setSelectedDevice(null);
        controller = new DeviceController(context);
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Device discover() throws InterruptedException {
        controller.searchDevices();
        await(() -> DeviceRegistry.getInstance().getDevices().size() == 1);
        return (Device) DeviceRegistry.getInstance().getDevices().get(0);
    }

    @Test
    public void loginConnectAndWrite() throws Exception {
        standIn.setClientPassword(1, "guest", true);
        Device device = discover();
        assertEquals("127.0.0.2", device.getAddressText());

        controller.login(device, 5, "admin");
        await(device::isLocked);
        assertEquals(1, device.getConfig().getMode());
        controller.connect(device);
        DeviceModel model = device.getConfig();
        await(() -> model.getVisibleChannels().size() == 4);

        assertEquals("Zone 2", ((Preset) model.getVisibleChannels().get(1)).getName());
        assertEquals("Scene 6", model.getLine(5).getName());
        assertEquals(1, model.getLine(5).getPresetIndex());
        assertEquals("guest", model.getTitles()[1]);
        assertTrue(model.getFlags()[1]);

        controller.sendCommand(device, 13, 1, 0, 2, "Balcony");
        await(() -> "Balcony".equals(standIn.zoneName(2)));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        Device device = discover();
        controller.login(device, 5, "wrong");
        String[] errs = context.getResources().getStringArray(R.array.errs);
        await(() -> errs[StandInDevice.ERROR_INDEX].equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(device.isLocked());
    }

    @Test
    public void errorReplyShowsItsMessage() throws Exception {
        Device device = discover();
        controller.login(device, 5, "admin");
        await(device::isLocked);
        controller.connect(device);
        await(() -> device.getConfig().getVisibleChannels().size() == 4);
        standIn.failNext(3);
        controller.sendZoneInfo(device, 0);
        String[] errs = context.getResources().getStringArray(R.array.errs);
        await(() -> errs[3].equals(ShadowToast.getTextOfLatestToast()));
    }
}
