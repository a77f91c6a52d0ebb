/*
 * Exercises the settings hub, opened from the main screen's menu after each setUp starts a device
 * and opens RemoteActivity through a login and a configuration download. Tests open a hub entry by
 * its list position, drive the opened screen's views, menu items and popup dialogs, then await a
 * stored record on the device, a toast or a return to the PagerFragment. Traffic from the device
 * to the app is made by pushing datagrams to loopback again and again until the screen shows them.
 * Raw payloads are read at fixed offsets: text fields are NUL-padded to 16 bytes, and write
 * requests are counted by their bytes 4 to 6.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.await;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.device.DeviceRegistry;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.ui.PagerFragment;
import standin.StandInDevice;
import testutil.Host;

/** The settings hub, opened from the main screen's admin menu, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /**
     * The address the device's pushes are sent to.
     */
    private static final InetAddress APP = InetAddress.getLoopbackAddress();
    private StandInDevice standIn;
    private RemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters: openRemote searches for and logs into the device this call starts.
        standIn = Host.startDevice();
        activity = Host.openRemote().get();
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * Whichever screen fills content_frame: the pager, the hub, or a screen the hub opened.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the hub from the main screen's menu and picks the entry, as a user does. */
    private Fragment openFromHub(int entry) {
        // clickMenuItem returns false when the item is not in the current menu, so a missing hub
        // entry fails here rather than in a later wait.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_config));
        // performItemClick needs the row view, so the wait lasts until the hub's list has a child
        // at index entry.
        await(() -> current() instanceof ConfigFragment && ((ConfigFragment) current()).getListView().getChildCount() > entry);
        ListView hub = ((ConfigFragment) current()).getListView();
        hub.performItemClick(hub.getChildAt(entry), entry, entry);
        // Returns as soon as something other than the hub fills content_frame. The new screen's
        // view may not exist yet, which is why callers also wait for their views.
        await(() -> !(current() instanceof ConfigFragment));
        return current();
    }

    private <T extends View> T view(int id) {
        // requireView throws IllegalStateException while the current fragment has no view, so
        // callers first wait for getView() != null.
        return current().requireView().findViewById(id);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // Idles the main looper so the work the item posts is done before the next step.
        await(() -> true);
    }

    /** Input setup from the hub, input 3's actions, then "+": the action editor. */
    private void newActionOfInput3() {
        openFromHub(1);
        menu(R.id.setup_action);
        ListView inputs = view(R.id.listview);
        await(() -> inputs.getChildCount() > 2);
        // Row 2 of the input list is input 3. The plus button on its actions screen opens the
        // editor, recognised by its action_mode view.
        inputs.performItemClick(inputs.getChildAt(2), 2, 2);
        await(() -> current().getView() != null && view(R.id.plus_button) != null);
        view(R.id.plus_button).performClick();
        await(() -> current().getView() != null && view(R.id.action_mode) != null);
    }

    /** Opens the context menu a TextView opens on a click and picks the item titled title. */
    private void choose(int id, String title) {
        view(id).performClick();
        // Waits until the latest dialog is showing, not just until it exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                await(() -> true);
                return;
            }
        throw new AssertionError("no " + title);
    }

    /**
     * A task that may throw checked exceptions, so the device's push calls fit in a lambda without
     * a try block at every call.
     */
    interface Push {
        void run() throws Exception;
    }

    /** Pushes from the stand-in until the condition holds (a datagram may go to another listener). */
    private static void push(Push push, java.util.function.BooleanSupplier shown) {
        // The push is repeated on every poll of the await, about every 20 ms, until shown holds or
        // 60 s pass.
        await(() -> {
            try {
                push.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return shown.getAsBoolean();
        });
    }

    private static String text(byte[] p, int off) {
        int end = off;
        while (end < off + 16 && p[end] != 0) end++;
        return new String(p, off, end - off, StandardCharsets.ISO_8859_1);
    }

    private int writes(int type) {
        // Counts packets longer than 7 bytes whose byte 4 is type and whose bytes 5 and 6 are 0
        // and 1. The mask compares byte 4 unsigned, so types above 127 also match.
        return (int) standIn.received().stream()
                .filter(p -> p.length > 7 && (p[4] & 0xFF) == type && p[5] == 0 && p[6] == 1).count();
    }

    @Test
    public void inputButtonTriggersItsInput() {
        openFromHub(1);
        view(R.id.slot3).performClick();
        // The second argument 2 is slot 3's zero-based index.
        await(() -> standIn.stored(33, 2) != null);
    }

    @Test
    public void inputSetupSendsNameAndWeights() {
        openFromHub(1);
        menu(R.id.setup_action);
        ListView inputs = view(R.id.listview);
        await(() -> inputs.getChildCount() > 1);
        ((Spinner) inputs.getChildAt(1).findViewById(R.id.valueSpinner)).setSelection(2);
        inputs.performItemClick(inputs.getChildAt(0), 0, 0);
        await(() -> current().getView() != null && view(R.id.name_text) != null);
        ((EditText) view(R.id.name_text)).setText("Door");
        menu(R.id.confirm_action);
        menu(R.id.saveMenu);
        // The name record is 32 bytes long, and text reads the name from its 16-byte field at
        // offset 16.
        await(() -> standIn.stored(26, 255) != null && standIn.stored(16, 0).length == 32);
        assertEquals("Door", text(standIn.stored(16, 0), 16));
        assertEquals(2, standIn.stored(26, 255)[17]);
    }

    @Test
    public void inputActionEditReachesDeviceAsType27() {
        newActionOfInput3();
        choose(R.id.action_mode, activity.getString(R.string.mode_frames));
        choose(R.id.action_value, "Scene 6");
        String option = activity.getResources().getStringArray(R.array.actions_frame_labels)[1];
        choose(R.id.action_option, option);
        menu(R.id.action_save);
        await(() -> standIn.stored(27, 2) != null);
        // The row is 80 bytes. The label at index 1 gives 1 at byte 17, and "Scene 6" gives its
        // zero-based number 5 at byte 18.
        byte[] row = standIn.stored(27, 2);
        assertEquals(80, row.length);
        assertEquals(1, row[16]);   // type
        assertEquals(1, row[17]);   // option
        assertEquals(5, row[18]);   // scene
    }

    @Test
    public void inputActionOnAllProgramsShowsAllAndReachesDevice() {
        newActionOfInput3();
        choose(R.id.action_mode, activity.getString(R.string.mode_tracks));
        choose(R.id.action_value, activity.getString(R.string.all_tracks));
        // The value view shows the all_tracks label itself rather than the name of a program.
        assertEquals(activity.getString(R.string.all_tracks), ((TextView) view(R.id.action_value)).getText().toString());
        choose(R.id.action_option, activity.getResources().getStringArray(R.array.actions_track_labels)[0]);
        menu(R.id.action_save);
        await(() -> standIn.stored(27, 2) != null);
        assertEquals(2, standIn.stored(27, 2)[16]);     // type: programs
        // Java bytes are signed, so the 255 stored at byte 18 reads as -1.
        assertEquals(-1, standIn.stored(27, 2)[18]);    // 255: all of them
    }

    @Test
    public void channelTimerSendsPickedChannelsAndReturnsToMainScreen() {
        // Only the second channel is picked. Picker value 7 is stored as 6 at byte 17, while the
        // unpicked first and third channels read -1, that is 255.
        openFromHub(4);
        ((CheckBox) view(R.id.secondCheckBox)).performClick();
        ((NumberPicker) view(R.id.secondNumberPicker)).setValue(7);
        menu(R.id.menuAccept);
        await(() -> standIn.stored(24, 255) != null);
        byte[] p = standIn.stored(24, 255);
        assertEquals(-1, p[16]);
        assertEquals(6, p[17]);
        assertEquals(-1, p[18]);
        // Accepting the timer also leaves the hub screen for the main pager.
        await(() -> current() instanceof PagerFragment);
    }

    @Test
    public void dmxMonitorShowsPushedLevels() throws Exception {
        openFromHub(5);
        byte[] levels = new byte[64];
        levels[2] = 77;
        AdapterView<?> cells = view(R.id.gridView);
        // The grid cell may not exist until the adapter binds it, so the condition checks for null
        // before reading its value.
        push(() -> standIn.pushLevels(APP, levels), () -> cells.getChildAt(2) != null
                && "77".equals(((TextView) cells.getChildAt(2).findViewById(R.id.value)).getText().toString()));
    }

    @Test
    public void nowPlayingListsScenesPlayingAndDropsStoppedOnes() throws Exception {
        byte[] states = new byte[512];
        states[5] = 1;
        push(() -> standIn.pushStates(APP, states),
                () -> DeviceRegistry.getSelectedDevice().getConfig().getLine(5).getRepeatCount() == 1);
        openFromHub(6);
        ListView playing = view(R.id.listView);
        await(() -> playing.getChildCount() == 1);
        assertEquals("Scene 6", ((TextView) playing.getChildAt(0).findViewById(R.id.frame_name)).getText().toString());
        states[5] = 0;
        // Clearing the same byte and pushing again must empty the list while it is on screen.
        push(() -> standIn.pushStates(APP, states), () -> playing.getChildCount() == 0);
    }

    @Test
    public void clientPasswordsTwinsRefusedDistinctOnesReachDevice() {
        openFromHub(7);
        ((CheckBox) view(R.id.firstCheckBox)).performClick();
        ((CheckBox) view(R.id.thirdCheckBox)).performClick();
        ((EditText) view(R.id.newPassword1)).setText("abc");
        ((EditText) view(R.id.newPassword3)).setText("abc");
        menu(R.id.save);
        // The refused save still shows the twin message and then returns to the pager, and the
        // later count of writes proves it sent nothing.
        assertEquals(activity.getString(R.string.message_password_twin), ShadowToast.getTextOfLatestToast());
        await(() -> current() instanceof PagerFragment);

        openFromHub(7);
        ((CheckBox) view(R.id.firstCheckBox)).performClick();
        ((CheckBox) view(R.id.thirdCheckBox)).performClick();
        ((EditText) view(R.id.newPassword1)).setText("abc");
        ((EditText) view(R.id.newPassword3)).setText("xyz");
        menu(R.id.save);
        // Client 3's password lands at zero-based index 2 and is marked active, and client 1's
        // lands at index 0.
        await(() -> "xyz".equals(standIn.clientPassword(2)) && standIn.clientActive(2));
        assertEquals("abc", standIn.clientPassword(0));
        // Exactly one write with byte 4 equal to 10 across both saves: the refused attempt sent
        // none, and both clients went in a single packet.
        assertEquals(1, writes(10));
        await(() -> current() instanceof PagerFragment);
    }

    @Test
    public void adminPasswordMismatchRefusedMatchingPairReachesDevice() {
        openFromHub(7);
        view(R.id.changePasswordButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText("admin");
        ((EditText) dialog.findViewById(R.id.new_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("secert");
        // The mismatched confirmation gives a toast and leaves the dialog open, so the same dialog
        // is used for the retry.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals(activity.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "secret".equals(standIn.adminPassword()));
        // Exactly one write with byte 4 equal to 9, so the refused first attempt sent nothing.
        assertEquals(1, writes(9));
    }
}
