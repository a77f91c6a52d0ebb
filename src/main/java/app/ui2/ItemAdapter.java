/*
 * Shows up to 16 Cell entries of one zone, chosen by sequenceIndex, in an ArrayAdapter list with a
 * delete button per row. Every add, clear, remove and saveItems call mirrors the change into the
 * selected device config's label for that zone. When the device is connected, it also sends the
 * zone info through DeviceController. idMap remembers the position each cell had when it was added
 * and serves it as the item id. Deletes from a row go through a confirmation dialog.
 */
package app.ui2;

import app.R;
import app.device.Cell;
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
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class ItemAdapter extends ArrayAdapter
{
  List items;
  Context context;
  final int emptyId = -1;
  private int nextId = 0;
  /**
   * Maps each Cell to the list index it had when added; the constructor leaves out type 0 cells,
   * so getItemId returns 0 for them.
   */
  HashMap idMap = new HashMap();
  private int pendingCount = 0;

  /**
   * Index of the config label this adapter edits; -1 until the constructor sets it.
   */
  private int sequenceIndex = -1;
  
  public ItemAdapter(Context context,  List data, int sequenceIndex) 
  {
    // ArrayAdapter keeps the given list as its backing store, so items and the adapter's own add
    // and remove act on the same list.
    super(context, 0, data);
    this.context = context;

    // Build Hashmap from the list
     for(int i = 0; i < data.size();i++)
       if(((Cell)data.get(i)).getType()!=0) idMap.put(((Cell)data.get(i)),i);

    this.sequenceIndex = sequenceIndex;
    items = data;
  }

  public void add(Object o)
  {
    // Routes ArrayAdapter.add through the 16-item cap and the config update.
    addItem((Cell) o);
  }

  public void addItem(Cell m)
  {
    // Cap of 16 cells per zone: with 15 cells the new one takes slot 15; with 16 the add is
    // refused and only a toast is shown.
    if(getCount() < 16)
    {
      int position = getCount();
      idMap.put(m,position);
      super.add(m);
      // The slot index equals the list position, which is why position is read before super.add
      // grows the list.
      if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().getLabel(sequenceIndex).setSlot(position, m);
      if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
        new DeviceController(context).sendZoneInfo(DeviceRegistry.getSelectedDevice(), sequenceIndex);
      }
    } else Toast.makeText(getContext(), R.string.zone_full, Toast.LENGTH_SHORT).show();
  }

  /**
   * Writes every cell into the label slot matching its current list position, for example after a
   * reorder, then sends the zone once. idMap keeps the positions recorded when the cells were
   * added.
   */
  public void saveItems()
  {
    for(int i = 0; i < getCount(); i++)
    {
      if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().getLabel(sequenceIndex).setSlot(i, (Cell)items.get(i));
    }
    if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
      new DeviceController(context).sendZoneInfo(DeviceRegistry.getSelectedDevice(), sequenceIndex);
    }
  }
  
  public void clear() {
    super.clear();
    // The label is reset and idMap replaced, so ids restart from the positions of cells added
    // afterwards.
    if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().getLabel(sequenceIndex).reset();
    idMap = new HashMap();
    if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
      new DeviceController(context).sendZoneInfo(DeviceRegistry.getSelectedDevice(), sequenceIndex);
    }
  }

  public void remove(Object m) {
    removeItem((Cell) m);
  }

  public void removeItem(Cell m)
  { 
    // Runs before super.remove because getPosition must still find the cell; for a cell not in the
    // list getPosition gives -1.
    if(DeviceRegistry.getSelectedDevice() != null) DeviceRegistry.getSelectedDevice().getConfig().getLabel(sequenceIndex).clearSlotAt(m,getPosition(m));

    if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
      new DeviceController(context).sendZoneInfo(DeviceRegistry.getSelectedDevice(), sequenceIndex);
    }

    idMap.remove(m);
    super.remove(m);
  }
  
  public void confirmDelete(final Cell m) { 
     // 1. Instantiate an AlertDialog.Builder with its constructor
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Type 2 cells are named as tracks and type 1 as frames; for any other type no message is set,
    // so the dialog shows only its buttons.
    if(m.getType()==2) builder.setMessage(context.getResources().getString(R.string.track) + ": \"" + ((Track)m).getLabel() + "\" " + context.getString(R.string.delete_msg));
    else if(m.getType()==1) builder.setMessage(context.getResources().getString(R.string.frame) + ": \"" + ((Frame)m).getName() + "\" " + context.getString(R.string.delete_msg));
    // 2. Chain together various setter methods to set the dialog characteristics
    
    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
          // Runs only on the positive button; cancel closes the dialog with no change.
          removeItem(m);
          if(DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isConnected()) {
            new DeviceController(context).sendZoneInfo(DeviceRegistry.getSelectedDevice(), sequenceIndex);
          } 
               }
           });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
               }
           });

    // 3. Get the AlertDialog from create()
    AlertDialog dialog = builder.create();
    dialog.show();
 
  }

  @Override
  public long getItemId(int position) 
  {
    // Returns -1 outside the list and 0 for a null item or one not in idMap (type 0). Otherwise
    // returns the position stored in idMap when the cell was added.
    if ( (position >= 0 ) && (position < getCount() ) )
    {
      if((idMap != null) && (getItem(position) != null) && idMap.containsKey(getItem(position)))
      {
        return (Integer) idMap.get(getItem(position));
      }
      else return 0 ;
    }
    else return -1;
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Cell m = (Cell) getItem(position);

    // Recycled rows are reused as they are; only the text and the delete listener are reset below.
    if(convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.swipe_item, parent, false);
      
    TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
    if(m.getType()==2) nameText.setText(((Track)m).getLabel());
    else if(m.getType()==1) nameText.setText(((Frame)m).getName());
    else nameText.setText("");
    
    final ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
    // A new listener is set on every getView call, so a recycled row deletes the cell it now
    // shows, not the one it was created for.
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        confirmDelete(m);
      }
    });

    return convertView;
  }

  public void notifyDataSetChanged() 
  {
    super.notifyDataSetChanged();
  }
}
