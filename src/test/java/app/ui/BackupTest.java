/*
 * Drives the storage screen of RemoteActivity under Robolectric against a StandInDevice. Export
 * writes show.cfg into a backup folder on mounted external storage. Import picks a file in a
 * browser and confirms it. Reset restores defaults. The helpers do the clicking: they open screens
 * through the admin menu and buttons, pick list entries by their text, and press the positive
 * button of the latest dialog. The tests then compare the JSON file, the selected device's
 * DeviceModel and what the device reports back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.await;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.IntStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import standin.StandInDevice;
import testutil.Host;

/** The storage screen: export to a file, import it back, reset; against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private StandInDevice standIn;
    private RemoteActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        standIn = Host.startDevice();
        // Client 1 gets password guest and is active. The export test reads this back as users[1].
        standIn.setClientPassword(1, "guest", true);
        // storage mounted, as on a device; the browser starts at its root (no last_folder_path yet)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "backup");
        // The folder is made up front so export can enter backup/ in the browser and write
        // show.cfg there.
        folder.mkdirs();
        activity = Host.openRemote().get();
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    @Test
    public void exportWritesZonesScenesAndUsers() throws Exception {
        JSONObject json = new JSONObject(read(export()));
        assertEquals("Zone 2", json.getJSONArray("zones").getJSONObject(1).getString("name"));
        JSONArray scenes = json.getJSONArray("scenes");
        assertEquals(512, scenes.length());
        assertEquals("Scene 6", scenes.getJSONObject(5).getString("name"));
        assertEquals(1, scenes.getJSONObject(5).getInt("zone"));
        assertEquals(64, scenes.getJSONObject(5).getJSONArray("channels").length());
        // users[1] mirrors setClientPassword(1, "guest", true) from setUp.
        assertEquals("guest", json.getJSONArray("users").getJSONObject(1).getString("password"));
        assertTrue(json.getJSONArray("users").getJSONObject(1).getBoolean("active"));
        assertEquals(activity.getString(R.string.toastOnCorrectSave), ShadowToast.getTextOfLatestToast());

        DeviceRegistry.getSelectedDevice().getConfig().getChannel(1).setName("Gallery");
        File file = export(); // "show" again: the overwrite question, answered Yes
        confirm();
        // The file from the first export already ends with a brace, so only the Gallery check
        // proves the confirmed overwrite was written.
        await(() -> read(file).endsWith("}") && read(file).contains("\"Gallery\""));
    }

    @Test
    public void importGivesThemBackAndSendsThemToTheDevice() throws Exception {
        Device device = DeviceRegistry.getSelectedDevice();
        device.getConfig().getChannel(1).setName("Balcony");
        device.getConfig().getLine(5).setName("Finale");
        device.getConfig().getLine(5).setSortOrder(3); // the stand-in holds 1 and 3
        device.getConfig().getLine(7).setSortOrder(1);
        device.getConfig().getTitles()[2] = "usher";
        device.getConfig().getFlags()[2] = true;
        File file = export();
        JSONArray scenes = new JSONObject(read(file)).getJSONArray("scenes");
        DeviceModel fresh = new DeviceModel();
        // The model is swapped for an empty DeviceModel, so the import has to rebuild everything.
        // The later await detects success by the config no longer being this object.
        device.setConfig(fresh);

        View browser = openImporter(current()); // the export went back to the storage screen
        // The browser opens at the storage root, so it enters backup/ before picking the file.
        click(browser.findViewById(R.id.logListView), "backup/");
        click(browser.findViewById(R.id.logListView), file.getName());
        confirm();
        await(() -> device.getConfig() != fresh && "usher".equals(standIn.clientPassword(2)));
        // Each of the first 16 scenes must reach the device with the position written for it in
        // the exported file.
        await(() -> IntStream.range(0, 16).allMatch(i -> scenes.optJSONObject(i).optInt("position") == standIn.sceneOrder(i)));

        DeviceModel model = device.getConfig();
        assertEquals("Balcony", model.getChannel(1).getName());
        assertEquals("Finale", model.getLine(5).getName());
        assertEquals(1, model.getLine(5).getPresetIndex());
        assertEquals("guest", model.getTitles()[1]);
        assertEquals("Balcony", standIn.zoneName(1));
        assertEquals(1, standIn.sceneZone(5));
        assertTrue(standIn.clientActive(2));
    }

    @Test
    public void malformedFileIsRefusedAndLeavesTheModel() throws Exception {
        Device device = DeviceRegistry.getSelectedDevice();
        DeviceModel before = device.getConfig();
        String[] files = {"{ not json", // not JSON
                "{\"version\":\"1.0\",\"name\":\"x\",\"zones\":[],\"scenes\":[],\"users\":[]}", // counts
                "{\"version\":\"1.0\",\"name\":\"x\"}"}; // no sections
        // One importer screen serves all three files. Each round writes the text, types its name
        // into searchEdit and confirms.
        EditText name = openImporter(openStorage()).findViewById(R.id.searchEdit);
        String refused = activity.getString(R.string.config_file_import_failed);
        for (int i = 0; i < files.length; i++) {
            Files.write(new File(Environment.getExternalStorageDirectory(), "bad" + i + ".cfg").toPath(),
                    files[i].getBytes(StandardCharsets.UTF_8));
            // Toasts are reset each round, so the await sees this round's refusal and not the
            // previous one.
            ShadowToast.reset();
            name.setText("bad" + i + ".cfg");
            confirm();
            await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            // The file text is the message. A refused import must keep the very same model object,
            // not an equal rebuilt copy.
            assertSame(files[i], before, device.getConfig());
        }
    }

    @Test
    public void importRefusesAFileMissingOneKey() throws Exception {
        String exported = read(export());
        Device device = DeviceRegistry.getSelectedDevice();
        DeviceModel before = device.getConfig();
        String[][] drops = {{"zones", "minchannel"}, {"scenes", "risetime"}, {"users", "password"}};
        EditText name = openImporter(current()).findViewById(R.id.searchEdit);
        String refused = activity.getString(R.string.config_file_import_failed);
        for (String[] drop : drops) {
            // The export is parsed afresh each round, so each file lacks exactly one key, from
            // entry 1 of one section.
            JSONObject json = new JSONObject(exported);
            json.getJSONArray(drop[0]).getJSONObject(1).remove(drop[1]);
            Files.write(new File(Environment.getExternalStorageDirectory(), drop[1] + ".cfg").toPath(),
                    json.toString().getBytes(StandardCharsets.UTF_8));
            ShadowToast.reset();
            name.setText(drop[1] + ".cfg");
            confirm();
            await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            assertSame(drop[1], before, device.getConfig());
        }
    }

    @Test
    public void importComparesThreePartVersionsPartByPart() throws Exception {
        JSONObject json = new JSONObject(read(export()));
        json.getJSONArray("zones").getJSONObject(1).put("name", "Foyer");
        EditText name = openImporter(current()).findViewById(R.id.searchEdit);
        // The app is 1.0: a file from 1.0.1 is refused, one from 0.9.1 is loaded and sent.
        String[][] files = {{"1.0.1", activity.getString(R.string.config_file_import_failed)},
                {"0.9.1", activity.getString(R.string.config_import_sucess)}};
        // The same JSON, with zone 1 renamed Foyer, is written once per version. Only the 0.9.1
        // file is accepted, so that file is the one that gets Foyer to the device.
        for (String[] file : files) {
            Files.write(new File(Environment.getExternalStorageDirectory(), file[0] + ".cfg").toPath(),
                    json.put("version", file[0]).toString().getBytes(StandardCharsets.UTF_8));
            ShadowToast.reset();
            name.setText(file[0] + ".cfg");
            confirm();
            await(() -> file[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        await(() -> "Foyer".equals(standIn.zoneName(1)));
        assertEquals("Foyer", DeviceRegistry.getSelectedDevice().getConfig().getChannel(1).getName());
    }

    @Test
    public void resetRestoresDefaultsAndSyncsThem() {
        // After the reset is confirmed, the model is checked at once, while the device side is
        // polled until it shows empty names.
        openStorage().findViewById(R.id.fsp_rst_button).performClick();
        confirm();
        DeviceModel model = DeviceRegistry.getSelectedDevice().getConfig();
        assertEquals(0, model.getVisibleChannels().size());
        assertEquals("", model.getChannel(0).getName());
        assertEquals("", model.getTitles()[1]);
        await(() -> "".equals(standIn.zoneName(0)) && "".equals(standIn.clientPassword(1)));
    }

    /** Opens the storage screen from the main screen's admin menu, access granted. */
    private View openStorage() {
        // The permission is granted before every opening, so each call goes straight to the
        // storage screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_storage);
        await(() -> true);
        return current();
    }

    private View openImporter(View storage) {
        storage.findViewById(R.id.fsp_file_button).performClick();
        await(() -> true);
        return current();
    }

    /** Exports through the storage screen into the folder "backup" as "show"; returns the file. */
    private File export() throws Exception {
        // Export starts from fsp_import_button. Its browser lists entries in file_list and takes
        // the name in nameInput, while the importer uses logListView and searchEdit.
        openStorage().findViewById(R.id.fsp_import_button).performClick();
        await(() -> true);
        View browser = current();
        click(browser.findViewById(R.id.file_list), "backup/");
        ((EditText) browser.findViewById(R.id.nameInput)).setText("show");
        shadowOf(activity).clickMenuItem(R.id.save);
        File file = new File(folder, "show.cfg");
        // read returns an empty string until the file exists, so this waits for a complete write
        // ending with the closing brace.
        await(() -> read(file).endsWith("}"));
        return file;
    }

    private View current() {
        // The fragment shown in content_frame. The helpers look up their views in it after each
        // step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void click(ListView list, String entry) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by equal text, so folder entries need their trailing slash.
            if (entry.equals(list.getAdapter().getItem(i))) {
                // The clicked view is built by the adapter itself, so the list need not have laid
                // the row out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                await(() -> true);
                return;
            }
        }
        // When no entry matches, the test fails and the message names the missing entry.
        throw new AssertionError("no entry " + entry);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so the awaits on it keep polling instead of throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
