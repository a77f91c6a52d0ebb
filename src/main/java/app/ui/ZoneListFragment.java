/*
 * Lists the selected device's visible zones as Preset rows and lets the user add, edit or open
 * them. Adding and editing go through a ZoneDialogFragment that targets this fragment and reports
 * back through onZoneSaved. onZoneSaved updates the config and the adapter and may send the zone
 * to the device. Tapping or playing a row opens the ChannelListFragment for that zone's number.
 * The device and its config are captured in onCreate and used by the later callbacks.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Preset;
import app.sender.DeviceController;
import app.ui2.PatchAdapter;
import app.ui2.ZoneDialogFragment;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;
import pl.solnolix.px333_2_teatr.view.DynamicListViewZoneEdit;

/**
 * The fragment for the zones list
 */
public class ZoneListFragment extends Fragment implements ZoneDialogFragment.ZoneDialogListener {

	/**
	 * Captured in onCreate, so the callbacks act on the device that was selected when this
	 * fragment was created.
	 */
	Device device;
	DeviceModel model;
	PatchAdapter zoneAdapter;
	DynamicListViewZoneEdit zoneListView;
	/**
	 * Rebuilt in every onCreateView from the visible channels and handed to both the adapter and
	 * the list view.
	 */
	ArrayList zoneList;
	


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Shows the dialog for adding the given zone
	 */
	public void showAddZoneDialog(Preset zone){
		ZoneDialogFragment zdf = new ZoneDialogFragment();
		// Making this fragment the target is what routes the dialog's save back to onZoneSaved.
		zdf.setTargetFragment(this,0);
		zdf.setZone(zone);
		zdf.show(getFragmentManager(),"");		
	}

    public void showEditZoneDialog(Preset zone){
        ZoneDialogFragment zdf = new ZoneDialogFragment();
        zdf.setTargetFragment(this,0);
        // Marks the dialog as editing, which comes back to onZoneSaved as isEdit.
        zdf.setEditing(true);
        zdf.setZone(zone);
        zdf.show(getFragmentManager(),"");
    }
	
	public void showZoneEditor(int index){
		// index is an adapter position looked up in zoneList. The channel list goes on the back
		// stack under its class name, so Back returns here.
		Fragment channelFragment = ChannelListFragment.newInstance(((Preset) zoneList.get(index)).getNumber());
        getFragmentManager().beginTransaction().replace(R.id.content_frame, channelFragment).addToBackStack(ChannelListFragment.class.getName()).commit();
	}
	
   	/**
   	 * Called when a zone is saved from a dialog
   	 */
	@Override
	public void onZoneSaved(Preset zone, boolean isEdit) {
		
		DeviceController controller = new DeviceController(getActivity());
		
		// In both branches, the zone settings and the name command are sent only while
		// device.isEnabled() is false.
		if (isEdit){
			if (!device.isEnabled()){
				controller.sendZoneSettings(device, zone.getNumber(), zone.getStartChannel(), zone.getEndChannel(), zone.getDuration(), zone.getPosition());
				controller.sendCommand(device, 0x0d, 1, 16, zone.getNumber(), zone.getName());
			}
		}else{
			
			// A new zone is activated in the config before it is sent and then appended to the
			// adapter.
			DeviceRegistry.getSelectedDevice().getConfig().activateChannel(zone);
			
			if (!device.isEnabled()){
				controller.sendZoneSettings(device, zone.getNumber(), zone.getStartChannel(), zone.getEndChannel(), zone.getDuration(), zone.getPosition());
				controller.sendCommand(device, 0x0d, 1, 16, zone.getNumber(), zone.getName());
			}
			zoneAdapter.addItem(zone);
		}
		
		// Refreshes in both cases, so edited values show as well as added rows.
		zoneAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; a device must already be selected.
		device = DeviceRegistry.getSelectedDevice();
		model = device.getConfig();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called when the fragment should display the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		//inflate the layout
		View view = inflater.inflate(R.layout.fragment_zone_list_layout, container, false);
							
		//get data from model	
		zoneList = new ArrayList();
		zoneList.addAll(DeviceRegistry.getSelectedDevice().getConfig().getVisibleChannels());
		
		zoneAdapter = new PatchAdapter(getActivity(), zoneList);
		zoneAdapter.setListener(new PatchAdapter.PatchListener() {
			@Override
			public void onEdit(int position) {
				showEditZoneDialog((Preset) zoneAdapter.getItem(position));
			}

			@Override
			public void onPlay(int position) {
				showZoneEditor(position);
			}
		});
		
		zoneListView = (DynamicListViewZoneEdit) view.findViewById(R.id.zoneListView);
		zoneListView.setCheeseList(zoneList);
		zoneListView.setAdapter(zoneAdapter);
		zoneListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		zoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                showZoneEditor(position);
			}		
		});
		
		ImageButton addButton = (ImageButton) view.findViewById(R.id.addZoneButton);
		addButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Allows at most 16 rows; a 17th add shows a toast instead. peekHiddenChannel
                // supplies the zone the dialog fills.
                if (zoneAdapter.getCount() < 16){
				    zoneAdapter.notifyDataSetChanged();
				    showAddZoneDialog(model.peekHiddenChannel());
                }else{
                    Toast.makeText(getActivity(),R.string.to_many_zones,Toast.LENGTH_SHORT).show();
                }
			}		
		});
		return view;
	}
	
	
	@Override
	public void onResume() {
		// The title is entry 2 of nav.
		if (((RemoteActivity) getActivity()).getSupportActionBar() != null) {
			((RemoteActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav)[2]);
		}
		getActivity().invalidateOptionsMenu();
		super.onResume();
	}
	
    @Override
    public void onPause() {
    	// Leaving the screen marks the config ready, but only when the device is not locked.
    	if (DeviceRegistry.getSelectedDevice() != null && !DeviceRegistry.getSelectedDevice().isLocked()){
    		DeviceRegistry.getSelectedDevice().getConfig().setReady(true);
    	}
    	super.onPause();
    }
}
