/*
 * Edits one scene's name and three times (fade-in, duration, fade-out), then stores the scene in
 * the selected device's configuration. onCreate copies a scene from the config, or takes the
 * current frame, and keeps its times divided by 100 in firstTime, secondTime and thirdTime.
 * onCreateView builds three time-picker dialogs, and their onTimeChanged callbacks update those
 * fields, the labels and the ColorValueBinder slots. On the save menu item, saveSceneTimes
 * multiplies the fields back by 100, and the scene is then written and reported to the
 * SceneEditListener taken in onAttach, or sent straight to the device.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.device.DeviceRegistry;
import app.device.Frame;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.ui.ColorValueBinder;
import pl.solnolix.px333_2_teatr.ui.PickTime;
import pl.solnolix.px333_2_teatr.ui.SelectableColorView;
import pl.solnolix.px333_2_teatr.R;

public class SceneEditFragment extends Fragment implements SelectableColorView.ColorListener,PickTime.OnTimeChangedListener  {


    /**
     * Implemented by the target fragment. After a save it receives the scene index from the
     * arguments: onSceneAdded in add mode, onSceneEdited in edit mode.
     */
    public interface SceneEditListener {
		void onSceneAdded(int sceneIndex);
		void onSceneEdited(int sceneIndex);
	}
	
	SceneEditListener listener;
	
	
	
	/**
	 * -1 means no index was given; onCreate then edits Frame.getCurrent3() instead of a copy taken
	 * from the config.
	 */
	private int sceneIndex = -1;
	
	private Frame scene;
	private TextView firstTimeView = null;
	private TextView secondTimeView = null;
	private TextView thirdTimeView = null;
	private EditText nameEdit = null;
	private ColorValueBinder sliderBar = null;
	private String minutesUnit;
	private String secondsUnit;
	private String hoursUnit;
	/**
	 * Slot numbers shared by the picker ids, the binder slots and the dispatch in onTimeChanged,
	 * so they must stay distinct.
	 */
	private int firstIndex=0;
	private int secondIndex=1;
	private int thirdIndex=2;
	private Dialog firstDialog = null;
	private Dialog secondDialog = null;
	private Dialog thirdDialog = null;
	private PickTime firstPicker = null;
	private PickTime secondPicker = null;
	private PickTime thirdPicker = null;
	/**
	 * Times in the scene's units divided by 100, capped at 863999 in onCreate.
	 */
	private long firstTime=100;
	private long secondTime=100;
	private long thirdTime = 0;
	/**
	 * A single holder reused by every formatTime call instead of allocating one per label.
	 */
	private final PickTime.TimeValue timeHolder =  new PickTime.TimeValue();
	private CheckBox infiniteCheck = null;
	private LinearLayout durationLayout = null;
	/**
	 * Set in onCreate when the stored duration is -1; onCreateView then ticks the checkbox.
	 */
	private boolean infinite = false;
	private boolean editMode = false;
	/**
	 * Read only in add mode, where it picks the config channel whose preset is loaded into the
	 * scene on save.
	 */
	private int zoneIndex = 0xffff;

	
	/**
	 * Called when the time of any of the items changes and updates
	 * its label with the newly selected time
	 */
	@Override
	public void onTimeChanged(long time, int  idx) {		
		 // Each branch scales the time to the binder's range as time/3000 times 0xffff, rounded.
		 // For example, 1500 gives round(32767.5) = 32768, and 3000 gives 65535. An idx that
		 // matches no slot is ignored.
		 if (idx == firstIndex) {
	        	sliderBar.setValue(firstIndex,(int)Math.round(((double)time/3000.0d)*0xffff));
	        	firstTime=time;
	        	firstTimeView.setText(formatTime(time));
	        	
	        }else if (idx == secondIndex) {
	        	sliderBar.setValue(secondIndex,(int)Math.round(((double)time/3000.0d)*0xffff));
	        	secondTime=time;
	        	secondTimeView.setText(formatTime(time));
	        	
	        }else  if (idx == thirdIndex) {
	        	sliderBar.setValue(thirdIndex,(int)Math.round(((double)time/3000.0d)*0xffff));
	        	thirdTime=time;
	        	thirdTimeView.setText(formatTime(time));
	        }
	}

	
	@Override
	public void onColorChanged(SelectableColorView activeView) {
    }              
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		sliderBar = new ColorValueBinder(3,this);
		minutesUnit = getString(R.string.shortMinutes);
		secondsUnit = getString(R.string.shortSeconds);
		hoursUnit = getString(R.string.shortHours);
		
		// Arguments are read only when the bundle has entries. "isInEditMode" defaults to false,
		// and zoneIndex is read only outside edit mode.
		if (!getArguments().isEmpty()){
			editMode =  getArguments().getBoolean("isInEditMode");
			if (!editMode){
				zoneIndex = getArguments().getInt("zoneIndex",0xffff);
			}
			sceneIndex = getArguments().getInt("sceneIndex",-1);
			if (sceneIndex != -1){
				try {
					// A clone keeps the edits off the config until save writes the scene back with
					// setLine. If cloning fails, the exception is only printed.
					scene =  DeviceRegistry.getSelectedDevice().getConfig().getLine(sceneIndex).clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}else{
				scene = Frame.getCurrent3();
			}
		}
		
    	//Pobieramy parametry czasowe
        
        firstTime = scene.getFadeIn()/100;
        // Integer division drops the remainder, so a stored 12345 becomes 123 and is saved back as
        // 12300.
        if (firstTime > 863999) firstTime = 863999; 
        sliderBar.setValue(firstIndex,(int)Math.round(((double)firstTime/3000.0d)*0xffff));
        secondTime = scene.getTimestamp()/100;
        if (secondTime > 863999) secondTime = 863999; 
        sliderBar.setValue(secondIndex,(int)Math.round(((double)secondTime/3000.0d)*0xffff));
        // -1 is the infinite marker. secondTime then holds -1/100, which is 0 in integer division.
        if (scene.getTimestamp() == -1){ //wieczny
        	infinite = true;
        }
        thirdTime = scene.getFadeOut()/100;
        if (thirdTime > 863999) thirdTime = 863999; 
        sliderBar.setValue(thirdIndex,(int)Math.round(((double)thirdTime/3000.0d)*0xffff));
		
		// Needed so that onCreateOptionsMenu and the save item reach this fragment.
		setHasOptionsMenu(true);
	}
	
	/** Formats the time for the time labels */
    private  String formatTime(long time){
    	// Fills the shared holder, then joins hours, minutes and seconds as two-digit fields,
    	// followed by tenths after a comma, each with its localized unit string.
    	timeHolder.setTime(time);
    	return PickTime.TWO_DIGIT_FORMATTER.format(timeHolder.getHours())+hoursUnit+" "+
               PickTime.TWO_DIGIT_FORMATTER.format(timeHolder.getMinutes())+minutesUnit+" "+
    	       PickTime.TWO_DIGIT_FORMATTER.format(timeHolder.getSeconds())+","+
    	       timeHolder.getTenths()+secondsUnit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so nameEdit is already bound. A new scene gets the frame label
        // plus sceneIndex + 1 (index 4 shows "... 5"), while edit mode shows the stored name.
        if (!editMode){
            if (nameEdit != null){
                nameEdit.setText( getString(R.string.frame)+" "+(sceneIndex + 1));
            }
        }else if (editMode){
            nameEdit.setText(scene.getName());
        }
    }

    @Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_editor, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scene_layout, container, false);
		nameEdit = (EditText)view.findViewById(R.id.nameField);
		// The dialogs and pickers are built once per fragment instance and survive onDestroyView,
		// unlike the labels and the checkbox, which are looked up again for each new layout.
		if (firstDialog == null) {
			firstDialog = new Dialog(getActivity());
			firstDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			firstDialog.setContentView(R.layout.dialog_timepick);
			firstPicker = (PickTime) firstDialog.findViewById(R.id.PickerTime);
			firstPicker.setOnTimeChangedListener(this);
			// The picker id is its slot number, matching the indices that onTimeChanged compares
			// against.
			firstPicker.setId(firstIndex);
		}
		if (secondDialog == null) {
			secondDialog = new Dialog(getActivity());
			secondDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			secondDialog.setContentView(R.layout.dialog_timepick);
			secondPicker = (PickTime) secondDialog.findViewById(R.id.PickerTime);
			secondPicker.setOnTimeChangedListener(this);
			secondPicker.setId(secondIndex);
		}
		if (thirdDialog == null) {
			thirdDialog = new Dialog(getActivity());
			thirdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			thirdDialog.setContentView(R.layout.dialog_timepick);
			thirdPicker = (PickTime) thirdDialog.findViewById(R.id.PickerTime);
			thirdPicker.setOnTimeChangedListener(this);
			thirdPicker.setId(thirdIndex);
		}
		if (firstTimeView == null) {
			firstTimeView = (TextView) view.findViewById(R.id.firstTime);
			firstTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstPicker.setCurrentValue(firstTime);
					firstDialog.show();
				}
			});
		}
		if (secondTimeView == null) {
			secondTimeView = (TextView) view.findViewById(R.id.secondTime);
			secondTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The duration picker does not open while the infinite box is ticked.
					if (!infiniteCheck.isChecked()){
					    secondPicker.setCurrentValue(secondTime);
						secondDialog.show();
					}
				}
			});
		}
		if (thirdTimeView == null) {
			thirdTimeView = (TextView) view.findViewById(R.id.thirdTime);
			thirdTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thirdPicker.setCurrentValue(thirdTime);
					thirdDialog.show();
				}
			});
		}
		firstTimeView.setText(formatTime(firstTime));
		secondTimeView.setText(formatTime(secondTime));
		thirdTimeView.setText(formatTime(thirdTime));

		if (durationLayout == null) {
			durationLayout = (LinearLayout) view.findViewById(R.id.durationLayout);
		}
		if (infiniteCheck == null) {
			infiniteCheck = (CheckBox) view.findViewById(R.id.InfiniteCheck);
			infiniteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isInfinite) {
					/*
					 * Symbol nieskończoności zastępuje wyświetlany czas
					 */
					if (isInfinite) {
						durationLayout.setVisibility(View.VISIBLE);
						secondTimeView.setText(Character.toString((char) 8734));
					} else //zmieniamy nieskończoność na godzinę
					{
						secondTimeView.setText(formatTime(secondTime));
						// Both branches leave durationLayout visible; only the label text differs.
						durationLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// Ticking the box fires the listener above, so the duration label shows the infinity sign
		// instead of the formatted time.
		if (infinite) {
			infiniteCheck.setChecked(true);
		}
		sliderBar.updateAll();
		//Funkcja wywołuje aktualizację nagłówka
		onTimeChanged(firstTime,firstIndex);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These views belong to the layout being destroyed. Clearing them makes onCreateView find
		// the next layout's own and give them their listeners and texts.
		firstTimeView = null;
		secondTimeView = null;
		thirdTimeView = null;
		durationLayout = null;
		infiniteCheck = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.saveMenu:
    	// The times are copied into the scene first so that setLine stores them. In add mode, the
    	// preset of channel zoneIndex is loaded before the scene is named and stored at
    	// scene.getNumber().
    	saveSceneTimes();
    	if (!editMode){
    		scene.loadPreset(DeviceRegistry.getSelectedDevice().getConfig().getChannel(zoneIndex));
    	}
    	scene.setName(nameEdit.getText().toString());
    	DeviceRegistry.getSelectedDevice().getConfig().setLine(scene.getNumber(), scene);
    	if (!editMode){//jesli nie w trybie edycji
            // In add mode, nothing is split or reported when there is no listener.
            if (listener != null) {
    		    DeviceRegistry.getSelectedDevice().getConfig().splitLinesInBackground();
                listener.onSceneAdded(sceneIndex);
            }
    	}else{//jesli tryb edycji
    		if (listener != null) {
                listener.onSceneEdited(sceneIndex);
        	}else{
        		// Without a listener, the edited scene becomes the current frame, and its channel
        		// settings are sent at once when the device is locked.
        		Frame.setCurrent(scene);
        		if (DeviceRegistry.getSelectedDevice().isLocked() && DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()){
		        					DeviceController controller = new DeviceController(getActivity());
        							controller.sendChannelSettings(
			        						DeviceRegistry.getSelectedDevice(),
			        						scene.getNumber(),
			        						scene.getPresetIndex(),
			        						scene.getMask());
		        		}
	        	}
        		// Edit mode always pops back after saving; add mode leaves navigation to the
        		// listener.
        		getActivity().getSupportFragmentManager().popBackStack();
    	}
    	if (editMode) DeviceRegistry.getSelectedDevice().getConfig().splitLinesInBackground();        

    	break; 
        }
		// super is called for every item, including after a save.
		return super.onOptionsItemSelected(item);
	}
	
	public void saveSceneTimes() {
		// Reverses the division by 100 done in onCreate. The checkbox decides the duration, so
		// this needs the view's infiniteCheck, which onDestroyView clears.
		scene.setFadeIn(firstTime * 100);
		//Czas trwania sceny - w przypadku nieskończonego czasu
		//wartość zostaje ustawiona na -1
		if (infiniteCheck.isChecked()) {
			scene.setTimestamp(-1);
		} else {
			scene.setTimestamp(secondTime * 100);
		}
		scene.setFadeOut(thirdTime * 100);		
	}
	
	/** Called when a fragment is attached to an activity */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener is the target fragment set by the opener. With no target it is null; a
			// target of another type raises a ClassCastException that names it.
			listener = (SceneEditListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement SceneEditListener");
		}
	}
}
