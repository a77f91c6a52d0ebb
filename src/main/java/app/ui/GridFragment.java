/*
 * Shows 64 channel values in a grid, all zero until the first "pl.solnolix.action.update_play"
 * broadcast arrives, after which each broadcast replaces them with the selected device's channel
 * values. onCreateView builds the list and adapter. onResume sets the action bar title, registers
 * the receiver, and for a locked selected device marks it not visible and starts listenForDevices.
 * onPause unregisters the receiver and marks the device visible again, so updates reach the grid
 * only while the fragment is resumed.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.DeviceRegistry;
import app.sender.DeviceController;
import androidx.core.content.ContextCompat;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

public class GridFragment extends Fragment
{
	GridView gridView = null;
	
	/**
	 * Sized 64 for the initial grid; the receiver later replaces the whole array with the device's
	 * own.
	 */
	Integer[] values = new Integer[64];
    ArrayList cells;
    GridAdapter adapter = null;
    GridRefreshReceiver refreshReceiver = new GridRefreshReceiver();
    
	@Override
	public void onResume()
	{
		// The title is entry 5 of the nav string array, the same array other screens index into.
		if(((RemoteActivity) getActivity()).getSupportActionBar() != null)
			((RemoteActivity) getActivity()).getSupportActionBar().setTitle((getResources().getStringArray(R.array.nav))[5]);
		
		if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked())
		{
			// listenForDevices runs while the device is not visible (listenForUpdates while it is)
			DeviceRegistry.getSelectedDevice().setVisible(false);
			new DeviceController(getActivity()).listenForDevices(DeviceRegistry.getSelectedDevice());
		}

		
		IntentFilter filter = new IntentFilter("pl.solnolix.action.update_play");
	    // Registration here must stay paired with the unregister in onPause; unregistering a
	    // receiver that was never registered throws IllegalArgumentException.
	    ContextCompat.registerReceiver(getContext(), refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_grid, container, false);

		// A new Integer array holds nulls, which the adapter would show as "null"; filling with 0
		// gives 64 cells that read "0".
		Arrays.fill(values,0);
		cells = new ArrayList();
		cells.addAll(Arrays.asList(values));
		
		gridView = (GridView) view.findViewById(R.id.gridView);
		adapter = new GridAdapter(getActivity(), cells);
		gridView.setAdapter(adapter);

		return view;
	}
	
	@Override
	public void onPause()
	{
		getContext().unregisterReceiver(refreshReceiver);
		// the main screen's listenForUpdates runs again
		if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().setVisible(true);
		
		super.onPause();
	}

	private class GridRefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(adapter != null)
			{
				// Replace
				adapter.setNotifyOnChange(false);
				// The adapter copies the array into its own list through addAll, so reassigning
				// this field does not alter the rows by itself.
				values = DeviceRegistry.getSelectedDevice().getChannelValues();
				adapter.clear();
				// With auto-notify off, clear and addAll do not each redraw the grid; the single
				// notifyDataSetChanged afterwards repaints it once.
				adapter.addAll(Arrays.asList(values));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public static class GridAdapter extends ArrayAdapter
	{
		int selectedPosition = -1;
        private Context context;

		public GridAdapter(Context context, List items)
		{
			super(context, 0, items);
            this.context = context;
        }

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// Check if an existing view is being reused, otherwise inflate the view
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item, parent, false);
			}

			TextView value = (TextView) convertView.findViewById(R.id.value);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			
			// Titles are 1-based: position 0 shows "1" and position 63 shows "64", while the value
			// text comes from the item at the 0-based position.
			int c = position + 1;
			title.setText("" + c);
			value.setText("" + getItem(position));
			
			return convertView;
		}
	}
}
