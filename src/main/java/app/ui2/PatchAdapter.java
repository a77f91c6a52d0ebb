/*
 * Shows Preset objects in an ArrayAdapter list with edit, delete and play buttons per row. Edit
 * and play clicks go to a PatchListener with the row position; delete goes through a confirmation
 * dialog to removeItem. removeItem deactivates the preset's channel in the selected device config
 * and rebuilds idMap from the remaining presets. When the device is connected, it also resyncs all
 * zones on a background thread. idMap serves both as the duplicate check in addItem and as the id
 * source in getItemId.
 */
package app.ui2;

import app.R;
import app.device.DeviceRegistry;
import app.device.Preset;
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

/**
 * Lists presets. idMap maps preset number to duration, and duplicates are detected by number or
 * duration.
 */
public class PatchAdapter extends ArrayAdapter
{
	List items;
   Context context;
  private boolean dirty = false;

  final int emptyId = -1;
  /**
   * Key is a preset number and value its duration; presets sharing a number collapse to one entry,
   * so the map can be smaller than the list.
   */
  HashMap idMap = new HashMap();

  public PatchAdapter(Context context, List data) 
  {
    // items and the adapter share this list, so super.add and super.remove change items too.
    super(context, 0, data);
    this.context = context;

    // Build Hashmap from the list
    for(int i = 0; i < data.size();i++) idMap.put(((Preset)data.get(i)).getNumber(),((Preset)data.get(i)).getDuration());
    items = data;
  }

  public void add(Object o)
  {
    addItem((Preset) o);
  }

  /**
   * A preset is added only when no listed preset has the same number or duration.
   */
  public void addItem(Preset m)
  {
    // Do not duplicate Frame numbers in UI
    if(!idMap.containsKey(m.getNumber()) && !idMap.containsValue(m.getDuration())) 
    {
      idMap.put(m.getNumber(),m.getDuration());
      super.add(m);
    }

    // Trims the list when it holds more presets than idMap has entries, removing only the last
    // item per call. Example: a list built with two presets numbered 3 gives a map of 1 entry and
    // a list of 2. If the new preset is then rejected, the last listed preset is dropped.
    if(idMap.size()<items.size()) 
    {
      items.remove(items.size()-1);
      notifyDataSetChanged();
    }
  }

  /**
   * Recomputes idMap from the current list order; for repeated numbers the later preset's duration
   * wins.
   */
  public void rebuildMap()
  {
    idMap.clear();
    for(int i = 0; i < items.size();i++) idMap.put(((Preset)items.get(i)).getNumber(),((Preset)items.get(i)).getDuration());
  }

  public void remove(Object m) { removeItem((Preset)m); }

  public void removeItem(Preset m) {
    // Removed first so the rebuild below sees only the remaining presets.
    super.remove(m);

    // Deactivates the config channel with this preset's number whether or not the device is
    // connected.
    if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().deactivateChannel(m.getNumber());

    idMap.clear();
    for(int i = 0; i < items.size();i++) idMap.put(((Preset)items.get(i)).getNumber(),((Preset)items.get(i)).getDuration());

      if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
          // Syncing every zone runs on a new thread, so it may still be running after this method
          // returns; the thread looks up the selected device when it starts.
          new Thread(new Runnable() {
              @Override
              public void run() {
                  new DeviceController(context).syncAllZones(DeviceRegistry.getSelectedDevice());
              }
          }).start();
      }

    notifyDataSetChanged();
  }
  
  @Override
  public long getItemId(int position) 
  {
    // Bounded by idMap.size(), not getCount(), so positions past the number of distinct preset
    // numbers return emptyId (-1). Otherwise the id is the duration stored for the preset's
    // number. Example: presets numbered 1, 1, 4 give a map of size 2, so position 2 returns -1.
    if((position >= 0) && (position < idMap.size()))
    { 
      int number = ((Preset)getItem(position)).getNumber();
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
  public View getView(final int position, View convertView, ViewGroup parent) 
  {
    final Preset preset = (Preset) getItem(position);

    if(convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_patch, parent, false);

    TextView nameText = (TextView) convertView.findViewById(R.id.nameText);

    nameText.setText(preset.getName());

    final ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editButton);

    // position is captured when the row is drawn; each getView call replaces the listeners, so a
    // recycled row reports its current position.
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // Clicks do nothing until setListener has supplied a listener.
        if(listener!= null) listener.onEdit(position);
      }
    });

    final ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        confirmDelete(preset);
      }
    });

     // The contextMenuButton view acts as the play button.
     final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.contextMenuButton);

    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
       if(listener!= null) listener.onPlay(position);
      }
    });

    return convertView;
  }

  @Override
  public void notifyDataSetChanged() 
  {
    dirty = false;
    super.notifyDataSetChanged();  
  }

  public void confirmDelete(final Preset m) { 
    // 1. Instantiate an AlertDialog.Builder with its constructor
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(context.getResources().getString(R.string.patch_lower) + ": " + m.getName() + "?").setTitle(m.getName());
    
    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
          // Only the positive button deletes; removeItem refreshes the list itself.
          removeItem(m);
               }
           });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
               }
           });

    // 2. Get the AlertDialog from create()
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  PatchListener listener;

  public void setListener(PatchListener listener) {
    this.listener = listener;
  }

  public interface PatchListener
  {
    public void onPlay(int position);
    public void onEdit(int position);
  }

} //end PatchAdapter
