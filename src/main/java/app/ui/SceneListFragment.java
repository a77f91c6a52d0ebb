/*
 * Shows the selected device's input labels, each with a weight spinner, and opens an
 * ActionListFragment for a tapped input, passing its position as "input_index". The save menu item
 * reads the weights of inputs 0 to 7 from the config into an array, sends that array with
 * sendSchedule when the device is locked, and then pops back.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.device.Device;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import pl.solnolix.px333_2_teatr.R;

/**
 * The fragment for input list
 */
public class SceneListFragment extends Fragment {
	
	ArrayList items = new ArrayList();
	ItemSpinnerAdapter itemAdapter;
	ListView listView;
	Spinner spinner;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		spinner = (Spinner)view.findViewById(R.id.valueSpinner);
	
		items = DeviceRegistry.getSelectedDevice().getConfig().getInputs();
		
		itemAdapter = new ItemSpinnerAdapter(getActivity(),items);
		
		
		listView = (ListView) view.findViewById(R.id.listview);
		
		listView.setAdapter(itemAdapter);
		
		// position is the row index in items and is passed on unchanged as "input_index".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment actionFragment =  new ActionListFragment();
				Bundle args = new Bundle();
				args.putInt("input_index", position);
				actionFragment.setArguments(args);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				fm.beginTransaction().
				replace(R.id.content_frame, 
						actionFragment).
				addToBackStack(null).
				commit();	
				
				}
			
		});
		// Lets the save item from menu_editor reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	/**
	 * Called when the fragment should display the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_schdule_layout, container, false);		
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.saveMenu:
        // The length is one less than the number of inputs. With nine inputs that gives eight
        // slots, filled by the loop for indices 0 to 7, which leaves out the ninth input whose
        // spinner the adapter hides.
        int[] weightArray = new int[items.size() - 1];
        Device selectedDevice = DeviceRegistry.getSelectedDevice();
        for (int i =0;i<8;i++){
        	weightArray[i] = (selectedDevice.getConfig().getInputAt(i).getWeight());
        }
        
        // The schedule is sent only to a locked device; the screen closes in either case.
        if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()){
            DeviceController con = new DeviceController(getActivity());
            con.sendSchedule(selectedDevice,weightArray);
        }		
    	getActivity().getSupportFragmentManager().popBackStack();
        break;
    }
    
    	return super.onOptionsItemSelected(item);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
