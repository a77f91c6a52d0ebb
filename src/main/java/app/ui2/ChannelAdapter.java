/*
 * Binds a list of Frame objects to RecyclerView rows, each with a number label, an editable name,
 * an enable checkbox and a toggle switch. onBindViewHolder compares each frame's preset index with
 * selectedChannel to pick one of three row states, and setViewEnabled applies the matching text
 * lengths, input types and visibility. User changes arrive through the checkbox, switch and
 * NameWatcher listeners. These write into the shared Frame objects and the selected device's
 * config while holding the config's lines lock, and set the reversed flag on each frame they
 * touch. The binding field tells these user events apart from the same listeners firing while a
 * row is being filled.
 */
package app.ui2;

import app.R;
import app.device.DeviceRegistry;
import app.device.Frame;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter
{
	/**
	 * Holds Frame objects; every access casts and reads by position, so list order is row order.
	 */
	private ArrayList channels;
  /**
   * Preset index whose frames are editable here; it is also the config channel whose preset and
   * next sort sequence a newly checked frame takes.
   */
  private int selectedChannel;
  /**
   * binding stays false while onBindViewHolder fills a row. This stops the listeners fired by setChecked and
   * setText during binding from writing back into the frames.
   */
  private boolean binding = false;
	
	public ChannelAdapter(ArrayList channels, int selectedChannel) {

		this.channels = channels;
    this.selectedChannel = selectedChannel;
	 
	 // Stable ids come from getItemId, which returns each frame's number, so frame numbers must be
	 // unique within the list for RecyclerView to track rows.
	 setHasStableIds(true);
	}

  public static class ChannelViewHolder extends RecyclerView.ViewHolder
  {
    public TextView numberText;
    public EditText nameEdit;
    public CheckBox enabledBox;
	 public Switch toggleSwitch;
    /**
     * One watcher per holder, attached once in the constructor; onBindViewHolder retargets it with
     * setPosition instead of adding another listener.
     */
    public NameWatcher watcher;

    public ChannelViewHolder(View view, NameWatcher nameWatcher)
    {
      super(view);
      nameEdit = (EditText) view.findViewById(R.id.nameEdit);
      watcher = nameWatcher;
      nameEdit.addTextChangedListener(nameWatcher);
      enabledBox = (CheckBox) view.findViewById(R.id.enabledBox);
      numberText = (TextView) view.findViewById(R.id.numberText);
		toggleSwitch = (Switch) view.findViewById(R.id.toggleSwitch);
    }
  }

  private class NameWatcher implements TextWatcher
  {
    /**
     * Index into channels for the frame this watcher edits; only the selected-channel branch of
     * onBindViewHolder sets it.
     */
    private int position;
    public void setPosition(int position) { this.position = position; }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      // Edits lock the config's lines, as ChannelListFragment's send pass does.
      if(binding) synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines())
		{
			((Frame) channels.get(position)).setName(s.toString()); 
			((Frame) channels.get(position)).setReversed(true);
		}
    }
    @Override
    public void afterTextChanged(Editable s) { }
  }

  /**
   * Applies one enabled state to a row view. An EditText gets a single length filter of 16
   * characters when enabled or 32 when disabled, plus a text or null input type. InputFilters also
   * apply to setText, so a label longer than the cap is cut. A CheckBox is also hidden with
   * INVISIBLE, which keeps its space; any other view, such as the switch, only changes clickable,
   * enabled and focusable.
   */
  private void setViewEnabled(View view, boolean enable, int number) 
  {
    if(view instanceof EditText) {
      int maxLength;
      if(enable) maxLength = 16;
      else maxLength = 32;

      InputFilter[] FilterArray = new InputFilter[1];
      FilterArray[0] = new InputFilter.LengthFilter(maxLength);
      ((EditText)view).setFilters(FilterArray);
      if(enable) {
        view.setEnabled(true);
        ((EditText)view).setInputType(InputType.TYPE_CLASS_TEXT);
      }
      else {         
        view.setEnabled(false);
        ((EditText)view).setInputType(InputType.TYPE_NULL);
      }
    }
    else if(view instanceof CheckBox) {
      if(enable) view.setVisibility(View.VISIBLE);
      else view.setVisibility(View.INVISIBLE);
      view.setClickable(enable);
      view.setEnabled(enable);
      view.setFocusable(enable);
    }
      else {
          view.setClickable(enable);
          view.setEnabled(enable);
          view.setFocusable(enable);
      }
	 
  }

	
	@Override
	public int getItemCount() { return channels.size(); }
  
  @Override
	public long getItemId(int position) { return ((Frame) channels.get(position)).getNumber(); }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	binding = false;
    	final ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
    
    	final Frame m = (Frame) channels.get(position);
      if(m.isSelected()) holder.toggleSwitch.setChecked(true);
      else holder.toggleSwitch.setChecked(false);

    	// Three row states. A frame of selectedChannel is editable and checked; a frame of another
    	// preset in 0..15 is greyed out; any other frame is free to claim. Example: with
    	// selectedChannel 2, preset indices 2, 5 and -1 give those three states in order.
    	if(m.getPresetIndex()==selectedChannel) {
      	setViewEnabled(holder.enabledBox, true, m.getNumber());
      	// setChecked(true) also runs the checkbox listener, which enables the name and switch. The
      	// explicit calls that follow set the same state when the box was already checked and no
      	// listener fires.
      	holder.enabledBox.setChecked(true);
			setViewEnabled(holder.toggleSwitch, true, m.getNumber());
      	setViewEnabled(holder.nameEdit, true, m.getNumber());
      	// Frame numbers are zero-based; the label is one-based and padded to three digits, so
      	// number 4 shows as 005.
      	holder.numberText.setText(String.format("%03d",m.getNumber()+1));
      	// Retargets the holder's watcher so that later user edits of this row's name go to this
      	// frame; only this branch leaves the name editable.
      	holder.watcher.setPosition(position);
      	holder.nameEdit.setText(m.getName());
    	}
    	else if(m.getPresetIndex()<16 && m.getPresetIndex()>=0) 
    	{
      	setViewEnabled(holder.enabledBox, false, m.getNumber());		
			setViewEnabled(holder.toggleSwitch, false, m.getNumber()); 
      	// setChecked(false) after disabling the box runs its unchecked path, which also disables
      	// the switch and name; binding is false, so the frame is not reset.
      	holder.enabledBox.setChecked(false);		
      	setViewEnabled(holder.nameEdit, false, m.getNumber());
      	holder.numberText.setText(String.format("%03d",m.getNumber()+1));
      	// Shows the frame's own name followed by the name of the config channel that owns it, so
      	// name A under channel B reads "A (B)".
      	holder.nameEdit.setText(m.getName()+" ("+DeviceRegistry.getSelectedDevice().getConfig().getChannel(m.getPresetIndex()).getName()+")");
    	}
   	 else 
    	{
      	// Writes a default name into the frame itself, not just the view: an unassigned frame
      	// numbered 7 is renamed "Channel 8" on every bind.
      	m.setName("Channel "+(m.getNumber()+1));
      	// The checkbox stays usable so the user can assign this free frame to selectedChannel.
      	setViewEnabled(holder.enabledBox, true, m.getNumber());		
      	holder.enabledBox.setChecked(false);
			setViewEnabled(holder.toggleSwitch, false, m.getNumber());
      	setViewEnabled(holder.nameEdit, false, m.getNumber());
      	holder.numberText.setText(String.format("%03d",m.getNumber()+1));
      	holder.nameEdit.setText(m.getName());
    	} 
    binding = true;
  }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_channel, parent, false);
    // NameWatcher is an inner class, so it reads this adapter's binding flag and channels list
    // directly.
    final ChannelViewHolder holder = new ChannelViewHolder(view,new NameWatcher());
    // Listeners are attached once per holder and read holder.getAdapterPosition() at event time, so they act on the
    // row's current position.
    holder.enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The name and switch are enabled on every check, including during bind. A user check
        // (binding true) also loads the selected channel's preset into the frame and gives it that
        // channel's next sort sequence. It then rebinds the row so it is redrawn from the updated
        // frame.
        if(isChecked) {
          setViewEnabled(holder.nameEdit, true, ((Frame) channels.get(holder.getAdapterPosition())).getNumber());		
			 setViewEnabled(holder.toggleSwitch, true, holder.getAdapterPosition()); 
			 if(binding) {
          	((Frame) channels.get(holder.getAdapterPosition())).loadPreset( DeviceRegistry.getSelectedDevice().getConfig().getChannel(selectedChannel));
				((Frame) channels.get(holder.getAdapterPosition())).setSortOrder(DeviceRegistry.getSelectedDevice().getConfig().getChannel(selectedChannel).nextSequence());
		      notifyItemChanged(holder.getAdapterPosition()); // notify observers layout
			 }
        }
        else
        {
			 setViewEnabled(holder.toggleSwitch, false, ((Frame) channels.get(holder.getAdapterPosition())).getNumber()); 
          setViewEnabled(holder.nameEdit, false, ((Frame) channels.get(holder.getAdapterPosition())).getNumber());		
			 // User uncheck: the frame is reset and its sort order set to Integer.MAX_VALUE.
			 if(binding) {
				 ((Frame) channels.get(holder.getAdapterPosition())).reset();
				 ((Frame) channels.get(holder.getAdapterPosition())).setSortOrder(Integer.MAX_VALUE);
				 // With binding true this fires the switch listener, so the frame's selected flag
				 // is cleared and its reversed flag set under the lock.
				 holder.toggleSwitch.setChecked(false);
			 }
        }
		  // Both user paths end by setting the frame's reversed flag inside the config lines lock;
		  // during bind nothing is written.
		  if(binding) synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
			  ((Frame) channels.get(holder.getAdapterPosition())).setReversed(true);
		  }
      }
    });
	 holder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user toggles are stored: the frame's selected flag follows the switch and its
        // reversed flag is set, all under the config lines lock.
        if(binding) synchronized (DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
          ((Frame) channels.get(holder.getAdapterPosition())).setSelected(isChecked);
		    ((Frame) channels.get(holder.getAdapterPosition())).setReversed(true); 
        }
		 
      }
    });  
    return holder;
  }
}
