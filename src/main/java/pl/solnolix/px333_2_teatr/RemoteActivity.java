/*
 * Hosts the remote-control screens in one content frame, with a PagerFragment kept as the single
 * root entry of the back stack. onCreate resets the selected device's queued state and commits the
 * root screen, onResume registers three app-local broadcast receivers and starts a short status
 * poll, and onPause undoes both. The back button is routed by the class of the fragment now in the
 * frame: most secondary screens go straight back to a fresh root, the root and menu screens ask
 * for confirmation, and the zone list first waits for the device configuration to report ready.
 * Both confirmation dialogs stop the device and return to ConfigurationActivity; the logout dialog
 * also forgets the remembered admin and client logins.
 */
package pl.solnolix.px333_2_teatr;

import app.ui.ChannelTimerFragment;
import ui.ConfigFragment;
import app.ui.GridFragment;
import app.ui.ManualFragment;
import app.ui.MenuFragment;
import app.ui.PasswordSettingsFragment;
import app.ui.SlotsFragment;
import app.ui.TrackListFragment;
import app.ui.PlaylistListFragment;
import app.ui.ZoneListFragment;
import app.ui2.StoragePermissionFragment;
import app.sender.DeviceController;
import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import preferences.PreferencesStore;
import pl.solnolix.px333_2_teatr.ui.PagerFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity hosting the remote screens in R.id.content_frame, with PagerFragment as the root
 * screen.
 */
public class RemoteActivity extends AppCompatActivity {

    /**
     * Captured once in the constructor; onCreate and the exit and logout dialogs act on this
     * object rather than on the registry's current selection.
     */
    Device device;
    private Toolbar toolbar;
    private CharSequence title;

    /**
     * Replaced by a new PagerFragment each time the back logic resets the stack to the root
     * screen.
     */
    PagerFragment mainFragment;

    DeviceController deviceController;

    /**
     * progressDialog is shown and dismissed by ProgressReceiver; waitDialog is shown while leaving
     * the zone list waits for the configuration to become ready.
     */
    ProgressDialog progressDialog, waitDialog;

    PreferencesStore preferences;

    /**
     * Created anew in every onResume and cancelled in onPause and in its own task once two polls
     * have run.
     */
    private Timer timer;

    /**
     * Saved under "current_fragment" in onSaveInstanceState and read back in onCreate when the
     * activity is recreated.
     */
    String currentFragmentTag;

    private boolean finishing = false;

    ProgressReceiver progressReceiver = new ProgressReceiver();

    /**
     * The device is read from the registry once, when the activity is constructed; later code also
     * reads DeviceRegistry.getSelectedDevice() directly, which may return a different object.
     */
    public RemoteActivity() {
        device = DeviceRegistry.getSelectedDevice();
    }

