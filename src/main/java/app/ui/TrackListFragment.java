/*
 * Lists the selected device's visible frames whose repeat count is nonzero, followed by its
 * visible programs whose cursor is nonzero. Each row shows the name, a gate or group letter and an
 * icon picked by that count. Rows are only ever removed after creation: removeEmptyItems drops
 * entries whose count has fallen to zero when the view is created, on each resume, and on each
 * "update_play" broadcast received while the fragment is resumed.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.device.Cell;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Track;
import androidx.core.content.ContextCompat;
import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.RemoteActivity;

public class TrackListFragment extends Fragment
{
	ListView listView = null;
	
    ArrayList items = null;
    TrackAdapter adapter = null;
    UpdateReceiver updateReceiver = new UpdateReceiver();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_track_list, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		
		items = new ArrayList();
		
		ArrayList visibleLines = DeviceRegistry.getSelectedDevice().getConfig().getVisibleLines();
		ArrayList visiblePrograms = DeviceRegistry.getSelectedDevice().getConfig().getVisiblePrograms();
		
		// The lists are raw, so the loops cast them; frames are added before programs, which fixes
		// the row order.
		for(Frame f : (ArrayList<Frame>)visibleLines)
		{
			if(f.getRepeatCount() != 0)
			{
				items.add(f);
			}
		}
		
		for(Track t : (ArrayList<Track>)visiblePrograms)
		{
			if(t.getCursor() != 0)
			{
				items.add(t);
			}
		}
		
		adapter = new TrackAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

		return view;
	}
	
	@Override
	public void onResume()
	{
		// The title is entry 6 of the nav string array.
		if(((RemoteActivity) getActivity()).getSupportActionBar() != null) ((RemoteActivity) getActivity()).getSupportActionBar().setTitle((getResources().getStringArray(R.array.nav))[6]);

		// The receiver is unregistered while paused, so counts that reached zero in the meantime
		// are pruned here.
		if(adapter != null) adapter.removeEmptyItems();
		
		IntentFilter filter = new IntentFilter("pl.solnolix.action.update_play");
		// Must stay paired with the unregister in onPause.
		ContextCompat.registerReceiver(getContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
        getContext().unregisterReceiver(updateReceiver);
		super.onPause();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// onViewCreated runs after onCreateView, so the adapter already exists here.
		adapter.removeEmptyItems();
		super.onViewCreated(view, savedInstanceState);
	}

	private class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(adapter != null)
			{	
				adapter.removeEmptyItems();
			}
		}
	}

	public static class TrackAdapter extends ArrayAdapter
	{
		int selected;
		ArrayList items;

		/**
		 * Maps an index from 0 to 15 to a letter: 0 gives A and 15 gives P. Callers use it only
		 * for values below 16.
		 */
		private static final char[] LETTERS = "ABCDEFGHIJKLMNOP".toCharArray();
        private Context context;

		public TrackAdapter(Context context, ArrayList items)
		{
			super(context, 0, items);
			this.items = items;
			selected = -1;
            this.context = context;
		}
		
		/**
		 * Removes tracks (type 2) whose cursor is 0 and frames (type 1) whose repeat count is 0;
		 * entries of other types are kept.
		 */
		public void removeEmptyItems()
		{
			Cell cell;

			// Walk backwards so a removal does not shift an unchecked item into the current index
			for(int i = getCount() - 1; i >= 0; i--)
			{
				cell = (Cell) getItem(i);
				int type = cell.getType();

				switch(type)
				{
					case 2:
						if(((Track) cell).getCursor() == 0) remove(cell);
						break;
					case 1:
						if(((Frame) cell).getRepeatCount() == 0) remove(cell);
						break;
				}
			}

            // Notifies even when nothing was removed, so rows whose counts changed but stayed
            // nonzero are redrawn too.
            notifyDataSetChanged();
        }

        @Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// Get the data item for this position
			Cell cell = (Cell) getItem(position);
			
			// Check if an existing view is being reused, otherwise inflate the view
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.frsck_all_light, parent, false);
			}
			
			ImageView fav = (ImageView) convertView.findViewById(R.id.favourites);
			ImageView repeatOne = (ImageView) convertView.findViewById(R.id.repeatOne);
			ImageView repeatMany = (ImageView) convertView.findViewById(R.id.repeatMany);
			ImageView fav2 = (ImageView) convertView.findViewById(R.id.favouritesAlt);
			
			// An unflagged cell is cast to Frame and a flagged one to Track, so the flag must
			// match the cell's class.
			if(cell.isFlagged() == false)
			{
				// Hides all four icons first because a recycled view may still show icons from
				// another row.
				fav.setVisibility(View.GONE);
				fav2.setVisibility(View.GONE);
				repeatOne.setVisibility(View.GONE);
				repeatMany.setVisibility(View.GONE);
				
				Frame item = (Frame) cell;
				TextView fName = (TextView) convertView.findViewById(R.id.frame_name);
				TextView fMinor = (TextView) convertView.findViewById(R.id.frame_minor);
				LinearLayout detailsView = (LinearLayout) convertView.findViewById(R.id.layout);
				
				fName.setText(item.getName());
				
				// A mask below 16 shows a gate letter, for example 2 gives "C"; 16 or more hides
				// the label with INVISIBLE, which keeps its space in the row.
				if(item.getMask() < 16)
				{
					fMinor.setVisibility(View.VISIBLE);
                    fMinor.setText(context.getString(R.string.gate) + " " + Character.toString(LETTERS[item.getMask()]));
				}
				else
				{
					fMinor.setVisibility(View.INVISIBLE);
				}
				
				
				
				if(item.getRepeatCount() == 0)
				{
					detailsView.setActivated(false);
					fav.setVisibility(View.GONE);
					repeatOne.setVisibility(View.GONE);
				}
				else
				{
					detailsView.setActivated(false);
					
					// Count 1 shows repeatOne, 3 shows fav, and 2 shows neither; any other value
					// keeps the icons hidden by the reset above.
					switch(item.getRepeatCount())
					{
						case 1:
							fav.setVisibility(View.GONE);
							repeatOne.setVisibility(View.VISIBLE);
							break;
						case 2:
							repeatOne.setVisibility(View.GONE);
							fav.setVisibility(View.GONE);
							break;
						case 3:
							repeatOne.setVisibility(View.GONE);
							fav.setVisibility(View.VISIBLE);
							break;
					}
				}
			}
			else
			{
				// This branch resets only fav and repeatOne; fav2 and repeatMany are set by the
				// cursor cases below.
				fav.setVisibility(View.GONE);
				repeatOne.setVisibility(View.GONE);
				
				Track item = (Track) cell;
				
				LinearLayout detailsView = (LinearLayout) convertView.findViewById(R.id.layout);
				
				TextView fName = (TextView) convertView.findViewById(R.id.frame_name);
				TextView fMinor = (TextView) convertView.findViewById(R.id.frame_minor);
				fName.setText(item.getLabel());
				
				if(item.getVolume() < 16)
				{
					fMinor.setVisibility(View.VISIBLE);
					// The group letter comes from the volume value, for example 0 gives "Group A".
					fMinor.setText("Group " + Character.toString(LETTERS[item.getVolume()]));
				}
				else
				{
					fMinor.setVisibility(View.INVISIBLE);
				}
				
				if(item.getCursor() == 0)
				{
					detailsView.setActivated(false);
					fav2.setVisibility(View.GONE);
					repeatMany.setVisibility(View.GONE);
				}
				else
				{
					detailsView.setActivated(false);
					
					// Cursor 1 shows fav2, 2 shows repeatMany and 3 shows fav, each case hiding
					// the other two.
					switch(item.getCursor())
					{
						case 1:
							fav2.setVisibility(View.VISIBLE);
							repeatMany.setVisibility(View.GONE);
							fav.setVisibility(View.GONE);
							break;
						case 2:
							fav.setVisibility(View.GONE);
							fav2.setVisibility(View.GONE);
							repeatMany.setVisibility(View.VISIBLE);
							break;
						case 3:
							fav2.setVisibility(View.GONE);
							repeatMany.setVisibility(View.GONE);
							fav.setVisibility(View.VISIBLE);
							break;
					}
				}
				
				
			}

			return convertView;
		}
	}
}
