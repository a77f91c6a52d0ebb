package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.device.DeviceRegistry;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.ui.ToastHelper;
import preferences.PreferencesStore;

import java.io.File;
import java.io.IOException;

/**
 * Screen for choosing a folder and file name and writing the selected device's config there
 * through ConfigExporter. The adapter lists only files with the config extension.
 */
public class FileBrowserFragment extends Fragment {

    private ListView fileList = null;
    private FileBrowserAdapter fileAdapter = null;
    private EditText nameInput = null;
    private Context context = null;

    /**
     * Shows the result of saving and leaves the screen on success
     * @param result if file has been saved
     */
    private void showSaveResult(boolean result) {
        // On failure the screen stays open so the user can change the name or folder and try
        // again.
        if(result) {
            // if file has been exported correctly
            ToastHelper.showText(getActivity(), R.string.toastOnCorrectSave);
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // shows error message
            ToastHelper.showText(getActivity(), R.string.toastOnFailedSave);
        }
    }

    /**
     * Does actual saving of a file
     * @param name name of the file as typed
     * @param path path of a folder where file is saved
     * @param file File instance to write in
     * @param extension file extension
     * @return true if file was exported successfully
     */
    private boolean writeFile(String name, File path, File file, String extension) {

        // A file is created only when nothing exists at the typed path. An existing file is
        // rewritten only if it already has the config extension.
        if (!file.exists()) {

            // if file is of wrong extension, adding proper
            if (!extension.toLowerCase().equals(getString(R.string.file_extension_cfg))) {
                file = new File(path, name + "." + getString(R.string.file_extension_cfg));
            }

            boolean created;
            try {
                // createNewFile returns false if the path exists. In that case nothing is written
                // and false is returned.
                created = file.createNewFile();
            } catch(IOException e) {
                e.printStackTrace();
                return false;
            }

            if (created) {
                try {
                    // if file created, trying to write on it
                    ConfigExporter exporter =
                            new ConfigExporter(
                                    DeviceRegistry.getSelectedDevice().getConfig(),
                                    file, getActivity()
                            );
                    exporter.startExport();
                    return true;
                } catch(IOException e) {
                    e.printStackTrace();
                    // Only a file created by this call is deleted, so a failed export leaves no
                    // leftover file behind.
                    file.delete(); // removing last created
                    return false;
                }
            } else {
                // file could not be created
                return false;
            }
        } else {

            // Existing files without the config extension are never overwritten.
            if (extension.toLowerCase().equals(getString(R.string.file_extension_cfg))) {
                try {
                    // if file exists and is of config, rewriting it
                    ConfigExporter exporter =
                            new ConfigExporter(
                                    DeviceRegistry.getSelectedDevice().getConfig(),
                                    file, getActivity()
                            );
                    exporter.startExport();
                    return true;

                } catch(IOException e) {
                    // The file existed before this call, so it is not deleted when the export
                    // fails.
                    e.printStackTrace();
                    return false;
                }
            } else {
                // file exists and is not a config file
                return false;
            }
        }
    }

    /**
     * Checks the name and the folder, asks before overwriting
     * an existing config file and saves it
     */
    public void saveFile() {
        final String name = nameInput.getText().toString();
        File path = new File(fileAdapter.getCurrentPath());

        // If the name is empty, or the folder is missing or not writable, the method returns
        // without any message.
        if (!name.isEmpty() && path.exists() && path.canWrite()) {

            // The config extension is added here, by writeFile's rule, before asking whether the
            // file exists.
            final File typed = new File(path, name);
            final File file = FileUtils.getFileExtension(typed).toLowerCase().equals(getString(R.string.file_extension_cfg))
                    ? typed : new File(path, name + "." + getString(R.string.file_extension_cfg));
            final String extension = FileUtils.getFileExtension(file);

            // Only an existing config file asks before writing. New files go straight to writeFile.
            if (file.exists() && extension.toLowerCase().equals(getString(R.string.file_extension_cfg))) {

                // if the opened file exists and is of the same type, showing dialog
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.fileExists))
                        .setMessage(R.string.fileOverwrite)
                        .setNegativeButton(getString(R.string.dialogNo), new DialogInterface.OnClickListener() {
                            // Choosing No writes nothing and leaves the screen open.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(getString(R.string.dialogYes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showSaveResult(
                                        writeFile(name, path, file, extension)
                                );
                            }
                        }).create();
                dialog.show();

            } else {

                // file either does not exists or is different to the config extension
                showSaveResult(
                        writeFile(name, path, file, extension)
                );
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_file_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.file_browser_layout, container, false);

        context = view.getContext();

        // The list, the name input and the adapter are made once per view (onDestroyView clears
        // them). The adapter settings below are applied again each time.
        if (fileList == null) {
            fileList = view.findViewById(R.id.file_list);
            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                    fileAdapter.selectEntry(i);
                }
            });
        }

        if (nameInput == null) {
            nameInput = view.findViewById(R.id.nameInput);
        }

        if (fileAdapter == null) {
            fileAdapter = new FileBrowserAdapter(view.getContext(),
                    false);
            fileAdapter.setPathView(
                    view.findViewById(R.id.currentFolder)
            );
        }

        fileAdapter.setShowFiles(true);
        fileAdapter.setFileNameView(nameInput);
        fileAdapter.setExtensionFilter(getString(R.string.file_extension_cfg));

        fileList.setAdapter(fileAdapter);


        PreferencesStore store = new PreferencesStore(getActivity());
        String lastOpenPath = store.getLastFolderPath();

        // passing last accessed folder
        File file;
        // The last folder is used only if it still exists and is a directory. Otherwise mounted
        // external storage is tried, and "/" is the final fallback.
        if (lastOpenPath.length() > 0
                && (file = new File(lastOpenPath)).exists() && file.isDirectory()) {
            fileAdapter.navigateTo(lastOpenPath);
        }
        // falling back to external storage or root path
        else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if(sdCardPath != null) {
                    File sdCard = new File(sdCardPath);
                    if (sdCard.exists() && sdCard.isDirectory()) {
                        fileAdapter.navigateTo(sdCardPath);
                    } else {
                        fileAdapter.navigateTo("/");
                    }
                } else {
                    fileAdapter.navigateTo("/");
                }
            } else {
                fileAdapter.navigateTo("/");
            }
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A later onCreateView on this instance wires its own new layout.
        fileList = null;
        nameInput = null;
        fileAdapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.save:
                // Shows a prompt instead of saving, because saveFile would return silently on an
                // empty name.
                if (nameInput.getText().toString().isEmpty()) {
                    Toast.makeText(context, getString(R.string.prompt_save_as), Toast.LENGTH_SHORT).show();
                } else {
                    saveFile();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public FileBrowserFragment() {}

}
