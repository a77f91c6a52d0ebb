package app.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Host.await;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Preset;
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
        standIn.close();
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
        assertEquals(Host.ADDRESS, device.getAddressText());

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
