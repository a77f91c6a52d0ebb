/*
 * Lists the Frame objects of the track returned by Track.getCurrent2() in an ArrayAdapter, one row
 * per frame labelled by its position. removeItem, clear and saveItems update that track and resync
 * its zone when the device is connected. removeItem and saveItems also store the track as a
 * program in the selected device config. idMap maps each listed frame number to itself and serves
 * as the duplicate check and the id source. In editing mode rows show each frame's timestamp and
 * hide the delete and context buttons.
 */
package app.ui2;

import app.R;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Track;
import app.sender.DeviceController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class TrackListAdapter extends ArrayAdapter
{
	List items;
  Context context;
  /**
   * Read by getView; changing it through setEditing does not redraw rows until the list is
   * notified.
   */
  private boolean editing = false;
  private boolean dirty = false;
  
  final int emptyId = -1;
  /**
   * Row whose context menu button was pressed last; 0 before any press.
   */
  private int selectedPosition=0;
  /**
   * Maps each frame number to the same number; getItemId returns the value and addItem rejects a
   * number already present.
   */
  HashMap idMap = new HashMap();

  public TrackListAdapter(Context context,  List data) 
  {
    super(context, 0, data);
    this.context = context;

    // Build Hashmap from the list
    for(int i = 0; i < data.size();i++) idMap.put(((Frame)data.get(i)).getNumber(),((Frame)data.get(i)).getNumber());
    items = data;
  }

  /**
   * Splits milliseconds into hours, minutes and seconds, with hours wrapping at 24. Example:
   * 3,725,000 ms gives 1 h 2 min 5 s, and 90,000,000 ms (25 h) shows 1 h. Units come from string
   * resources, and the result ends with a space.
   */
  private String formatDuration(long time)
  {
    int seconds = (int) (time/1000)%60;
    int minutes = (int) ((time/60000%60));
    int hours = (int) ((time/3600000%24));
    return hours + context.getString(R.string.hours)+" " + minutes + context.getString(R.string.min)+" " + seconds + context.getString(R.string.sec)+" ";
  }

  public void add(Object o)
  {
    addItem((Frame) o);
  }

  public void addItem(Frame m)
  {
    // Do not duplicate Frame numbers in UI
   
    if(!idMap.containsValue(m.getNumber())) 
    {
      idMap.put(m.getNumber(),m.getNumber());
      super.add(m);
    }

    // Drops the last list item when the list holds more frames than idMap has entries, one per
    // call; with unique numbers the sizes match and nothing is dropped.
    if(idMap.size()<items.size()) 
    {
      items.remove(items.size()-1);
      notifyDataSetChanged();
    }
  }
  
  public int getSelectedPosition()
  {
    return selectedPosition;
  }

  public void clear() {
    idMap.clear();
    super.clear();
    // Empties the current track's frames before its zone is resynced, so the device receives an
    // empty zone.
    Track.getCurrent2().resizeFrames(0);
    if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
      new DeviceController(context).syncZone(DeviceRegistry.getSelectedDevice(), Track.getCurrent2().getNumber());
    }
    notifyDataSetChanged();
  }

  public boolean isEditing() { return editing; }

  public void saveItems()
  {
    // Renumbers each frame to its list position before writing it to the track, so after a reorder
    // the track order matches the list and idMap keys run 0..count-1. Example: a frame numbered 4
    // dragged to the top becomes number 0 and fills track slot 0.
    Track track = Track.getCurrent2();

    idMap.clear();
    for(int i = 0; i < getCount(); i++)
    {
      ((Frame)getItem(i)).setNumber(i);
      track.setFrame(i, (Frame)getItem(i));
      idMap.put(((Frame)this.getItem(i)).getNumber(),((Frame)this.getItem(i)).getNumber());
    }
    // Stores the track as the config program under the track's own number, then syncs that zone if
    // connected.
    if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().setProgram(Track.getCurrent2().getNumber(), Track.getCurrent2());
      if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
          new DeviceController(context).syncZone(DeviceRegistry.getSelectedDevice(),Track.getCurrent2().getNumber());
      }
  }
  
  public void remove(Object m) { removeItem((Frame)m); }

  public void removeItem(Frame m) {
    super.remove(m);
    // Removes by the frame's number, so list and track must agree on numbering, which saveItems
    // keeps in step.
    Track.getCurrent2().removeFrame(m.getNumber());

    if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().setProgram(Track.getCurrent2().getNumber(), Track.getCurrent2());

      if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
          new DeviceController(context).syncZone(DeviceRegistry.getSelectedDevice(), Track.getCurrent2().getNumber());
      }

    // Remaining frames keep their numbers, so removing number 1 from 0, 1, 2 leaves keys 0 and 2
    // until saveItems renumbers them.
    idMap.clear();
    for(int i = 0; i < getCount(); i++)  idMap.put(((Frame)getItem(i)).getNumber(),((Frame)getItem(i)).getNumber());
    notifyDataSetChanged();
  }
  
  @Override
  public long getItemId(int position) 
  {
    // Guarded by idMap.size(); the id is the frame's own number as stored in idMap. Example: after
    // the removal above, position 1 returns 2.
    if((position >= 0) && (position < idMap.size()))
    { 
      int number = ((Frame)getItem(position)).getNumber();
      return (Integer) idMap.get(number);
    }
    else return emptyId;
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Frame m = (Frame) getItem(position);

    if(convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_track, parent, false);

    TextView statusText = (TextView) convertView.findViewById(R.id.statusText);
    TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
    // The label uses the row position plus one, not the frame number, so rows always read Channel
    // 1, 2, 3 in order.
    nameText.setText(context.getString(R.string.channel)+" "+(position+1));

    final ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        confirmDelete(m);
      }
    });
  
      // Opens the parent list's context menu and records this row in selectedPosition for
      // getSelectedPosition.
      final ImageButton contextMenuButton = (ImageButton) convertView.findViewById(R.id.contextMenuButton);
      contextMenuButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            parent.showContextMenu();
            selectedPosition = position;
          }
      });

    if(editing)
    {
      statusText.setVisibility(View.VISIBLE);
      // The timestamp is read from the current track at this row's position, not from the listed
      // frame, so it matches only while list and track order agree.
      statusText.setText(formatDuration(Track.getCurrent2().getFrame(position).getTimestamp()));
      statusText.setEnabled(true);
      contextMenuButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.INVISIBLE);
    }
    else
    {
      statusText.setVisibility(View.INVISIBLE);
      statusText.setText("");
      statusText.setEnabled(false);
      contextMenuButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  public void setEditing(boolean editing) {
    this.editing = editing;
  }

  @Override
  public void notifyDataSetChanged()
  {
    dirty = false;
    super.notifyDataSetChanged();
  }
  
  public void confirmDelete(final Frame m) { 
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The message names the frame by number and the title by name.
    builder.setMessage(context.getResources().getString(R.string.delete_frame) + " " + m.getNumber() + "?").setTitle(m.getName());
    
    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
          removeItem(m);
               }
           });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
               }
           });

    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
