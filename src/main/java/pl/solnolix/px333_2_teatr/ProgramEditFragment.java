/*
 * Edits the timed frames of one track of the selected device as a list. onCreateView loads the
 * track into `program` and fills the adapter from it. Menus, the add button and dialogs then
 * change the frames. Each change updates the device config, and when the selected device is locked
 * it is also sent to the device through DeviceController. Most edits go through
 * Track.getCurrent2(), which onCreateView and the slot listener keep equal to `program`. A track
 * holds at most 64 frames, checked in the add button, the context menu and the insert picker.
 */
package pl.solnolix.px333_2_teatr;

import app.device.DeviceModel;
import app.device.Device;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.device.Track;
import app.sender.DeviceController;
import app.ui2.TrackListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import pl.solnolix.px333_2_teatr.ui.NumberPickerDialog;
import pl.solnolix.px333_2_teatr.ui.PickTime;
import pl.solnolix.px333_2_teatr.ui.PickTime.OnTimeChangedListener;
import pl.solnolix.px333_2_teatr.view.DynamicListViewProgramEdit;

public class ProgramEditFragment extends Fragment {

	/**
	 * Index of the edited program from the fragment arguments; -1 means no index was passed and
	 * the current track is used as it is.
	 */
	private int programIndex = -1; 
	private final int initialIndex = -1;
	DynamicListViewProgramEdit listView;
	DeviceModel config;
	Device device;
	Track program = null;
	LinearLayout totalPanel;
	LinearLayout detailPanel;
	TextView totalText;
	CheckBox timeCheckBox;
	TextView startTimeText;
	ArrayList entries;
	TrackListAdapter entryAdapter;
	ImageButton addButton;
	/**
	 * Static, so a copied frame is shared by every instance of this fragment and survives leaving
	 * the screen; null until the first copy.
	 */
	public static Frame clipboardEntry;
	
	// Inserts the frames chosen in the picker dialog at the selected slot.
	private class SlotDismissListener implements DialogInterface.OnDismissListener{
		/**
		 * List position where the new frames are inserted, fixed when the context menu item is
		 * chosen.
		 */
		int slotIndex;
		
		public SlotDismissListener(int slotIndex) {
			this.slotIndex = slotIndex;
		}

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			NumberPickerDialog np = (NumberPickerDialog) dialogInterface;
			if(np.isConfirmed()){
				// The zone's channel range is used below to take a channel map that leaves out
				// that range for the new frames.
				Preset channel = DeviceRegistry.getSelectedDevice().getConfig().getChannel(Track.getCurrent2().getPresetIndex());

				int start = channel.getStartChannel();
				int end = channel.getEndChannel();
				
				
				try {
					// Works on a clone, so if cloning throws, the current track, the adapter and
					// `program` all stay unchanged.
					Track track = Track.getCurrent2().clone();
					track.insertFrames(
						slotIndex,
						Track.buildFrames(
							slotIndex,
							np.getCount(),
							np.getTypeIndex(),
							DeviceRegistry.getSelectedDevice().getConfig().getMapExcept(start, end), 
							track
						)
					);
					// Resizes to the count it already has, after the insert.
					track.resizeFrames(track.getFrameCount());

					ArrayList frames = new ArrayList();
					int count = track.getFrameCount();
					if(frames.isEmpty()){
						for(int i = 0; i < count; i++){
							frames.add(i, track.getFrame(i));
						}
					}

					// Notifying is off while the list is refilled, so the list is redrawn once by
					// the notify call after the loop rather than once per added frame.
					entryAdapter.setNotifyOnChange(false);
					entryAdapter.clear();
					for(Object p : frames)
						entryAdapter.addItem((Frame)p);
					entryAdapter.notifyDataSetChanged();

					// Both the fragment field and the shared current track must point at the
					// clone, or later edits through either would change the old track.
					program = track;

					Track.setCurrent(program);
					entryAdapter.saveItems();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void addEntry()
	{
		// The frame is added through the current track but read back through `program`; this only
		// works while both are the same object. With zero frames after the add, nothing reaches
		// the adapter.
		Track.getCurrent2().addBlankFrame();
		if(program.getFrameCount() != 0){
			entryAdapter.addItem(program.getFrame(program.getFrameCount() - 1));
		}
	}
	
	/**
	 * Adds up every frame's timestamp in milliseconds and splits it into days, hours, minutes and
	 * seconds. Example: 3,725,000 ms gives 3725 s, so 5 s, 62 min mod 60 = 2 min, and 1 h, shown
	 * as "1h 2min 5s". Days wrap at 365 and are shown only when above zero.
	 */
	private String formatTotalDuration(){
		int frameCount = program.getFrameCount();
		long sum = 0L;
		for(int i = 0; i < frameCount; i++){
			Frame oo = program.getFrame(i);
			sum += oo.getTimestamp();
		}
		int totalSeconds = (int) (sum / 1000);
		int sekundy = totalSeconds % 60;
		int minuty = (int) ((sum / (1000 * 60)) % 60);
		int godziny = (int) ((sum / (1000 * 60 * 60)) % 24);
		int dni = (int) ((sum / (1000 * 60 * 60 * 24)) % 365);
		if(dni > 0)
			return dni + getString(R.string.day) + " " + godziny + getString(R.string.hours) + " " + minuty + getString(R.string.minutes) + " " + sekundy + getString(R.string.seconds) + " ";
		else
			return "" + godziny + getString(R.string.hours) + " " + minuty + getString(R.string.minutes) + " " + sekundy + getString(R.string.seconds) + " ";
	}
	
	/**
	 * Same split as the total, but without days, so hours wrap at 24: 90,000,000 ms (25 h) shows
	 * as 1 hour.
	 */
	private String formatTime(long sum){
		int totalSeconds = (int) (sum / 1000);
		int sek = totalSeconds % 60;
		int min = (int) ((sum / (1000 * 60)) % 60);
		int hours = (int) ((sum / (1000 * 60 * 60)) % 24);
		return hours + getString(R.string.hours) + " " + min + getString(R.string.minutes) + " " + sek + getString(R.string.seconds) + " ";
		
	}

	/**
	 * The config is always updated. The zone is sent only when the selected device is locked, and
	 * it goes to the `device` captured in onCreate.
	 */
	private void saveProgram() {
		DeviceRegistry.getSelectedDevice().getConfig().setProgram(program.getNumber(), program);
		if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()){
    		new DeviceController(getActivity()).syncZone(device, program.getNumber());
		}
	}

	/**
	 * Sends the fade values of just one frame, under the same locked-device rule as saveProgram.
	 */
	private void syncEntry(int frameIndex) {
		if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()){
    		new DeviceController(getActivity()).sendFadeValues(device, program.getNumber(), frameIndex);
		}
	}
	
