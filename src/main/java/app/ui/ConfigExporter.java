/*
 * Writes a device model's configuration to a file as indented JSON, using a background AsyncTask.
 * buildConfig sets the header fields (device type string, app version, device title, empty
 * description) and then the zones, scenes and users arrays in that order. Zones and scenes come
 * from the DeviceModel passed in, while the title and users come from the device selected in
 * DeviceRegistry when the exporter is built. startExport starts the task, and a failed write only
 * shows a toast afterwards.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.ui.ToastHelper;

public class ConfigExporter {


    Context context;
    /**
     * Captured once at construction, so a later change of the selected device is not seen.
     */
    Device controller;

    File file;
    private DeviceModel config;


    public ConfigExporter(DeviceModel config, File file, Context context) {
        this.controller = DeviceRegistry.getSelectedDevice();
        this.file = file;
        this.config = config;
        this.context = context;
    }

    /**
     * A JSONException stops adding the remaining keys, and the partly filled object is still
     * returned and written.
     */
    private JSONObject buildConfig() {
        JSONObject json = new JSONObject();



        try {

            json.put("drivertype", context.getString(R.string.device_type));
            json.put("version", this.getAppVersion());
            json.put("name", controller.getTitle());
            json.put("description", "");


            json.put("zones", buildZones());

            json.put("scenes", buildScenes());

            json.put("users", buildUsers());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    /**
     * The versionName written here is the value the importer compares against its own version to
     * reject files from a newer app.
     */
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

    /**
     * Walks exactly 512 lines. The JSON keys differ from the Frame getters: position is the sort
     * order, risetime fadeIn, lasttime the timestamp, falltime fadeOut, is_slider the selected
     * flag, and value the fade time. A JSONException skips that scene, leaving fewer than 512
     * entries, which the importer rejects.
     */
    public JSONArray buildScenes() {
        JSONArray scenes = new JSONArray();

        for (int i = 0; i < 512; i++) {
            JSONObject scene = new JSONObject();
            Frame frame = config.getLine(i);

            try {
                scene.put("name", frame.getName());
                scene.put("zone", frame.getPresetIndex());
                scene.put("position", frame.getSortOrder());
                scene.put("risetime", frame.getFadeIn());
                scene.put("lasttime", frame.getTimestamp());
                scene.put("falltime", frame.getFadeOut());
                scene.put("is_slider", frame.isSelected());
                scene.put("value", frame.getFadeTime());


                JSONArray dmxArray = new JSONArray();
                byte[] levels = frame.getActiveLevels();

                // Writes the first 64 level bytes as signed Java bytes, so a level of 200 is
                // stored as -56. The importer's (byte) cast turns -56 back into the same byte.
                for (int j = 0; j < 64; j++) {
                    JSONObject dmx = new JSONObject();

                    dmx.put("value", levels[j]);
                    dmxArray.put(dmx);
                }

                scene.put("channels", dmxArray);
                scenes.put(scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return scenes;
    }

    /**
     * Always writes three entries, taken from index 0 to 2 of the config's flags and titles. A
     * JSONException still appends that partly filled user object.
     */
    public JSONArray buildUsers() {
        JSONArray users = new JSONArray();


        boolean[] flags = controller.getConfig().getFlags();
        String[] titles = controller.getConfig().getTitles();

        for (int i = 0; i < 3; i++) {
            JSONObject user = new JSONObject();

            try {
                user.put("active", flags[i]);
                user.put("password", titles[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            users.put(user);
        }


        return users;
    }



    /**
     * Writes 16 zones. grid_size is the preset's position and position is its duration, and the
     * importer maps them back the same way.
     */
    public JSONArray buildZones() {
        JSONArray zones = new JSONArray();

        for (int i = 0; i < 16; i++) {
            JSONObject zone = new JSONObject();
            Preset preset = config.getChannel(i);
            try {
                zone.put("name", preset.getName());
                zone.put("grid_size", preset.getPosition());
                zone.put("minchannel", preset.getStartChannel());
                zone.put("maxchannel", preset.getEndChannel());
                zone.put("position", preset.getDuration());

                zones.put(zone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return zones;
    }


    /**
     * Returns as soon as the task is queued, and write errors are handled inside the task.
     */
    public void startExport() throws IOException {
        new ExportTask().execute();
    }


    /**
     * Raw AsyncTask. The overridden callbacks cast their arguments and pass them on to typed
     * helper methods.
     */
    public class ExportTask extends AsyncTask {

        Device controller = DeviceRegistry.getSelectedDevice();
        boolean failed = false;
        @Override
        protected Void doInBackground(Object[] params) {
            try {
                JSONObject json = buildConfig();

                // Indents with two spaces. The bytes use the platform default charset.
                String stringJSON = json.toString(2);
                byte[] bytesJSON = stringJSON.getBytes();

                // The stream is closed however the writing ends.
                try (FileOutputStream stream = new FileOutputStream(file)) {

                    stream.write(bytesJSON);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Read in onPostExecute, which runs on the UI thread after doInBackground has
                // returned.
                failed = true;
            } catch (JSONException e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        protected void updateProgress(Integer... percent) {
            super.onProgressUpdate(percent);

        }

        protected void finishExport(Void result) {
            // The screen already reported the save when the export started, so a failed write
            // replaces that message.
            if (failed)
                ToastHelper.showText(context, R.string.toastOnFailedSave);
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishExport((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[])values);
        }

    }
}