    /**
     * Depends on preferences, which onCreate sets. With neither login remembered the logout dialog
     * is offered, which also clears both flags; if either is remembered the exit dialog keeps
     * them.
     */
    private void confirmLeave() {
        if(!preferences.isRememberAdmin() && !preferences.isRememberClient()) {
            showLogoutDialog();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onBackPressed() {
        getSupportFragmentManager().getBackStackEntryCount();
        // The current screen is looked up by container id, so the branches below depend on its
        // class, not on currentFragmentTag.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(current != null && DeviceRegistry.getSelectedDevice() != null) {
            Log.d("ERR", "back pressed, fragment name " + current.getClass().getSimpleName() + " czy wszystkie wyslane " + DeviceRegistry.getSelectedDevice().getConfig().isReady());
        }
        // Back in ProgramEditFragment takes two presses. The first leaves edit mode and stays on the
        // screen. The second hides the edit controls and pops normally.
        if(current instanceof ProgramEditFragment) {
            ProgramEditFragment programEdit = (ProgramEditFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(programEdit.entryAdapter.isEditing()) {
                programEdit.entryAdapter.setEditing(false);
                programEdit.setSummaryVisible(false);
                invalidateOptionsMenu();
            } else {
                programEdit.entryAdapter.setEditing(false);
                programEdit.setSummaryVisible(false);
                invalidateOptionsMenu();
                super.onBackPressed();
            }
        } else if(current instanceof ZoneListFragment) {
            // With no selected device, or with its configuration already ready, this behaves like
            // the other secondary screens; otherwise navigation is deferred to the ReadyListener
            // below.
            if(DeviceRegistry.getSelectedDevice() != null) {
                if (!DeviceRegistry.getSelectedDevice().getConfig().isReady()) {
                    // Wait until everything is sent before returning to the main screen
                    DeviceRegistry.getSelectedDevice().getConfig().setListener(new DeviceModel.ReadyListener() {
                        @Override
                        public void onReadyChanged(boolean ready) {
                            if (ready) {
                                // The listener removes itself first, so later ready changes cannot
                                // reset the stack a second time.
                                DeviceRegistry.getSelectedDevice().getConfig().setListener(null);
                                if(waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // The inclusive pop by PagerFragment's name removes the root entry
                                // and everything above it, and the commit then adds a fresh root
                                // under the same name; for example a stack of [Pager, Zones]
                                // becomes [] and then [Pager]. Both operations are queued on the
                                // FragmentManager and run in that order.
                                getSupportFragmentManager().popBackStack(PagerFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                mainFragment = new PagerFragment();
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, mainFragment)
                                        .addToBackStack(PagerFragment.class.getName())
                                        .commit();
                            }

                        }
                    });
                    // The dialog appears after the listener is installed, and the listener
                    // dismisses it once the configuration becomes ready.
                    waitDialog = ProgressDialog.show(this, getString(R.string.wait_title), getString(R.string.wait_synch));
                } else {
                    getSupportFragmentManager().popBackStack(PagerFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mainFragment = new PagerFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, mainFragment)
                            .addToBackStack(PagerFragment.class.getName())
                            .commit();
                }
            } else {
                getSupportFragmentManager().popBackStack(PagerFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mainFragment = new PagerFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, mainFragment)
                        .addToBackStack(PagerFragment.class.getName())
                        .commit();
            }
        } else if(current instanceof SlotsFragment || current instanceof PlaylistListFragment || current instanceof ChannelTimerFragment || current instanceof TrackListFragment || current instanceof GridFragment || current instanceof ConfigFragment || current instanceof StoragePermissionFragment || current instanceof ManualFragment || current instanceof PasswordSettingsFragment) {
            // These listed screens return straight to a fresh root, so any screens stacked beneath
            // them are discarded together with the old root.
            getSupportFragmentManager().popBackStack(PagerFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Log.d(this.getClass().getCanonicalName(), "po czyszczeniu backstacka");
            mainFragment = new PagerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, mainFragment)
                    .addToBackStack(PagerFragment.class.getName())
                    .commit();
        } else {
            // On the root or menu screen back asks for confirmation instead of popping; the root
            // entry would otherwise be popped, leaving the frame empty.
            if(current instanceof PagerFragment || current instanceof MenuFragment) {
                confirmLeave();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(device != null) {
            // The selected device's state, send queue and poll counter are cleared so that a new
            // session starts with nothing pending and the poll in onResume counts from zero.
            device.getConfig().resetState();
            device.getConfig().clearQueue();
            device.getConfig().resetCounter();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // The screen width in pixels is stored on the DeviceRegistry singleton for other code to
        // read.
        DeviceRegistry.getInstance().setScreenWidth(width);
        // Must be set before confirmLeave or showLogoutDialog runs, as both read or write it.
        preferences = new PreferencesStore(this);
        setContentView(R.layout.activity_remote);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Error slot 8 gets its message from resources so that it follows the device language;
        // like the reset above, this is skipped when no device is registered.
        if(device != null) {
            // Like the reset above, this is skipped when no device is registered.
            device.getConfig().getError(8).setMessage(getResources().getString(R.string.error_unknown));
        }
        deviceController = new DeviceController(this);

        // The root fragment is added only on a fresh start; after recreation the FragmentManager
        // restores the back stack itself, and adding again would stack a second root.
        if(savedInstanceState == null) {
            mainFragment = new PagerFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, mainFragment)
                .addToBackStack(mainFragment.getClass().getName())
                .commit();
            currentFragmentTag = mainFragment.getClass().getName();
        } else {
            currentFragmentTag = savedInstanceState.getString("current_fragment");
        }

        // When the selected device already reports a connection, connect is called again through a
        // new controller.
        if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
            new DeviceController(this).connect(DeviceRegistry.getSelectedDevice());
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d(getClass().getName(), "ile w backstacku " + getSupportFragmentManager().getBackStackEntryCount());
                // Hide the soft keyboard whenever the back stack changes
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_remote, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout goes through the same confirmation dialog as back on an unremembered session, and
        // the About item opens InformationActivity; both still fall through to the superclass.
        if(id == R.id.menu_logout) {
            showLogoutDialog();
        }
        if(id == R.id.showAbout) {

            InformationActivity.start(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Extra action 0 shows a progress dialog with the title and message from the intent, action 1
     * closes it and navigates back; a missing extra reads as -1 and does nothing.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("pl.solnolix.var.string.action", -1);
            if(action == 0) {
                progressDialog = ProgressDialog.show(RemoteActivity.this, intent.getStringExtra("pl.solnolix.var.string.title"), intent.getStringExtra("pl.solnolix.var.string.message"), false);
            }
            if (action == 1) {
                // Navigation happens only when the dialog is actually showing, so an action 1
                // without a preceding action 0 does not trigger back.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    goBack();
                }
            }
        }
    }

    /**
     * Reads the command and version extras from broadcasts on the tcp_received action, each
     * defaulting to 0 when absent.
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("pl.solnolix.var.string.command", 0);
            int version = intent.getIntExtra("pl.solnolix.var.string.version", 0);
        }
    }

    CommandReceiver commandReceiver = new CommandReceiver();

    /**
     * Unregisters exactly the three receivers registered in onResume; unregistering a receiver
     * that is not registered throws IllegalArgumentException, so the two methods must stay paired.
     */
    @Override
    public void onPause() {
        if(timer != null) {
            timer.cancel();
        }

        unregisterReceiver(commandReceiver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(progressReceiver);
        super.onPause();
    }

    /**
     * The login extra defaults to true, so a broadcast without it is shown as a successful login.
     * On false the login screen is started with CLEAR_TOP and NEW_TASK and this activity is
     * finished.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean loginResponse = intent.getBooleanExtra("pl.solnolix.var.boolean.login", true);
            if(loginResponse == false) {
                Intent loginintent = new Intent(RemoteActivity.this, ConfigurationActivity.class);
                loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginintent);
                finish();
                Toast.makeText(RemoteActivity.this, getResources().getString(R.string.bad_login), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RemoteActivity.this, getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
            }
        }
    }

    LoginReceiver loginReceiver = new LoginReceiver();

    @Override
    public void onResume() {

        IntentFilter commandFilter = new IntentFilter("pl.solnolix.action.tcp_received");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from these receivers.
        ContextCompat.registerReceiver(this, commandReceiver, commandFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter = new IntentFilter("pl.solnolix.action.login");
        ContextCompat.registerReceiver(this, loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter progressFilter = new IntentFilter("pl.solnolix.action.found_progress");
        ContextCompat.registerReceiver(this, progressReceiver, progressFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The timer is non-null on every resume after the first, so the counter is reset and the
        // poll below again makes two requests.
        if(timer != null) {
            timer.cancel();
            if(DeviceRegistry.getSelectedDevice() != null) {
                DeviceRegistry.getSelectedDevice().getConfig().resetCounter();
            }
        }

        if(DeviceRegistry.getSelectedDevice() != null) {
            // Set to false again by either confirmation dialog before returning to
            // ConfigurationActivity.
            DeviceRegistry.getSelectedDevice().setRunning(true);
        }

        timer = new Timer();
        if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
            // Poll the device every 2 seconds until two attempts have been made
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(DeviceRegistry.getSelectedDevice() != null) {
                        DeviceRegistry.getSelectedDevice().getConfig().incrementCounter();
                    }
                    new DeviceController(RemoteActivity.this).requestStatus(DeviceRegistry.getSelectedDevice());
                    // Trace with the counter at 0: the first run at 0 ms raises it to 1 and sends
                    // a request, the second at 2000 ms raises it to 2, sends a second request and
                    // then cancels. Cancelling from inside the task is allowed and stops later
                    // runs.
                    if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().getConfig().getCounter() >= 2) {
                        timer.cancel();
                    }
                }
            }, 0, 2000);
        }
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, when savedInstanceState is not null.
        outState.putString("current_fragment", currentFragmentTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the same routing as the hardware back button, including the confirmation on the root
     * screen.
     */
    public void goBack() {
        onBackPressed();
    }

    /**
     * The positive button stops the selected device, logs out and unlocks the captured device when
     * it is not enabled, and starts ConfigurationActivity with CLEAR_TOP and the EXIT extra set to
     * true. Remembered logins are kept, and the negative button only closes the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(DeviceRegistry.getSelectedDevice() != null) {
                    DeviceRegistry.getSelectedDevice().setRunning(false);
                }
                if(device != null && !device.isEnabled()) {
                    device.setLocked(false);
                    new DeviceController(RemoteActivity.this).logout(device);
                }
                Intent intent = new Intent(getApplicationContext(), ConfigurationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.nagative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void setTitle(CharSequence title) {
        // The title is also stored in a field. getSupportActionBar() returns null until onCreate
        // has installed the toolbar, so this should not run before that.
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    /**
     * Does the same as the exit dialog but also clears both remembered logins, so the next leave
     * from the root screen offers this dialog again. It starts ConfigurationActivity with
     * CLEAR_TOP and NEW_TASK and no EXIT extra.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.logout_alert_message);
        builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(DeviceRegistry.getSelectedDevice() != null) {
                    DeviceRegistry.getSelectedDevice().setRunning(false);
                }
                if(device != null && !device.isEnabled()) {
                    device.setLocked(false);
                    new DeviceController(RemoteActivity.this).logout(device);
                }

                preferences.setRememberAdmin(false);
                preferences.setRememberClient(false);

                Intent intent = new Intent(RemoteActivity.this, ConfigurationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.nagative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
