/*
 * Walks zone playlists and programs through the UI of RemoteActivity and checks the packets a
 * StandInDevice stored. The navigation helpers build on one another. screen idles the main looper
 * and returns the fragment in content_frame. menu clicks a menu item between two such idles.
 * openPlaylist goes through the settings hub, newProgram builds on it, and
 * newProgramThenZone1Playlist backs out from there to row 0's playlist. playlist turns the start
 * of a stored type-28 packet into type:number pairs, which the tests compare with expected
 * strings.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.await;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import standin.StandInDevice;
import testutil.Host;
import ui.ConfigFragment;

/** Zone playlists and programs, from the settings hub to what the stand-in receives. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
    private StandInDevice standIn;
    private RemoteActivity activity;

    @Before
    public void setUp() throws Exception {
        standIn = Host.startDevice();
        activity = Host.openRemote().get();
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    private Fragment screen() {
        // Idling runs the queued main-thread work, fragment transactions included, so the fragment
        // read next is the one now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void menu(int id) {
        screen();
        // clickMenuItem returns false when no handler takes the item, and that fails the test
        // here.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        screen();
    }

    /** Main screen menu, settings hub entry 3 (playlists), then the zone's row: its playlist. */
    private TrackEditFragment openPlaylist(int zone) {
        menu(R.id.menu_config);
        // Row 3 of the hub is the case that builds a PlaylistListFragment.
        Host.touch(((ConfigFragment) screen()).getListView(), 3);
        Host.touch(screen().getView().findViewById(R.id.tracks_list), zone);
        return (TrackEditFragment) screen();
    }

    /** The playlist's New program, a name typed, Save: the steps screen of the new program. */
    private pl.solnolix.px333_2_teatr.ProgramEditFragment newProgram(String name) {
        openPlaylist(0);
        menu(R.id.new_program);
        ((EditText) screen().getView().findViewById(R.id.program_name)).setText(name);
        menu(R.id.save_program);
        return (pl.solnolix.px333_2_teatr.ProgramEditFragment) screen();
    }

    /** A new program "Chase", then Back to the zones and zone 1's row: its playlist. */
    private void newProgramThenZone1Playlist() {
        newProgram("Chase");
        for (int i = 0; i < 2; i++) {                         // steps, playlist: the zones
            activity.onBackPressed();
            screen();
        }
        Host.touch(screen().getView().findViewById(R.id.tracks_list), 0);
    }

    /** The first (type, number) entries of the last type-28 packet the stand-in got for the zone. */
    private String playlist(int zone, int entries) {
        // stored gives the last packet of that type for the zone. Entries start at byte 16 and are
        // four bytes each. The type is at offset 0 and the number, read unsigned, at offset 1. For
        // example, four entries give "1:4 1:5 1:6 1:7".
        byte[] p = standIn.stored(28, zone);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < entries; i++) s.append(p[16 + 4 * i]).append(':').append(p[17 + 4 * i] & 0xFF).append(' ');
        return s.toString().trim();
    }

    @Test
    public void playlistEntriesAddRemoveAndOrderReachTheDevice() {
        TrackEditFragment playlist = openPlaylist(1);
        menu(R.id.add);                                       // the zone's four scenes
        await(() -> "1:4 1:5 1:6 1:7".equals(playlist(1, 4)));

        ListView list = playlist.getView().findViewById(R.id.cell_list);
        Host.touch(list, 0, 1);                               // the first entry dragged onto the second
        await(() -> "1:5 1:4 1:6 1:7".equals(playlist(1, 4)));

        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The swap left 1:5 1:4 1:6 1:7. Deleting row 0 removes 1:5, moves the rest up and leaves
        // 0:255 in the fourth slot.
        await(() -> "1:4 1:6 1:7 0:255".equals(playlist(1, 4)));
        playlist.getView().findViewById(R.id.menu).performClick();   // "+": the deleted scene is intact
        Host.touch(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        // The pick at index 1 comes back as 1:5 in the freed fourth slot.
        await(() -> "1:4 1:6 1:7 1:5".equals(playlist(1, 4)));
    }

    @Test
    public void newProgramSettingsAndStepsReachTheDeviceWhenSaved() {
        openPlaylist(0);
        menu(R.id.new_program);
        View settings = screen().getView();
        ((EditText) settings.findViewById(R.id.program_name)).setText("Chase");
        settings.findViewById(R.id.program_loop_checkbox).performClick();
        ((EditText) settings.findViewById(R.id.program_value_field)).setText("3");
        menu(R.id.save_program);
        await(() -> standIn.stored(15, 0) != null && standIn.stored(23, 0) != null);
        // The name is read as five ISO-8859-1 bytes from byte 16 of the type-15 packet for program
        // 0.
        assertEquals("Chase", new String(standIn.stored(15, 0), 16, 5, StandardCharsets.ISO_8859_1));
        assertEquals(0, standIn.stored(23, 0)[16]);           // its zone
        assertEquals(3, standIn.stored(23, 0)[19]);           // its repeats

        screen().getView().findViewById(R.id.action_add_button).performClick();
        // One added step shows as a type-19 packet and as byte 18 of the type-23 packet rising to
        // 1.
        await(() -> standIn.stored(19, 0) != null && standIn.stored(23, 0)[18] == 1);
    }

    @Test
    public void aProgramInItsZonesPlaylistReachesTheDeviceAndOpensItsSteps() {
        newProgramThenZone1Playlist();
        menu(R.id.add);
        // The zone's four scenes come first and the program follows as 2:0, so the program is
        // entry 4, which is then touched.
        await(() -> "1:0 1:1 1:2 1:3 2:0".equals(playlist(0, 5)));
        Host.touch(screen().getView().findViewById(R.id.cell_list), 4);
        assertTrue(screen() instanceof pl.solnolix.px333_2_teatr.ProgramEditFragment);
    }

    @Test
    public void aDeletedZonesPlaylistKeepsItsProgramFirst() {
        newProgramThenZone1Playlist();
        for (int entry : new int[] {3, 3, 4}) {               // "+": scene 4 twice, then the program
            screen().getView().findViewById(R.id.menu).performClick();
            Host.touch(ShadowAlertDialog.getLatestAlertDialog().getListView(), entry);
        }
        // The entries appear in the order picked: scene 4 twice, then the program.
        await(() -> "1:3 1:3 2:0".equals(playlist(0, 3)));
        for (int i = 0; i < 3; i++) {                         // playlist, zones, hub: the main screen
            activity.onBackPressed();
            screen();
        }
        menu(R.id.menu_zones);                                // zone 1 deleted, then added again
        ((ZoneListFragment) screen()).zoneListView.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The await holds until scene 3 reports zone 255 after the deletion is confirmed.
        await(() -> standIn.sceneZone(3) == 255);
        screen().getView().findViewById(R.id.addZoneButton).performClick();
        screen();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogNewScene_sceneName)).setText("Front");
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        // Back from the zone list must land on the main PagerFragment before the playlist is
        // opened.
        await(() -> screen() instanceof pl.solnolix.px333_2_teatr.ui.PagerFragment);

        openPlaylist(3);                                      // its playlist, now last, left again
        activity.onBackPressed();
        await(() -> !"1:3".equals(playlist(0, 1)));
        // Once the scenes are gone from slot 0, the program is first and an empty 0:255 slot
        // follows.
        assertEquals("2:0 0:255", playlist(0, 2));
    }

    @Test
    public void backFirstLeavesEditModeThenTheSteps() {
        newProgram("Chase");
        // Edit mode shows total_panel. The first Back only hides it, and the second leaves the
        // steps screen.
        menu(R.id.action_edit);
        View steps = screen().getView();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.total_panel).getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, steps.findViewById(R.id.total_panel).getVisibility());
        assertTrue(screen() instanceof pl.solnolix.px333_2_teatr.ProgramEditFragment);
        activity.onBackPressed();
        assertFalse(screen() instanceof pl.solnolix.px333_2_teatr.ProgramEditFragment);
    }

    @Test
    public void playAndStopSendTheProgramCommand() {
        newProgram("Chase");
        menu(R.id.action_gate);                               // steps -> settings, edit mode
        await(() -> standIn.lastUdp(10) != null);             // its live preview
        menu(R.id.bind_zones);                                // settings -> play dialog
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.playNormal).performClick();
        // The program command is stored under 0xFFFF. Play sets byte 16 to 0, and Stop sets it to
        // 2 with byte 18 at 0.
        await(() -> standIn.stored(21, 0xFFFF) != null && standIn.stored(21, 0xFFFF)[16] == 0);
        dialog.findViewById(R.id.playStop).performClick();
        await(() -> standIn.stored(21, 0xFFFF)[16] == 2 && standIn.stored(21, 0xFFFF)[18] == 0);
    }

    @Test
    public void stepLevelsTurnedOnCopiedAndPastedReachTheDevice() {
        newProgram("Chase");
        View add = screen().getView().findViewById(R.id.action_add_button);
        add.performClick();
        add.performClick();
        // The test waits until byte 18 shows two steps before it uses the rows' menus.
        await(() -> standIn.stored(23, 0)[18] == 2);
        stepMenu(0, 2);                                       // All on
        stepMenu(0, 0);                                       // Copy levels
        stepMenu(1, 1);                                       // Paste levels
        await(() -> standIn.stored(19, 0)[14] == 1 && standIn.stored(19, 0)[16] == (byte) 255);
    }

    @Test
    public void pasteBeforeAnyCopyKeepsTheStep() {
        pl.solnolix.px333_2_teatr.ProgramEditFragment.clipboardEntry = null;   // a fresh process
        newProgram("Chase");
        screen().getView().findViewById(R.id.action_add_button).performClick();
        await(() -> standIn.stored(23, 0)[18] == 1);
        // With the clipboard null, Paste must keep the steps screen open.
        stepMenu(0, 1);                                       // Paste levels, nothing copied
        assertTrue(screen() instanceof pl.solnolix.px333_2_teatr.ProgramEditFragment);
    }

    @Test
    public void aDigitTypedBeforeTheRepeatsCountsWhereItStands() {
        openPlaylist(0);
        menu(R.id.new_program);
        View settings = screen().getView();
        ((EditText) settings.findViewById(R.id.program_name)).setText("Chase");
        settings.findViewById(R.id.program_loop_checkbox).performClick();
        EditText repeats = settings.findViewById(R.id.program_value_field);
        repeats.setText("60");
        repeats.getText().insert(0, "1");                     // 160, not 601
        menu(R.id.save_program);
        await(() -> standIn.stored(23, 0) != null);
        // The mask reads 160 from the stored byte, which Java holds as the signed value 160 - 256
        // = -96.
        assertEquals(160, standIn.stored(23, 0)[19] & 0xFF);
    }

    /** A step row's menu button, then the entry at the given place of its context menu. */
    private void stepMenu(int row, int entry) {
        ListView steps = screen().getView().findViewById(R.id.recording_list);
        // getChildAt counts only the rows laid out on screen, so the row index must be visible.
        steps.getChildAt(row).findViewById(R.id.contextMenuButton).performClick();
        screen();
        // The context menu is the latest AlertDialog. Its list entry is touched by place and
        // followed by an idle.
        Host.touch(ShadowAlertDialog.getLatestAlertDialog().getListView(), entry);
        screen();
    }
}
