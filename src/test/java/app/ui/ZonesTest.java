/*
 * Drives the zone list of RemoteActivity under Robolectric against a StandInDevice and checks what
 * each UI action writes to that device. setUp starts the device, opens the remote screen and
 * switches it to ZoneListFragment through the toolbar menu. Each test then clicks views, confirms
 * dialogs found through ShadowDialog, and waits with Host.await until the device's zone and scene
 * tables show the change. The device begins with four zones, Zone 1 to Zone 4, and as the
 * assertions read it zone z holds scenes 4z to 4z+3 out of 512. A zone position or scene zone of
 * 255 is what the device reports for a zone it no longer lists or a scene with no zone.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Host.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.device.DeviceRegistry;
import java.util.concurrent.Semaphore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.ui.PagerFragment;
import standin.StandInDevice;
import testutil.Host;

/** The zone list against the stand-in: add, edit, delete, drag order, scenes, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {
    private StandInDevice standIn;
    private RemoteActivity activity;

    /**
     * The device is started before the remote screen opens, and the zone list must be showing
     * before any test casts screen() to ZoneListFragment.
     */
    @Before
    public void setUp() throws Exception {
        standIn = Host.startDevice();
        activity = Host.openRemote().get();
        menu(R.id.menu_zones);
        await(() -> screen() instanceof ZoneListFragment);
    }

    /**
     * Closes the device each test starts, so every test begins from the same four zones.
     */
    @After
    public void tearDown() {
        standIn.close();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws ClassCastException while another screen shows, so call it only after waiting for
     * ZoneListFragment.
     */
    private ZoneListFragment zones() {
        return (ZoneListFragment) screen();
    }

    /** Clicks OK in the latest dialog. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so any effect comes from passing through Host.await itself;
        // every UI action here does this before the next read.
        await(() -> true);
    }

    /** Picks an item of the inflated options menu, as a tap on it does. */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        await(() -> true);
    }

    /**
     * Fills the latest dialog, which both the add and the edit buttons open: the name field keeps
     * its scene-dialog id, and the picker value becomes the zone's grid size, as zoneGridSize
     * checks.
     */
    private void fillZoneDialog(String name, int size) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialogNewScene_sceneName)).setText(name);
        ((NumberPicker) d.findViewById(R.id.nas_position_picker)).setValue(size);
        confirm();
    }

    @Test
    public void addAndEditZoneReachDevice() {
        zones().getView().findViewById(R.id.addZoneButton).performClick();
        await(() -> true);
        fillZoneDialog("Balcony", 6);
        // The new zone takes slot 4 and position 4, after the existing 0 to 3, so the list grows
        // from four rows to five.
        await(() -> "Balcony".equals(standIn.zoneName(4)) && standIn.zoneGridSize(4) == 6);
        assertEquals(4, standIn.zonePosition(4));
        assertEquals(5, zones().zoneListView.getCount());

        // Row 1 is Zone 2, device zone 1; its edit dialog opens pre-filled, and saving changes
        // name and grid size while its position stays 1.
        zones().zoneListView.getChildAt(1).findViewById(R.id.editButton).performClick();
        await(() -> true);
        assertEquals("Zone 2", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialogNewScene_sceneName)).getText().toString());
        fillZoneDialog("Stage left", 9);
        await(() -> "Stage left".equals(standIn.zoneName(1)) && standIn.zoneGridSize(1) == 9);
        assertEquals(1, standIn.zonePosition(1));
    }

    @Test
    public void addingTakenNameIsRefused() {
        zones().getView().findViewById(R.id.addZoneButton).performClick();
        await(() -> true);
        // Zone 2 already exists, so the name is refused with a toast: the list keeps four rows and
        // slot 4 keeps 255, showing nothing was written.
        fillZoneDialog("Zone 2", 6);
        assertEquals(activity.getString(R.string.action_name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(4, zones().zoneListView.getCount());
        assertEquals(255, standIn.zonePosition(4));
    }

    @Test
    public void deleteZoneHidesItAndFreesItsScenes() {
        delete(1);
        // Deleting row 1 (zone 1) hides it and moves later zones up: zone 2 from 2 to 1, zone 3
        // from 3 to 2; its scenes 4 to 7 lose their zone, checked here at both ends.
        await(() -> standIn.zonePosition(1) == 255 && standIn.zonePosition(3) == 2
                && standIn.sceneZone(7) == 255);
        assertEquals(1, standIn.zonePosition(2));
        assertEquals(255, standIn.sceneZone(4));
        assertEquals(3, zones().zoneListView.getCount());
    }

    private void delete(int row) {
        zones().zoneListView.getChildAt(row).findViewById(R.id.deleteButton).performClick();
        await(() -> true);
        confirm();
    }

    @Test
    public void dragReordersZonesOnDevice() {
        Host.touch(zones().zoneListView, 0, 1, 2);            // the first zone dragged to the third place
        // After zone 0 moves from place 0 to place 2, zones 1 and 2 shift up to 0 and 1, and zone
        // 3, outside the moved span, stays at 3.
        await(() -> standIn.zonePosition(0) == 2 && standIn.zonePosition(1) == 0
                && standIn.zonePosition(2) == 1);
        assertEquals(3, standIn.zonePosition(3));
    }

    /** Opens the scene list of the zone in the given row. */
    private RecyclerView openScenes(int row) {
        Host.touch(zones().zoneListView, row);
        await(() -> screen() instanceof ChannelListFragment);
        return screen().getView().findViewById(R.id.scene_list_recyclerview);
    }

    /** Sets the range filter (one-based, inclusive) through its dialog; returns the dialog. */
    private DialogFragment range(int start, int end) {
        // The dialog is found by its filterDialog tag after the menu item shows it; it is returned
        // so a caller can check it stays open after an invalid range.
        menu(R.id.menu_filter_range);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("filterDialog");
        View view = dialog.getView();
        ((NumberPicker) view.findViewById(R.id.startPicker)).setValue(start);
        ((NumberPicker) view.findViewById(R.id.endPicker)).setValue(end);
        view.findViewById(R.id.confirm).performClick();
        await(() -> true);
        return dialog;
    }

    @Test
    public void scenesAssignedInRangeReachDevice() {
        // Row 2 is zone 2, which holds scenes 8 to 11.
        RecyclerView rows = openScenes(2);
        // One-based 16 to 19 is zero-based 15 to 18: four rows, where scene 15 belongs to zone 3
        // and 16 to 18 have no zone.
        range(16, 19);
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.getChildAt(1).findViewById(R.id.enabledBox).performClick();
        await(() -> true);
        rows.getChildAt(1).findViewById(R.id.toggleSwitch).performClick();
        menu(R.id.menu_filter_zone);
        confirm();

        // Assignments reach the device after leaving the scene list: scenes 16 to 18 join zone 2,
        // scene 15 keeps zone 3, and scene 19, outside the range, stays without one; only row 1,
        // scene 16, had its box and switch clicked, and only its slider differs.
        activity.onBackPressed();
        await(() -> standIn.sceneZone(16) == 2 && standIn.sceneZone(17) == 2 && standIn.sceneZone(18) == 2);
        assertEquals(2, standIn.sceneSlider(16));
        assertEquals(1, standIn.sceneSlider(17));
        assertEquals(3, standIn.sceneZone(15));
        assertEquals(255, standIn.sceneZone(19));
        assertTrue(screen() instanceof ZoneListFragment);
    }

    @Test
    public void filtersNarrowTheSceneList() {
        RecyclerView rows = openScenes(2);
        assertEquals(512, rows.getAdapter().getItemCount());
        // The zone filter leaves zone 2's four scenes; picking it a second time turns it off
        // again.
        menu(R.id.menu_filter_by_zone);
        assertEquals(4, rows.getAdapter().getItemCount());
        menu(R.id.menu_filter_by_zone);
        menu(R.id.menu_filter_include_unassigned_channels);
        // Own scenes plus unassigned ones: 512 minus the 16 assigned to the four zones plus zone
        // 2's 4 gives 500.
        assertEquals(500, rows.getAdapter().getItemCount());
        // A start of 9 after an end of 3 is refused: the dialog stays open and the count stays
        // 500.
        assertTrue(range(9, 3).getDialog().isShowing());
        assertEquals(500, rows.getAdapter().getItemCount());
        // One-based 1 to 20 covers scenes 0 to 19: zone 2's scenes 8 to 11 plus unassigned 16 to
        // 19 make 8, while 0 to 7 and 12 to 15 belong to other zones.
        range(1, 20);
        assertEquals(8, rows.getAdapter().getItemCount());
    }

    @Test
    public void clearingZoneSendsItsScenesUnassigned() {
        openScenes(2);
        // Clearing zone 2 frees scenes 8 to 11 once the screen is left; scene 11's slider goes
        // back to 0, and scene 7 of zone 1 is untouched.
        menu(R.id.menu_clear_zone);
        confirm();
        activity.onBackPressed();
        await(() -> standIn.sceneZone(8) == 255 && standIn.sceneZone(11) == 255);
        assertEquals(0, standIn.sceneSlider(11));
        assertEquals(1, standIn.sceneZone(7));
    }

    @Test
    public void leavingWaitsUntilAllIsSent() throws Exception {
        // While the test holds DeviceRegistry's lock, back leaves the zone list showing; only
        // after release does the pager open and zone 0's scene 3 show as freed.
        Semaphore lock = DeviceRegistry.getInstance().getLock();
        lock.acquire();
        delete(0);
        activity.onBackPressed();
        await(() -> true);
        assertTrue(screen() instanceof ZoneListFragment);
        lock.release();
        await(() -> screen() instanceof PagerFragment);
        assertEquals(255, standIn.sceneZone(3));

        // the wait ends with that leave: later sends do not switch screens again
        menu(R.id.menu_zones);
        await(() -> screen() instanceof ZoneListFragment);
        // Row 0 is now the former zone 1; waiting for its scene 7 to be freed and for the config
        // to report ready ensures this delete has finished before the screen is checked.
        delete(0);
        await(() -> standIn.sceneZone(7) == 255 && DeviceRegistry.getSelectedDevice().getConfig().isReady());
        assertTrue(screen() instanceof ZoneListFragment);
    }

    @Test
    public void withNoZonesMenuOpensZoneList() {
        // Deletes the first row four times, each time the next remaining zone, until zone 3 and
        // its scene 15 are gone.
        for (int i = 0; i < 4; i++) delete(0);
        await(() -> standIn.zonePosition(3) == 255 && standIn.sceneZone(15) == 255);
        activity.onBackPressed();
        // With no zones left, back lands on MenuFragment instead of the pager, and its find_device
        // button leads to the zone list.
        await(() -> screen() instanceof MenuFragment);
        screen().getView().findViewById(R.id.find_device).performClick();
        await(() -> screen() instanceof ZoneListFragment);
    }
}
