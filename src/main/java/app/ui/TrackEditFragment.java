/*
 * Edits the slots of one zone of the selected device, chosen by the "pl.solnolix.bundle.position"
 * argument. onCreateView lists the nonempty entries among the zone's first 16 slots, and builds
 * contents once: the visible frames and tracks whose preset index equals the zone. Contents feeds
 * both the context menu and the add action, which put clones of its entries into the adapter.
 * Clearing empties the adapter, tapping a track entry opens its program editor, and for a locked
 * device the zone is sent to it after a clear and on each pause.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.device.Cell;
import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Track;
import app.sender.DeviceController;
import app.ui2.ItemAdapter;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.view.DynamicListViewListEdit;

public class TrackEditFragment extends Fragment
{
	DynamicListViewListEdit listView;
	ItemAdapter adapter;
    Device device;
    DeviceModel model;
	/**
	 * Built once, on the first onCreateView, and kept while the fragment instance lives, so it
	 * survives view recreation; its indices are the ids of the context menu items.
	 */
	ArrayList contents;
	
	private int position;
	ArrayList groupItems;
	ArrayList visibleItems;
	ImageButton menuButton;

	/**
	 * Adds clones of the entries of contents by index up to 16 inclusive, stopping early at the
	 * end of the list.
	 */
	private void addItems()
	{
		// The bound is inclusive, so at most 17 entries are added; with 5 entries in contents only
		// indices 0 to 4 pass the size check.
		for(int i = 0; i <= 16; i++)
		{
			try
			{
				// The adapter receives the result of clone(), not the entry held in contents.
				if(i < contents.size()) adapter.addItem(((Cell) contents.get(i)).clone());
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_track_edit, container, false);
		
		TextView title = (TextView) view.findViewById(R.id.program_title);
		
		// -1 is the default when the argument is absent.
		position = getArguments().getInt("pl.solnolix.bundle.position", -1);

        String programName = getString(R.string.programs);
        programName += " - " + DeviceRegistry.getSelectedDevice().getConfig().getChannel(position).getName();

		title.setText(programName);
		
		visibleItems = new ArrayList();
		
		groupItems = DeviceRegistry.getSelectedDevice().getConfig().getLabel(position).getSlots();
		
		// Reads exactly 16 slots, so getSlots must return at least 16 entries or get throws
		// IndexOutOfBoundsException.
		for(int i = 0; i < 16; i++)
		{
			// Type 0 counts as an empty slot and is left out of the list.
			if(((Cell) groupItems.get(i)).getType() != 0)
			{
				visibleItems.add(groupItems.get(i));
			}
		}
		
		if(contents == null)
		{
			contents = collectGroupItems();
		}
		
		// This ItemAdapter is the app.ui2 class from the imports, not the device card adapter in
		// this package; it receives visibleItems and the zone index.
		adapter = new ItemAdapter(getActivity(), visibleItems, position);
		
		listView = (DynamicListViewListEdit) view.findViewById(R.id.cell_list);
		// visibleItems is given both to setCheeseList and to the adapter.
		listView.setCheeseList(visibleItems);
        // The list and the menu button share the single context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// A program entry opens the program's steps.
				Cell cell = (Cell) adapter.getItem(position);
				// The position here is the tapped row, not the zone field. Only type 2 entries
				// react, opening the fully qualified ProgramEditFragment with the cell's number
				// under "program_index".
				if(cell.getType() == 2) open(new pl.solnolix.px333_2_teatr.ProgramEditFragment(), "program_index", cell.getNumber());
			}
		});
		
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Returning false leaves every touch to the list's own handling.
				return false;
			}
		});

		menuButton = (ImageButton) view.findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getActivity().openContextMenu(view);
			}
		});

        registerForContextMenu(menuButton);

		setHasOptionsMenu(true);
		
		return view;
	}
	
	/** Opens a program screen in content_frame, with a back stack entry. */
	private void open(Fragment f, String key, int value)
	{
		Bundle args = new Bundle();
		args.putInt(key, value);
		f.setArguments(args);
		// The replacement is added to the back stack, so Back returns to this screen and onResume
		// refreshes the list.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).addToBackStack(null).commit();
	}

	@Override
	public void onResume()
	{
		// Repaints rows whose entries may have changed while another screen was shown.
		if(adapter != null) adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private ArrayList collectGroupItems()
	{
		// Frames are added before tracks, and both are filtered by preset index equal to the zone;
		// the context menu ids are indices into the result, so its order decides which entry each
		// item adds.
		List frames = DeviceRegistry.getSelectedDevice().getConfig().getVisibleLines();
		List tracks = DeviceRegistry.getSelectedDevice().getConfig().getVisiblePrograms();
		ArrayList items = new ArrayList();

		for(int i = 0; i < frames.size(); i++)
		{
			if(((Frame) frames.get(i)).getPresetIndex() == position) items.add(frames.get(i));
		}

		for(int i = 0; i < tracks.size(); i++)
		{
			if(((Track) tracks.get(i)).getPresetIndex() == position) items.add(tracks.get(i));
		}

		return items;
	}
	
	public void showClearConfirmation(final boolean shouldClear)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.clear_all);
		builder.setMessage(R.string.warning_remove_all_cells);
		
		builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{	
				// Only the adapter is emptied; contents and the zone's slots are not touched here.
				adapter.clear();
				
				if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked())
				{
					new DeviceController(getActivity()).sendZoneInfo(DeviceRegistry.getSelectedDevice(), position);
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Do nothing
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, view, info);

		menu.setHeaderTitle(getString(R.string.remote_add));
		// Each item's id is its index in contents and group 666 tags it for onContextItemSelected;
		// entries of other types get no item but keep their index.
		ArrayList elements = contents;
		
		for(int i = 0; i < elements.size(); i++)
		{
			// Type 1 is shown as a Frame by name and type 2 as a Track by label.
			if(((Cell) elements.get(i)).getType() == 1)
			{
				menu.add(666, (i), 0, ((Frame)elements.get(i)).getName());
			}
			else if(((Cell) elements.get(i)).getType() == 2)
			{
				menu.add(666, (i), 0, ((Track)elements.get(i)).getLabel());
			}
		}
		
		if(elements.size() == 0)
		{
			Toast.makeText(getActivity(), R.string.warning_no_elements, Toast.LENGTH_SHORT).show();
		}
	}
	

	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if(item.getGroupId() == 666)
		{
			try
			{
				// The item id maps straight back to the contents index set when the menu was
				// built.
				int index = item.getItemId();
				Cell select = (Cell) contents.get(index);
				adapter.addItem(select.clone());
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}

			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super and requires a selected device; its config is kept for the new-program
		// action.
		device = DeviceRegistry.getSelectedDevice();
        model = device.getConfig();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause()
	{
		// Leaving the screen pushes this zone to a locked device, so list edits reach it without
		// an explicit save.
		if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked())
		{
			new DeviceController(getActivity()).sendZoneInfo(DeviceRegistry.getSelectedDevice(), position);
		}
		
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_track_edit, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.add:
				
				
				// Adds the entries of contents only into an empty list; otherwise a programs_add
				// toast is shown and nothing changes.
				if(adapter.getCount() == 0)
				{
					addItems();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.programs_add), Toast.LENGTH_SHORT).show();
				}

				
				
				return true;
			case R.id.new_program:
				// A new program of this zone is the first program no zone holds, the head of the
				// hidden programs that its settings screen activates when it is saved.
				model.splitPrograms();
				// Scans programs 0 to 7 for one whose preset index is outside 0 to 15: with
				// program 0 at zone 3 and program 1 at -1, program 1 is chosen. If none qualifies,
				// nothing opens.
				for(int i = 0; i < 8; i++)
				{
					Track free = model.getProgram(i);
					if(free.getPresetIndex() < 0 || free.getPresetIndex() > 15)
					{
						// The editor receives the program through Track.setCurrent, and only the
						// zone index through the "program.zone.index" argument.
						Track.setCurrent(free);
						// Without a qualifier this resolves to ProgramEditFragment in app.ui, a
						// different class from the one opened for a tapped track.
						open(new ProgramEditFragment(), "program.zone.index", position);
						break;
					}
				}
				return true;
			case R.id.clear:
				// The dialog is asynchronous; clearing happens only when its remove button is
				// pressed.
				showClearConfirmation(false);
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
