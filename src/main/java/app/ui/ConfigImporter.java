/*
 * Reads a JSON configuration file into a fresh DeviceModel on a background AsyncTask and installs
 * it on the selected device only if the whole file parsed. performImport reads the file and
 * rejects it if its version is newer than the app's. It then fills zones, scenes and users, where
 * each parser demands exact counts and sets the shared failed flag on a mismatch or a JSON error.
 * Zones come before scenes because each scene loads its zone's preset from the model. finishImport
 * then uses failed and loaded to show an error, or to install the model and title and, on a locked
 * device, start a full sync.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;

public class ConfigImporter {

    File file;
    // poprawnie sparsowane ustawienia lampy DMX
    private DeviceModel config;

    // wewnetrzna flaga implementacji sprawdzajaca poprawnosc parsowania pliku
    private boolean failed = false;
    /**
     * Set only at the end of a full pass that read every section and the project name.
     */
    private boolean loaded = false; // project fully loaded

    private Context context;

    private String projectName = "";


    /**
     * Parsing fills this separate model, so the device's current config stays untouched unless the
     * import succeeds.
     */
    public ConfigImporter(File file, Context context) {
        this.file = file;
        this.context = context;
        this.config = new DeviceModel();
    }


    /**
     * Both hooks are empty. Failing callers also set failed themselves, while a rejection sets
     * nothing and leaves loaded false, which is how finishImport reports it.
     */
    private void onImportFailed() {};
    private void onImportRejected() {};

    // parsowanie scen po DJSON'ie
    // scenes - sekcja "scenes" w pliku Json
    private void parseScenes(JSONObject scenes) {
        JSONArray channels;

        try {

            JSONArray jsonScenes = scenes.getJSONArray("scenes");
            // poprawna implementacja JSON zawiera 512 obiektow w sekcji scenes
            if (jsonScenes.length() == 512) {
                for (int i = 0; i < 512; i++) {
                    JSONObject scene = jsonScenes.getJSONObject(i);
                    Frame frame = config.getLine(i);
                    // This reads the zone already filled by parseZones, which is why performImport
                    // parses zones first.
                    if (scene.getInt("zone") < 16)
                        frame.loadPreset(config.getChannel( scene.getInt("zone")));
                    else
                        frame.reset();
                    frame.setSortOrder(scene.getInt("position"));
                    frame.setFadeIn(scene.getInt("risetime"));
                    frame.setTimestamp(scene.getInt("lasttime"));
                    frame.setFadeOut(scene.getInt("falltime"));
                    frame.setName(scene.getString("name"));
                    frame.setSelected(scene.getBoolean("is_slider"));
                    frame.setFadeTime(scene.getInt("value"));
                    channels = scene.getJSONArray("channels");
                    // potrzeba 64 obiektow "channels" aby poprawnie opisac poziomy
                    // poszczegolnych kanalow dmx
                    if (channels.length() == 64) {
                        byte[] levels = new byte[64];
                        for (int j = 0; j < 64; j++) {
                            JSONObject dmxchannel = channels.getJSONObject(j);
                            // The cast keeps the low 8 bits, so both -56 and 200 become the same
                            // byte.
                            levels[j] = (byte) dmxchannel.getInt("value");
                        }
                        frame.setLevelsChecked(levels);
                    } else { // jesli brakuje obiektow channels, plik Json jest uszkodzony
                        failed = true; // blad parsowania
                        onImportFailed();
                        // The remaining frames stay unfilled, but the failed flag keeps this model
                        // from being installed.
                        break;
                    }

                }
                config.splitLinesInBackground();
            } else { // json jest uszkodzony, jesli brakuje scen
                failed = true;
                onImportFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failed = true;
            onImportFailed();
        }

    }

    // wczytywanie aktywnych uyzkytkownikow i ich hasel
    // @users - obiekt Json zawierajacy sekcje z uyzkytkownikami
    private void parseUsers(JSONObject users) {

        try {

            JSONArray jsonUsers = users.getJSONArray("users");
            // poprawna implementacja JSON zawiera 3 obiekty w sekcji uyzkytkownikow
            if (jsonUsers.length() == 3) {
                boolean[] flags = new boolean[3];
                String[] titles = new String[3];

                for (int i = 0; i < 3; i++) {
                    JSONObject user = jsonUsers.getJSONObject(i);

                    flags[i] = user.getBoolean("active");
                    titles[i] = user.getString("password");
                }
                config.setFlags(flags);
                config.setTitles(titles);
            } else { // blad w implementacji JSON, brakuje albo nadmiarowo definicji uyzkytkownikow
                failed = true;
                onImportFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failed = true;
            onImportFailed();
        }

    }

    // parsowanie stref po DJSON'ie
    // zones - obiekt Json zawierajacy sekcje ze strefami
    private void parseZones(JSONObject zones) {

        try {

            JSONArray jsonZones = zones.getJSONArray("zones");
            // poprawna implementacja JSON zawiera 16 stref w sekcji stref
            if (jsonZones.length() == 16) {
                for (int i = 0; i < 16; i++) {
                    JSONObject jsonZone = jsonZones.getJSONObject(i);

                    Preset preset = config.getChannel(i);
                    preset.setPosition(jsonZone.getInt("grid_size"));
                    preset.setDuration(jsonZone.getInt("position"));
                    preset.setStartChannel(jsonZone.getInt("minchannel"));
                    preset.setEndChannel(jsonZone.getInt("maxchannel"));
                    preset.setName(jsonZone.getString("name"));

                }
                config.rebuildVisible();
            } else { // json jest uszkodzony, jesli brakuje definicji stref
                failed = true;
                onImportFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failed = true;
            onImportFailed();
        }
    }

    /**
     * Shows a toast, so it is called only from finishImport on the UI thread.
     */
    private void showErrorMessage() {
        Toast.makeText(context, context.getString(R.string.config_file_import_failed) , Toast.LENGTH_SHORT).show();
   }

    /**
     * Rebuilds the text line by line and adds '\n' after each line, so CRLF endings become LF.
     * JSON parsing is unaffected. Uses the platform default charset.
     */
    public String readStream(InputStream inputStream) throws IOException {

        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        r.close();
        return total.toString();
    }

    public String getAppVersion() {
        PackageManager pm = context.getPackageManager();

        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo.versionName;
    }

    public String readFile() throws IOException {
        // The stream is closed however the reading ends.
        try (FileInputStream fin = new FileInputStream(file)) {
            return readStream(fin);
        }

    }
    public void startImport() {
        new ImportTask().execute();
    }

    public void performImport() {
        // Stays null when reading or parsing throws (a missing file or invalid JSON), which skips
        // all parsing and leaves loaded false.
        JSONObject json = null;

        try {
            String jsonStr = readFile();

            json = new JSONObject(jsonStr);

        } catch (Exception e) {
            e.printStackTrace();

            // calling on importer thread
            onImportRejected();
        }

        if (json!=null) {
            // projectgen - wersja oprogramowania ktora wygenerowala plik konfiguracyjny
            try {
                // A missing version key throws JSONException, which is caught below with nothing
                // loaded.
                String projectgen = json.getString("version");
                // Both versions are compared part by part as whole numbers, so "1.10" comes after
                // "1.2" and "1.2.3" reads whole. A part that is not a number rejects the file.
                if (compareVersions(projectgen, getAppVersion()) <= 0) { // plik konfiguracyjny nie zostal wygenerowany przez nowsza wersje oprogramowania
                    loaded = false;
                    // The condition is checked only before a pass, so a failure in parseZones does
                    // not skip the later parsers. The pass ends by setting loaded, so the body
                    // runs once.
                    while (!failed && !loaded) {
                        parseZones(json);
                        config.rebuildVisible();
                        parseScenes( json);
                        config.splitLinesInBackground();
                        parseUsers(json);
                        // If the name key is missing, loaded stays false even though every section
                        // parsed.
                        projectName = json.getString("name");
                        loaded = true;
                    }
                } else {
                    onImportRejected();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }



    }

    // Compares dotted version names such as "1.2.3" part by part; a missing part counts as 0.
    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\."), b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    // wykonuj funkcje importera w osobnym watku
    public class ImportTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Object[] params) {
            performImport();

            return null;
        }

        protected void updateProgress(Integer... percent) {
            super.onProgressUpdate(percent);
        }

        /**
         * An error toast appears if either flag shows a problem, and it appears twice if parsing
         * failed and loaded was never set.
         */
        protected void finishImport(Void result) {
            Log.d(getClass().getName(), "post execute");
            if ( progressDialog !=null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (failed)
                showErrorMessage();

            if (!loaded)
                showErrorMessage();

            if (!failed && loaded) {
                // This is the only place the device's config is replaced.
                DeviceRegistry.getSelectedDevice().setConfig(config);
                DeviceRegistry.getSelectedDevice().setTitle(projectName);
                Toast.makeText(context, context.getString(R.string.config_import_sucess), Toast.LENGTH_SHORT).show();

                // wyslanie calego configu
                if (DeviceRegistry.getSelectedDevice()!= null && DeviceRegistry.getSelectedDevice().isLocked()) {
                    DeviceController controller = new DeviceController(context);
                    controller.startSync(DeviceRegistry.getSelectedDevice());
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishImport((Void) result);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground. It sets the counter on the current
            // config, then shows the progress dialog that finishImport dismisses.
            DeviceRegistry.getSelectedDevice().getConfig().setCounter(-8);

            progressDialog = ProgressDialog.show(context, context.getString(R.string.process_import_title), context.getString(R.string.project_is_loading), false);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[])values);
        }

    }

}
