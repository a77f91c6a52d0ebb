package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import pl.solnolix.px333_2_teatr.R;

/**
 * Lists one directory as buttons, with the parent entry first, then directories, then files.
 */
public class FileBrowserAdapter extends BaseAdapter
{
	/** List of file items for the adapter*/
	private List entries = new ArrayList();	
	/** Root directory path */
	private String rootPath = "/";
	/** The display filter for the file list */
	private String extensionFilter = null;	
	private String currentPath = null;
	/** The label that displays the path */
	private TextView pathView = null;
	/** The label that displays the file name */
	private TextView fileNameView = null;
	private LayoutInflater inflater; 
	private Context context;
	private Comparator comparator = new FileComparator();
	/** Tells whether files should be shown in the list */
	private boolean showFiles = false;

	public class FileComparator implements Comparator {

		/**
		 * Compares two files first by type and then by path
		 * @param file1 The first file
		 * @param file2 The second file
		 * @return A negative number if file1 comes before file2, a positive
		 * number if file1 comes after file2, or zero if the files have the 
		 * same sorting order
		 */
		public int compareFiles(File file1, File file2) {
			// Directories sort before files, and otherwise entries sort by path. The TreeSet keeps
			// one entry per path.
			if (file1.isDirectory() && file2.isFile())
				return -1;
			else if (file1.isFile() && file2.isDirectory())
				return 1;			
			else 
				return file1.compareTo(file2);
		}

		@Override
		public int compare(Object file1, Object file2) {
			return compareFiles((File) file1, (File) file2);
		}		
	}
	
	public FileBrowserAdapter(Context context, boolean showFiles)
	{
		super();
		this.context = context;
		this.showFiles = showFiles;
		inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}	
	
	/**
	 * Meant to be called by the Adapter, it reads files from the file system,
	 * sorts them, and adds them to the list 
	 * @param directory The path (absolute or relative) of the directory whose 
	 * contents we want to read
	 */
	private void loadDirectory(String directory)
	{
		this.entries.clear();
		File dir = new File(directory);
		File[] listFiles = dir.listFiles();

		// The parent is added before the sorted set, so it stays at the top. It is left out at
		// rootPath.
		if (!directory.equals(rootPath) && dir.getParentFile() != null && 
			!dir.getPath().equals(rootPath))
			entries.add(dir.getParentFile());
		
		TreeSet dirTree = new TreeSet(comparator);
		
		// listFiles is null for a folder that cannot be listed; it then shows only its parent.
		for (int i = 0; listFiles != null && i < listFiles.length; i++) 
		{			
			File file = listFiles[i];			
			// Unreadable entries are skipped. Directories are listed even when showFiles is false
			// or a filter is set.
			if (file.canRead())
            {
                if (file.isDirectory())
	            	dirTree.add(file);
	            else if (showFiles &&
	            		(extensionFilter == null ||	
	            		file.getName().toLowerCase().endsWith(extensionFilter)))
	            	dirTree.add(file);	            			            	
            }				
		}
		
		entries.addAll(dirTree);
	}
	
	/**
	 * @return The path of the currently displayed directory
	 */
	public String getCurrentPath()
	{
		return currentPath;
	}
	
	/**
	 * Tells the adapter to use this entry (which is either a directory or 
	 * a file)
	 * @param index The index of the menu item that was selected
	 */
	public void selectEntry(int index)
	{
		File listEntry = (File) entries.get(index);
		
		if (listEntry.isDirectory())
		{
			// Picking a directory clears the file name and moves into it. Picking a file only
			// shows its name.
			if (fileNameView != null)			
				fileNameView.setText(null);
			
			navigateTo(listEntry.getPath());
		}
		else
		{
			if (fileNameView != null)
			{
				String entryName = listEntry.getName();							
				fileNameView.setText(entryName);
			}
		}
	}	
	
	/**
	 * Allows navigating to a directory in the file system
	 * @param directory The pathname of the directory to display (absolute or
	 * relative)
	 */
	public void navigateTo(String directory)
	{
		currentPath = directory;
		loadDirectory(directory);		
		
		notifyDataSetChanged();
		
		if (pathView != null)
			pathView.setText(currentPath);
	}
		
	/** 
	 * Sets the file extension to be displayed 
	 */
	public void setExtensionFilter(String fileExtension)
	{
		// fileExtension must be non-null.
		this.extensionFilter = fileExtension.toLowerCase();
	}

	/** 
	 * Sets the TextView to be used for displaying the file name
	 * @param view The TextView to be used for display the file name
	 */
	public void setFileNameView(TextView view)
	{
		this.fileNameView = view;
	}
	
	/** 
	 * Sets the TextView to be used for displaying the path 
	 * @param view The TextView to be used for display the path
	 */
	public void setPathView(TextView view)
	{
		this.pathView = view;
	}	
	
	public int getCount() 
	{
		return entries.size();
	}

	public Object getItem(int pos) 
	{
		File listEntry = (File) entries.get(pos);
		// Returns display text rather than the File. The parent of currentPath is shown as "../"
		// and directories get a trailing "/".
		File currentFile = new File(currentPath);
		
		if (currentFile.getParentFile() != null && 
			listEntry.getPath().equals(currentFile.getParentFile().getPath()))
			return "../";
		else if (listEntry.isDirectory())
            return listEntry.getName() + "/";
        else
            return listEntry.getName();
	}

	public long getItemId(int pos) 
	{
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/** 
	 * Used by the ListView to decide whether to reuse a view that it
	 * gets passed around
	 */
	public int getViewTypeCount()
	{
		// Type 0 is a directory and type 1 is a file, matching the layout chosen in getView, so a
		// recycled view always has the right layout.
		return 2;
	}
	
	public int getItemViewType(int pos)
	{
		File currentEntry = (File) entries.get(pos);
		return currentEntry.isDirectory() ? 0 : 1;
	}

	public View getView(int pos, View view, ViewGroup parent)
	{
		Button button;
		
		if (view == null)
		{		
			if (((File) entries.get(pos)).isDirectory())
				button = (Button) inflater.inflate(R.layout.item_dir, parent, 
												   false);
			else 
				button = (Button) inflater.inflate(R.layout.item_file, parent,
					   							   false);
		}
		else
		{
			button = (Button) view;
		}		
			
		button.setText((String) getItem(pos));		
		
		return button;
	}	
	
	/**
	 * Sets whether to show files or only directories
	 * @param show Whether to show files
	 */
	public void setShowFiles(boolean show)
	{
		this.showFiles = show;
		
		// Reloads only when a directory has already been shown.
		if (currentPath != null)
		{
			loadDirectory(currentPath);
			notifyDataSetChanged();
		}
	}
}
