/*
 * Keeps the app's settings in one private SharedPreferences file, which is opened once along with
 * a single Editor that the constructor and every setter share. Construction seeds each missing key
 * with an empty string or false and commits, so the getters' fallbacks match what a fresh install
 * stores. Turning off a remember flag also blanks the matching password before the commit. Nothing
 * here writes device_address, so reads of it fall back to the caller's default unless that key is
 * present.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's stored preferences.
 *
 * Each value has a simple typed getter/setter. All writes are committed synchronously.
 */
public class PreferencesStore {

    private static final String NAME = "PXMobilePreferences";

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferencesStore(Context ctx) {
        context = ctx;

        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        // This call needs prefs and editor set first, since it checks keys in one and stages
        // defaults on the other.
        ensureDefaults();
    }

    /** Only create a preference if it's not already stored. */
    private void ensureDefaults() {
        if (!prefs.contains("current_password"))
            editor.putString("current_password", "");

        if (!prefs.contains("last_folder_path"))
            editor.putString("last_folder_path", "");

        if (!prefs.contains("flip_orientation"))
            editor.putBoolean("flip_orientation", false);

        if (!prefs.contains("remember_admin"))
            editor.putBoolean("remember_admin", false);

        if (!prefs.contains("remember_client"))
            editor.putBoolean("remember_client", false);

        if (!prefs.contains("admin_pass"))
            editor.putString("admin_pass", "");

        if (!prefs.contains("client_pass"))
            editor.putString("client_pass", "");

        // A single commit writes every default that was missing; when all the keys already exist,
        // nothing new is written.
        editor.commit();
    }

    // ---- Getters ----
    public String getAdminPass() {
        return prefs.getString("admin_pass", "");
    }

    public String getClientPass() {
        return prefs.getString("client_pass", "");
    }

    public String getLastFolderPath() {
        return prefs.getString("last_folder_path", "");
    }

    /**
     * The address that device discovery sends to, and that the offline device stands at; when it
     * is not stored, each caller's own fixed address applies.
     */
    public String getDeviceAddress(String defaultAddress) {
        return prefs.getString("device_address", defaultAddress);
    }

    public boolean isRememberAdmin() {
        return prefs.getBoolean("remember_admin", false);
    }

    public boolean isRememberClient() {
        return prefs.getBoolean("remember_client", false);
    }

    public void setRememberAdmin(boolean value) {
        editor.putBoolean("remember_admin", value);
        // Clearing the password in the same commit means no password stays stored once remembering
        // is off; passing true keeps it.
        if (value == false) {
            editor.putString("admin_pass", "");
        }
        editor.commit();
    }

    public void setRememberClient(boolean value) {
        editor.putBoolean("remember_client", value);
        if (value == false) {
            editor.putString("client_pass", "");
        }
        editor.commit();
    }

    public void setAdminPass(String value) {
        editor.putString("admin_pass", value);
        editor.commit();
    }

    public void setClientPass(String value) {
        editor.putString("client_pass", value);
        editor.commit();
    }
}
