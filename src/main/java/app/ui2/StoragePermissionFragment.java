/*
 * Shows three buttons: two open file browsers in place of the content frame, and the third asks
 * before resetting the selected device's configuration. A browser opens only when write access to
 * external storage is already granted. Otherwise a permission request goes out under a code tied
 * to that browser, and the grant path calls the same open method again. A confirmed reset puts a
 * new DeviceModel on the selected device, rebuilds its derived data and, if the device is
 * connected, starts a sync.
 */
package app.ui2;

import app.ui.FileBrowserFragment;
import app.ui.LoadFileBrowserFragment;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.sender.DeviceController;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

import androidx.core.content.ContextCompat;

/**
 * Offers export, import and reset. Both browse buttons first need write access to external
 * storage. Without it they ask for it, and onRequestPermissionsResult resumes whichever browser
 * was tapped.
 */
public class StoragePermissionFragment extends Fragment{
    /**
     * Case labels need compile-time constants, and a private final int with a literal initializer
     * is one.
     */
    private final int saveRequestCode=0;
    private final int loadRequestCode =1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case saveRequestCode:
                // An interrupted request returns empty arrays, so the length is checked before
                // reading; only one permission is asked for, so index 0 holds its answer.
                if (grantResults.length >0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    // openSaveBrowser checks the permission again, so a grant leads straight to
                    // the browser.
                    openSaveBrowser();
                } else {
                    // A denial only shows a toast, and the browser stays closed.
                    Toast.makeText(getActivity(), getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            case loadRequestCode:
                if (grantResults.length >0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    openLoadBrowser();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onResume() {

        // The host must be RemoteActivity or the cast fails; the title is the ninth entry of the
        // nav array and is set only when an action bar exists.
        if(((RemoteActivity)getActivity()).getSupportActionBar()!=null) ((RemoteActivity)getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[8]);

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_storage_permission, container, false);

        final Button importButton = (Button) v.findViewById(R.id.fsp_import_button);
        final Button fileButton = (Button) v.findViewById(R.id.fsp_file_button);
        final Button resetButton = (Button) v.findViewById(R.id.fsp_rst_button);

        // The button named import opens the save browser, and the file button opens the load
        // browser.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSaveBrowser();
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoadBrowser();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });
      return v;
    }



    public int hasStoragePermission(){
        Log.d(this.getClass().getCanonicalName(), "check permission " + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED, and callers compare only against
        // GRANTED. The logged value comes from a separate check of the same permission.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void openLoadBrowser(){
        if (hasStoragePermission()== PackageManager.PERMISSION_GRANTED){
            LoadFileBrowserFragment browserFragment = new LoadFileBrowserFragment();
            // commitAllowingStateLoss lets this run from a permission result even after the
            // activity saved its state, though the transaction can be lost if the activity is then
            // recreated; the back stack entry makes Back return here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, browserFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            // Uses the second request code so a grant reopens LoadFileBrowserFragment.
            requestStoragePermissionIfMissing();
        }
    }

    public void openSaveBrowser(){
        if (hasStoragePermission()== PackageManager.PERMISSION_GRANTED){
            FileBrowserFragment browserFragment = new FileBrowserFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, browserFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

        } else {
            requestStoragePermission();
        }
    }


    /**
     * Repeats the caller's check, so calling it when access is already granted does nothing.
     */
    public void requestStoragePermissionIfMissing(){
        if (hasStoragePermission()!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, loadRequestCode);
        }
    }

    /**
     * Asks without checking first; Fragment.requestPermissions delivers the answer to this
     * fragment's onRequestPermissionsResult under saveRequestCode.
     */
    public void requestStoragePermission(){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, saveRequestCode);
    }

    public void showResetDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.reset_warning_title));
        alert.setMessage(getString(R.string.reset_warning_content));
        alert.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each following call fetches the selected device and its config again, so all of
                // them act on the new model just set.
                DeviceRegistry.getSelectedDevice().setConfig(new DeviceModel());
                DeviceRegistry.getSelectedDevice().getConfig().rebuildVisible();
                DeviceRegistry.getSelectedDevice().getConfig().splitLinesInBackground();
                DeviceRegistry.getSelectedDevice().getConfig().splitPrograms();
                // While disconnected, the reset stays local to the app.
                if(DeviceRegistry.getSelectedDevice().isConnected()){
                    new DeviceController(getActivity()).startSync(DeviceRegistry.getSelectedDevice());
                }
            }
        });

        // The no button only closes the dialog, which AlertDialog does on any button press.
        alert.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.create().show();
    }


}
