/*
 * Holds a device setup: 16 channels, 512 lines, 8 programs, 9 inputs with a cell row each, a slot
 * map, three selection values and a ready flag that notifies a listener. Channels, lines and
 * programs each live in a master list and are also split into visible and hidden lists, using a
 * channel's duration or a line's or program's preset index, where only 0 to 15 count as visible.
 * The rebuild and split methods refill those lists from the masters; activate and deactivate then
 * move single items between them, so a rebuild or split must come first.
 */
package app.device;

import app.sender.DeviceController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class DeviceModel {
    private String[] titles;

    private boolean[] flags;

    private int[] levels;

    /**
     * Three entries, 65535 when unused; ChannelTimerFragment stores 65535 for an unchecked box,
     * else a value from 0 to 63.
     */
    private int[] selection;

    private int counter = 0;

    /**
     * Indexed by channel number; each Preset's duration doubles as its position in visible.
     */
    private ArrayList channels;

    /**
     * Ordered by position; renumber keeps each channel's duration equal to its index here.
     */
    private ArrayList visible;

    private ArrayList hidden;

    private ArrayList lines;

    private ArrayList visibleLines;

    private ArrayList hiddenLines;

    private ArrayList programs;

    private ArrayList visiblePrograms;

    private ArrayList hiddenPrograms;

    private ArrayList inputs;

    private ArrayList inputRows;

    private ArrayList names;

    private SlotMap slotMap;

    private TreeMap values;

    private int selectedMode = 1;

    private boolean ready = true;

    private ReadyListener listener;

    private ArrayList pending;

    public DeviceModel() {
        this.channels = new ArrayList(16);
        this.levels = new int[16];
        this.names = new ArrayList();
        this.pending = new ArrayList();
        for(int i = 0 ; i < 16 ; i++){
            this.channels.add(new Preset(i, 0, 63, 65535, "", 4));
            this.names.add(new Bank(i));
        }

        this.visible = new ArrayList();
        this.hidden = new ArrayList();

        this.lines = new ArrayList(512);

        for(int i = 0 ; i < 512 ; i++){
            Preset pl = new Preset(65535, 0, 63, 65535, "", 4);
            this.lines.add(i, new Frame(i, pl));
        }

        visibleLines = new ArrayList();
        hiddenLines = new ArrayList();

        this.programs = new ArrayList(8);
        for(int i = 0 ; i < 8 ; i++){
            String pname = "Program " + (i+1);
            programs.add(i, new Track(i, 65535, pname));
        }

        visiblePrograms = new ArrayList();
        hiddenPrograms = new ArrayList();

        inputs = new ArrayList();
        inputRows = new ArrayList();

        for(int i = 0; i < 8; i++){
            String pname = "Input " + (i+1);
            inputs.add(new Label(i, pname, 0));

            inputRows.add(new CellRow(i));
        }
        // A ninth input, so inputs and inputRows both hold entries 0 to 8 with matching indices.
        inputs.add(new Label(8, "PX333 ON", 0));
        inputRows.add(new CellRow(8));

        slotMap = new SlotMap();


        selection = new int[3];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = 65535;
        }

        values = new TreeMap();
        for(int i = 0; i < 16; i++){
            values.put(i, 65535);
        }

        flags = new boolean[]{false, false, false};
        titles = new String[]{"", "", ""};
    }

    /**
     * Gives visible entries from index onward the durations from, from+1 and so on; renumber(2, 1)
     * on four entries sets entries 2 and 3 to 1 and 2.
     */
    private void renumber(int index, int from){
        for(int i = index ; i < visible.size() ; i++){
            ((Preset)visible.get(i)).setDuration(from);
            from++;
        }
    }


    public void splitPrograms() {
        visiblePrograms.clear();
        hiddenPrograms.clear();
        int index;
        for (int i = 0; i < programs.size(); i++) {
            index = ((Track)programs.get(i)).getPresetIndex();
            // Only preset indices 0 to 15 count as visible; any other value sends the program to
            // the hidden list.
            if (index < 0 || index > 15) {
                hiddenPrograms.add(((Track)programs.get(i)));
            } else {
                visiblePrograms.add(((Track)programs.get(i)));
            }
        }
    }

    /**
     * Returns when the split is done. The lists are filled on the caller's thread, so no other
     * thread changes them while a screen reads them.
     */
    public void splitLinesInBackground(){
        (new Runnable() {
            public void run() {
                visibleLines.clear();
                hiddenLines.clear();
                for (int i = 0; i < lines.size(); i++) {
                    int index = ((Frame)lines.get(i)).getPresetIndex();
                    if (index < 0 || index > 15) {
                        hiddenLines.add(((Frame)lines.get(i)));
                    }
                    else {
                        visibleLines.add(((Frame)lines.get(i)));
                    }
                }
            }
        }).run();
    }

    /**
     * Places each channel at the position given by its duration, padding visible with placeholder
     * Presets as needed. Example: empty list, channel at 2: three placeholders are added, the one
     * at 2 is removed and the channel is inserted there, leaving size 3. A position equal to the
     * current size just appends, and a later channel with the same position replaces what sits
     * there.
     */
    public void rebuildVisible(){
        visible.clear();
        hidden.clear();
        for(int i = 0 ; i < channels.size(); i++){
            Preset chan = ((Preset)channels.get(i));
            int addr = chan.getDuration();
            int visSize = visible.size();
            if(addr >= 0 && addr <= 15){
                if(addr > visSize){
                    // visSize is captured before the loop, so the count stays addr+1-visSize while
                    // the list grows.
                    for(int j = 0; j < addr+1-visSize; j++){
                        visible.add(new Preset(i, 65535, 65535, 65535, "",4));
                    }
                }
                if(addr != visSize){
                    visible.remove(addr);
                }
                visible.add(addr, ((Preset)channels.get(i)));
            }else{
                hidden.add(((Preset)channels.get(i)));
            }
        }
    }

    /**
     * Adopts the caller's list itself and rewrites each entry's duration to its new index.
     */
    public void setVisible(ArrayList selected){
        visible = selected;
        renumber(0, 0);
    }

    public void deactivateLine(int number){
        int targetIndex = -1;
        // No break, so if several visible lines share the number the last one is taken.
        for(int i = 0; i < visibleLines.size(); i++){
            if(((Frame)visibleLines.get(i)).getNumber() == number){
                targetIndex = i;
            }
        }
        if(targetIndex != -1){
            // Works on the master entry, fetched by line number, and that entry is what moves into
            // hiddenLines.
            Frame line = (Frame)lines.get(((Frame)visibleLines.get(targetIndex)).getNumber());
            Bank bank = getLabel(line.getPresetIndex());
            bank.clearSlot(line);
            line.reset();
            visibleLines.remove(targetIndex);
            hiddenLines.add(0, line);
        }
    }

    public void deactivateChannel(int number){
        DeviceController controller = new DeviceController();
        int targetIndex = -1;
        for(int i = 0; i < visible.size(); i++){
            if(((Preset)visible.get(i)).getNumber() == number){
                targetIndex = i;
            }
        }
        if(targetIndex != -1){
            // Line numbers are gathered first because deactivateLine removes from visibleLines,
            // which would upset an index loop over the same list.
            ArrayList linesToDeactivate = new ArrayList();
            for(int i = 0; i < visibleLines.size(); i++){
                Frame line = (Frame) visibleLines.get(i);
                if(line.getPresetIndex() == number){
                    linesToDeactivate.add(Integer.valueOf(line.getNumber()));
                }
            }
            if(linesToDeactivate.size()>0){
                // The selected device's config is marked not ready only when at least one line
                // will be removed.
                DeviceRegistry.getSelectedDevice().getConfig().setReady(false);
            }
            for(Iterator i = linesToDeactivate.iterator(); i.hasNext();){
                Integer line = (Integer)i.next();
                deactivateLine(line.intValue());
                if(DeviceRegistry.getSelectedDevice().isConnected()){
                    // Each send carries the batch's last line number as its final argument, and is
                    // skipped while the device is disconnected.
                    controller.sendChannelSliderWithLast(DeviceRegistry.getSelectedDevice(), line, 0, 65535, 4095, (Integer)linesToDeactivate.get(linesToDeactivate.size()-1));

                }
            }
            int oldChannel = ((Preset)visible.get(targetIndex)).getNumber();
            // Looks the channel up in channels by its number, so the reset below affects the
            // master entry.
            Preset pairChannel = (Preset)channels.get(oldChannel);

            pairChannel.setDuration(65535);
            pairChannel.setEndChannel(65535);
            pairChannel.setStartChannel(65535);
            pairChannel.setBrightness(100);

            // Shifts later channels down one position before the removal; with positions 0 to 3
            // and target 1, entries 2 and 3 become 1 and 2.
            renumber(targetIndex+1, targetIndex);

            visible.remove(targetIndex);
            // Front of hidden, so peekHiddenChannel returns it next.
            hidden.add(0, pairChannel);
        }
    }

    public void resetCounter(){
        counter = 0;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setMode(int mode){
        selectedMode = mode;
    }

    public void setLevel(int index, int level){
        // setLevel writes the values map; setPin below writes the levels array.
        values.remove(index);
        values.put(index , level);
    }

    public void setReady(boolean ready){
        this.ready = ready;
        if(listener != null){
            listener.onReadyChanged(ready);
        }
    }

    public void setPin(int pin, int level){
        // pin must be 0 to 15, the size of levels, or an ArrayIndexOutOfBoundsException is thrown.
        levels[pin] = level;
    }

    public void setListener(ReadyListener listener){
        this.listener = listener;
    }

    public void setCounter(int counter){
        this.counter = counter;
    }

    public void setProgram(int number, Track program){
        programs.set(number, program);
    }

    public void setSelection(int[] newSelection){
        selection = newSelection;
    }

    public void setLine(int number, Frame line) {
        lines.set(number, line);
    }

    /**
     * Appends program and drops the first hidden program, so pass that same first hidden program;
     * an empty hidden list throws IndexOutOfBoundsException.
     */
    public void activateProgram(Track program){
        visiblePrograms.add(program);
        hiddenPrograms.remove(0);
    }

    /**
     * Appends the channel at the end of visible and drops the first hidden channel, so pass the
     * one from peekHiddenChannel. It also sets the selected device config's pin for this channel
     * number to 100.
     */
    public void activateChannel(Preset channel){
        if(visible != null){
            channel.setDuration(visible.size());
        }else{
            channel.setDuration(0);
            visible = new ArrayList();
        }
        DeviceRegistry.getSelectedDevice().getConfig().setPin(channel.getNumber(), 100);
        visible.add(channel);
        renumber(0,0);
        hidden.remove(0);
    }

    public void incrementCounter(){
        counter++;
    }

    public CellRow getInputRow(int index){
        return (CellRow)inputRows.get(index);
    }

    public boolean[] getFlags() {
        return flags;
    }

    /**
     * Calls applyPreset on every visible program each time before handing back the live list.
     */
    public ArrayList getVisiblePrograms(){
        for(int i = 0; i < visiblePrograms.size(); i++){
            ((Track)visiblePrograms.get(i)).applyPreset();
        }
        return visiblePrograms;
    }

    public ArrayList getVisibleLines(){
        return visibleLines;
    }

    public ArrayList getVisibleChannels(){
        return visible;
    }

    public String[] getTitles(){
        return titles;
    }

    public int getMode(){
        return selectedMode;
    }

    public SlotMap getSlotMap(){
        return slotMap;
    }

    // Copy of the slot map with every entry outside [from, until] removed
    public SlotMap getMapExcept(int from, int until){
        // Works on a clone so the stored map is left unchanged. Because remove blanks every
        // position an entry covers, only entries lying wholly inside the range survive: an entry
        // at 5 of length 3 is dropped when from is 6 or until is 6.
        SlotMap clean = getSlotMap().clone();

        for(int i = 0; i < from; i++){
            if(clean.isOccupied(i)){
                clean.remove(clean.getEntryAt(i));
            }
        }
        // 64 is the number of positions a SlotMap starts with.
        for(int i = until+1; i < 64; i++){
            if(clean.isOccupied(i)){
                clean.remove(clean.getEntryAt(i));
            }
        }
        return clean;
    }

    public Preset peekHiddenChannel(){
        Preset channel;
        if(hidden.size()>0){
            channel = ((Preset)hidden.get(0));
        }else{
            channel = null;
        }
        return channel;
    }

    public Label getInputAt(int number){
        return (Label)inputs.get(number);
    }

    public ArrayList getInputs(){
        return inputs;
    }

    public Bank getLabel(int index) {
        return (Bank)names.get(index);
    }

    public int getCounter() {
        return counter;
    }

    public Track getProgram(int index){
        return (Track)programs.get(index);
    }

    public int[] getSelection(){
        return selection;
    }

    public Frame getLine(int index) {
        return (Frame)lines.get(index);
    }

    public ArrayList getLines(){
        return lines;
    }

    public Preset getChannel(int index){
        return (Preset)channels.get(index);
    }

    public boolean isReady(){
        return ready;
    }

    public interface ReadyListener{
        void onReadyChanged(boolean ready);
    }

    /**
     * Back to "everything sent" for a new session. The listener is not called.
     */
    public void resetState(){
        ready = true;
    }

    public void clearQueue(){
        pending.clear();
    }

    private ArrayList errors = new ArrayList();

    /**
     * The error slot at index; slots up to index are made on first use.
     */
    public ErrorMessage getError(int index){
        // Pads the list with empty messages; getError(3) on an empty list makes four.
        while(errors.size() <= index){
            errors.add(new ErrorMessage());
        }
        return (ErrorMessage)errors.get(index);
    }

    public static class ErrorMessage{
        private String message = "";

        public void setMessage(String message){
            this.message = message;
        }
    }
}
