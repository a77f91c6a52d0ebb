/*
 * Lets the user browse folders and pick a configuration file by typing its name.
 * FileBrowserAdapter keeps the current folder and its listing, and is set to show files filtered
 * by the configuration extension. Every change to the name field runs confirmLoad. When the text
 * names an existing file with that extension in the current folder, a dialog asks for
 * confirmation, and OK hands the file to ConfigImporter. The start folder comes from the saved
 * preferences, then external storage, then the root.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;

import preferences.PreferencesStore;
import pl.solnolix.px333_2_teatr.R;

public class LoadFileBrowserFragment extends Fragment {
    /**
     * The list, adapter and name field are set on view creation and cleared in onDestroyView.
     * context is the inflated view's context and is used to build the dialog.
     */
    private ListView listView = null;
    private FileBrowserAdapter adapter = null;
    private EditText searchEdit=null;
    private Context context=null;

    // Asks whether to load the configuration file named in the edit field, if it exists
    public void confirmLoad() {

        String target=searchEdit.getText().toString();
        File currentDirectory=new File(adapter.getCurrentPath());
        // An empty name, or a current folder that is missing or unreadable, ends the check with no
        // prompt.
        if (!target.isEmpty() && currentDirectory.exists() && currentDirectory.canRead()) {
            File targetFile=new File(currentDirectory,target);
            // The file's extension is lower-cased before the compare, so an upper-case extension
            // still passes when the resource holds the lower-case form.
            if (FileUtils.getFileExtension(targetFile).toLowerCase().equals(getString(R.string.file_extension_cfg))) {
                if (targetFile.exists()) {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.label_load_configuration))
                            .setMessage(R.string.message_backup_confirm_load)
                            .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The import gets the file and the activity. Any exception it
                                    // throws is printed to the error stream and not shown to the
                                    // user.
                                    ConfigImporter config = new ConfigImporter(targetFile, getActivity());
                                    try {
                                        config.startImport();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View lView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        context=lView.getContext();


        // These fields are assigned only while null; onDestroyView clears them, so a later
        // onCreateView on the same instance wires its own new layout.
        if (listView==null) {
            listView = lView.findViewById(R.id.logListView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap hands the row position to the adapter, which handles the selection.
                    adapter.selectEntry(position);
                }
            });
        }

        if (searchEdit==null) {
            searchEdit = lView.findViewById(R.id.searchEdit);
        }
        if (adapter==null) {
            adapter = new FileBrowserAdapter(lView.getContext(),false);
            adapter.setPathView(lView.findViewById(R.id.pathView));
        }
        // Files are listed and filtered to the configuration extension, and the name field is
        // handed to the adapter.
        adapter.setShowFiles(true);
        adapter.setFileNameView(searchEdit);
        adapter.setExtensionFilter(getString(R.string.file_extension_cfg));
        listView.setAdapter(adapter);
        // The watcher runs confirmLoad after each change, so the prompt can open mid-typing as
        // soon as the text names an existing file.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmLoad();
            }
        });

        // The start folder is tried in order: the last saved folder, the external storage root
        // when mounted, then "/". Each branch returns as soon as it navigates, so a later one runs
        // only when the earlier ones fail.
        PreferencesStore preferences = new PreferencesStore(getActivity());
        String backup=preferences.getLastFolderPath();
        if (backup.length() > 0 ) {
            File f = new File(backup);
            if (f.exists() && f.isDirectory()) {
                adapter.navigateTo(backup);
                return lView;
            }
        }
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            backup=Environment.getExternalStorageDirectory().getAbsolutePath();
            if (backup != null) {
                File f = new File(backup);
                if (f.exists() && f.isDirectory()) {
                    adapter.navigateTo(backup);
                    return lView;
                }
            }
        }
        adapter.navigateTo("/");

        return lView;
    }

    /**
     * Dropping the references lets the old view go and makes the next onCreateView build a fresh
     * adapter and wiring.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        searchEdit = null;
        adapter = null;
    }

}