	/**
	 * Opens a different ProgramEditFragment class for choosing the zone, in edit mode, with the
	 * track's preset index. It is added to the back stack, so Back returns to this list.
	 */
	private void openZoneSelector(){
		app.ui.ProgramEditFragment zoneSelector = new app.ui.ProgramEditFragment();
        Bundle args = new Bundle();
        args.putInt("program.zone.index", program.getPresetIndex());
        args.putBoolean("program.is_edit", true);
		zoneSelector.setArguments(args);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, zoneSelector).addToBackStack(null).commit();
	}
	
	public void showClearConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getActivity().getResources().getString(R.string.dismiss_message))
				.setTitle(getString(R.string.cancel));

		// Yes empties only the adapter's list.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				entryAdapter.clear();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The picker works in tenths of a second: a 2,500 ms timestamp shows as 25, and a picked 25 is
	 * stored as 2,500 ms. Index -1 edits the whole program, and any other index edits just that
	 * frame.
	 */
	public void showTimePicker(final int index){
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_time_picker);
		PickTime np = (PickTime) dialog.findViewById(R.id.time_picker_quick);
		if(index != -1)
			np.setCurrentValue(program.getFrame(index).getTimestamp() / 100L);
		else
			np.setCurrentValue(program.getDuration() / 100L);
		np.setOnTimeChangedListener(new OnTimeChangedListener() {
				
		 		@Override
		 		public void onTimeChanged(long value, int id) {
		 			// The whole-program case sets every frame to the same time and also sets the
		 			// program duration, then refreshes the start time text and the total.
		 			if(id == -1){
		 				// update all entries
		 				int len = program.getFrameCount();
		 				for(int c = 0; c < len; c++){
		 					Frame oo = program.getFrame(c);
		 					oo.setTimestamp(value * 100L);
		 				}
		 				program.setDuration(value * 100L);
		 				DeviceRegistry.getSelectedDevice().getConfig().setProgram(program.getNumber(), program);
		 				startTimeText.setText(formatTime(value * 100));
			 			entryAdapter.notifyDataSetChanged();
			 			setSummaryVisible(entryAdapter.isEditing());
		 			}
		 			else {
		 				Frame oo = program.getFrame(id);
		 				oo.setTimestamp(value * 100L);
		 				DeviceRegistry.getSelectedDevice().getConfig().setProgram(program.getNumber(), program);
			 			entryAdapter.notifyDataSetChanged();
			 			setSummaryVisible(entryAdapter.isEditing());
		 			}
		 		}
		 	});
			// Values are written to the config on each change, but the device is synced only once,
			// when the dialog closes.
			np.refreshDrawableState();
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()){
			    		new DeviceController(getActivity()).syncZone(device, program.getNumber());
					}
				}
			});
			
			// The index is stored as the picker's view id before the dialog is shown.
			np.setId(index);
			dialog.show();
	}
	
	/**
	 * Edit mode shows the total and detail panels, with the sum recomputed each time, and hides
	 * the add button. Otherwise the detail panel is GONE but the total panel stays INVISIBLE, so
	 * it still keeps its space.
	 */
	public void setSummaryVisible(boolean visible){
		if(visible){
			totalPanel.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.VISIBLE);
			String value = formatTotalDuration();
			totalText.setText(value);
			addButton.setVisibility(View.INVISIBLE);
		}
		else{
			detailPanel.setVisibility(View.GONE);
			totalPanel.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
		  // Toggles edit mode on the adapter. The lock icon shows open while editing, and the
		  // summary follows the same state.
		  if(item.getItemId() == R.id.action_edit){
				if(entryAdapter != null){
					entryAdapter.setEditing(!entryAdapter.isEditing());
					if(entryAdapter.isEditing())
						item.setIcon(getResources().getDrawable(R.drawable.lock_open));
					else
						item.setIcon(getResources().getDrawable(R.drawable.lock));
					setSummaryVisible(entryAdapter.isEditing());
					entryAdapter.notifyDataSetChanged();
				}
		  }
		  else if(item.getItemId() == R.id.action_clear){
			  showClearConfirmDialog();
		  }
		  else if(item.getItemId() == R.id.action_gate){
			  openZoneSelector();
		  }
		  else {
			  // Only unknown items go to the superclass; the three handled ones return true below.
			  return super.onOptionsItemSelected(item);
		  }
		  return true;
	}
	
	  @Override
	  public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	  {
	    super.onCreateContextMenu(menu, view, menuInfo);
	    
	    getActivity().getMenuInflater().inflate(R.menu.edit, menu);

	    AdapterView.AdapterContextMenuInfo oo = null;
	    try {
	       oo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	       Log.e(getClass().getName(), "bad menuInfo", e);
	       return;
	    }
	    
	    MenuItem addEntryItem = menu.findItem(R.id.action_add_entry);
	    // "Add entry" is shown only when the zone-excluded map has exactly one type and the track
	    // holds fewer than 64 frames.
	    Preset channel = DeviceRegistry.getSelectedDevice().getConfig().getChannel(Track.getCurrent2().getPresetIndex());

	    int start = channel.getStartChannel();
	    int end = channel.getEndChannel();
			if(DeviceRegistry.getSelectedDevice().getConfig().getMapExcept(start, end).getTypes().length == 1 && (64 - Track.getCurrent2().getFrameCount()) > 0)
				addEntryItem.setVisible(true);
			else
				addEntryItem.setVisible(false);
	  }
	  
	 @Override
	 public boolean onContextItemSelected(MenuItem item){
		 // When the fragment is not visible, the item is consumed with true and nothing is done.
		 if(getUserVisibleHint()){
			// The target frame is the adapter's selected position, not the position in the menu
			// info.
			int id =  entryAdapter.getSelectedPosition();
			switch(item.getItemId()){
				case(R.id.action_copy_entry):
					try {
						// Copy stores a clone, so later edits of the source frame do not change
						// the clipboard.
						clipboardEntry = Track.getCurrent2().getFrame(id).clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
                    break;
				case(R.id.action_paste_entry):
					// Paste takes only the levels, so the frame keeps its own time. Only this one
					// frame is then sent to the device. With nothing copied yet there is nothing to paste.
					if(clipboardEntry == null)
						return true;
					Track.getCurrent2().getFrame(id).setLevels(clipboardEntry.getLevels());
					syncEntry(id);
					return true;
				case(R.id.action_add_entry):
		  		  	{
			  		  	// The picker's limit is the room left under 64: with 60 frames, at most 4
			  		  	// can be inserted.
			  		  	NumberPickerDialog np0 = new NumberPickerDialog((64 - Track.getCurrent2().getFrameCount()), getActivity());
			  		  	np0.setOnDismissListener(new SlotDismissListener(id));
			  		  	np0.show();
			  		  	return true;
			  		  }
				case(R.id.action_turn_on):
					// Turn on sets every level of the frame to 255 and turn off sets them to 0,
					// then only that frame is synced.
					Track.getCurrent2().getFrame(id).fillLevels((byte)255);
					syncEntry(id);
					return true;
				case(R.id.action_turn_off):
					Track.getCurrent2().getFrame(id).fillLevels((byte)0);
					syncEntry(id);
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		 }
		 return true;
	 }

	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    	// The device and its config are read from the registry once, before super.onCreate;
	    	// later syncs keep using this device.
	    	device = DeviceRegistry.getSelectedDevice();
	    	config = device.getConfig();

		  	super.onCreate(savedInstanceState);
	  }
	  
	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		  super.onCreateOptionsMenu(menu, inflater);
		  inflater.inflate(R.menu.program_edit, menu);

		  MenuItem item = menu.findItem(R.id.action_edit);
		  // Sets the lock icon from the adapter's current edit state; entryAdapter is created in
		  // onCreateView.
		  if (entryAdapter.isEditing())
			  item.setIcon(getResources().getDrawable(R.drawable.lock_open));
		  else
			  item.setIcon(getResources().getDrawable(R.drawable.lock));

	  }
	  
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
	    	View rootView = inflater.inflate(R.layout.activity_program_edit, container, false);
	    	
	    	programIndex = getArguments().getInt("program_index", initialIndex);
	    	
	    	// A program index from the arguments replaces the current track only on the first view
	    	// creation, while `program` is still null; when the view is created again, the same
	    	// track is kept.
	    	if (program == null){
	    		if(programIndex != -1){
	    			Track.setCurrent(DeviceRegistry.getSelectedDevice().getConfig().getProgram(programIndex));
	    		}
	    	}

	    	program = Track.getCurrent2();
        	entries = new ArrayList();
	    	int len = program.getFrameCount();
	    	if(entries.isEmpty()){
				for(int i = 0; i < len; i++){
						entries.add(i, program.getFrame(i));
					}
				}
	    	// The adapter and the list view get the same `entries` list, a snapshot of the track's
	    	// frames taken here.
	    	entryAdapter = new TrackListAdapter(this.getActivity(), entries);
        	
	        listView = (DynamicListViewProgramEdit) rootView.findViewById(R.id.recording_list);
        	listView.setCheeseList(entries);
	    	registerForContextMenu(listView);

	        
	        listView.setAdapter(entryAdapter);

	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        
	    	
	        // Returning false passes every touch on to the list's own handling.
	        listView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return false;
				}
			});
	        

	    	addButton = (ImageButton) rootView.findViewById(R.id.action_add_button);
			addButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Adds one blank frame below the 64-frame cap, refreshes the list, and saves
					// the track to the config and device; at 64 it shows a message.
					if(entryAdapter.getCount() < 64){
						addEntry();
						entryAdapter.notifyDataSetChanged();
						saveProgram();
					} else {
						Toast.makeText(getActivity(), R.string.too_many_entries, Toast.LENGTH_SHORT).show();
					}
				}
				
			});
	    	
	    	if(entryAdapter != null){
		    	totalPanel = (LinearLayout) rootView.findViewById(R.id.total_panel);
		    	totalText = (TextView) rootView.findViewById(R.id.total_text_view);

		    	detailPanel = (LinearLayout) rootView.findViewById(R.id.detail_panel);

		    	timeCheckBox = (CheckBox) rootView.findViewById(R.id.time_check_box);
		    	startTimeText = (TextView) rootView.findViewById(R.id.time);
		    	// The start time box always starts unchecked, so the start time text starts
		    	// hidden. Tapping it edits the whole program's time through the picker with index
		    	// -1.
		    	timeCheckBox.setChecked(false);
				if(!timeCheckBox.isChecked())
					startTimeText.setVisibility(View.GONE);
				startTimeText.setOnClickListener(new OnClickListener() {
					
		 			@Override
		 			public void onClick(View view) {
			 			showTimePicker(-1);
			 		}
			 	});

				timeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// Checking shows the program duration; unchecking makes the text
						// INVISIBLE, where the initial state used GONE.
						if(arg1) {
							startTimeText.setVisibility(View.VISIBLE);
							startTimeText.setText(formatTime(program.getDuration()));
						}
						else {
							startTimeText.setVisibility(View.INVISIBLE);
						}

					}
				});
		    	setSummaryVisible(entryAdapter.isEditing());
	    	}
	    	
	    	setHasOptionsMenu(true);
	    	
	    	return rootView;
	    }

	
	    @Override
	    public void onResume()
	    {
	      // Redraws the list on return, since frames may have changed while another screen or
	      // dialog was on top.
	      if (entryAdapter != null)
	      {
	    	  entryAdapter.notifyDataSetChanged();
	      }

	      super.onResume();
	    }
	}
