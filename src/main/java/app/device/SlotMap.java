/*
 * Tracks which of 64 positions are taken by ProgramEntry objects and keeps four lookups in step.
 * slots holds one Empty placeholder per free position and one element per real entry, so an entry
 * of length 3 replaces three placeholders; byPosition maps every position to the entry covering
 * it, byIndex maps start positions to entries, and the two index maps list covered positions per
 * channel key and start positions per ChannelMode. insert and remove are the only public methods
 * that change these, and both ignore Empty entries.
 */
package app.device;

import item.ItemKey;
import app.led.layout.ChannelMode;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class SlotMap implements Cloneable {

    private ArrayList slots;

    private int count = 0;

    /**
     * 64 minus the lengths of inserted entries; the constructor also reads it as the number of
     * positions to create.
     */
    private int freeSlots = 64;

    private int offset = 0;

    private int maxSlot = 63;

    boolean sawEnd = false;

//  search tables
    private TreeMap byIndex;

    private TreeMap byPosition;

    private TreeMap indicesByKey;

    private TreeMap indicesByType;

    public SlotMap(){
        slots = new ArrayList();
        byIndex = new TreeMap();
        byPosition = new TreeMap();
        indicesByKey = new TreeMap();
        indicesByType = new TreeMap();
        for (int i = 0; i < freeSlots; i++) {
            ProgramEntry entry = new ProgramEntry(ChannelMode.Empty);
            entry.setIndex(i);
            slots.add(entry);
            byPosition.put(i, entry);
        }
    }

    private void addKeyIndex(ItemKey key, int index){
        if(indicesByKey.containsKey(key)){
            ((SortedSet)indicesByKey.get(key)).add(index);
        }else{
            SortedSet set = new TreeSet();
            set.add(index);
            indicesByKey.put(key, set);
        }
    }

    private void indexEntry(ProgramEntry entry){
        int index = entry.getIndex();
        int length = entry.getLength();
        for(int i = 0 ; i < length; i++){
            addKeyIndex(entry.getType().getChannel(i), index + i);
        }
        // Empty and None entries get no type index, so getTypes and getIndicesOfType never report
        // them.
        if(entry.getType() != ChannelMode.Empty && (entry.getType() != ChannelMode.None)){
            addTypeIndex(entry.getType(), entry.getIndex());
        }
    }

    private void addTypeIndex(ChannelMode type, int index){
        if(indicesByType.containsKey(type)){
            ((SortedSet)indicesByType.get(type)).add(index);
        }else{
            SortedSet set = new TreeSet();
            set.add(index);
            indicesByType.put(type, set);
        }
    }

    private void removeKeyIndex(ItemKey key, int index){
        ((SortedSet)indicesByKey.get(key)).remove(index);
        if(((SortedSet) indicesByKey.get(key)).size()== 0){
            indicesByKey.remove(key);
        }
    }

    private void unindexEntry(ProgramEntry entry){
        int index = entry.getIndex();
        int length = entry.getLength();
        for(int i = 0 ; i < length; i++){
            removeKeyIndex(entry.getType().getChannel(i), index + i);
        }
        if(entry.getType() != ChannelMode.Empty && (entry.getType() != ChannelMode.None)) {
            removeTypeIndex(entry.getType(), entry.getIndex());
        }
    }

    private void removeTypeIndex(ChannelMode type, int index){
        ((SortedSet)indicesByType.get(type)).remove(index);
        if(((SortedSet) indicesByType.get(type)).size()== 0){
            indicesByType.remove(type);
        }
    }

    public void insert(ProgramEntry entry){
        if (entry.getType() != ChannelMode.Empty ) {
            int index = entry.getIndex();
            byIndex.put(entry.getIndex(), entry);
            // oldIndex is where the placeholder for the start position sits in slots. The loop
            // removes length elements there, expecting them to be the placeholders of the covered
            // positions: inserting length 3 at 5 into a fresh map removes list elements 5, 6 and 7
            // and puts the entry at 5, leaving 62 elements.
            int oldIndex = slots.indexOf(byPosition.get(entry.getIndex()));
            for(int i = index; i < entry.getLength()+index; i++){
                byPosition.put(i, entry);
                slots.remove(oldIndex);
            }
            slots.add(oldIndex, entry);
            this.count++;
            this.freeSlots -=entry.getLength();
            indexEntry(entry);
        }
    }



    @Override
    public SlotMap clone(){
        // Starts from a fresh map and inserts a copy of each element; insert skips the Empty
        // copies, so only real entries are carried over, each as a new object.
        SlotMap copy = new SlotMap();
        for(Object o : slots){
            ProgramEntry entry = (ProgramEntry)o;
            copy.insert(entry.clone());
        }
        return copy;
    }

    public ProgramEntry getEntryAt(int position){
        ProgramEntry entry = (ProgramEntry)byPosition.get(position);
        if(entry != null && entry.getType() != ChannelMode.Empty && !(entry.getType() == ChannelMode.None)){
            return entry;
        }else{
            return null;
        }
    }

    public Integer[] getIndicesOfType(ChannelMode type){
        SortedSet set = (SortedSet)indicesByType.get(type);
        if(set != null){
            // Start positions come out in ascending order from the sorted set; an unknown type
            // gives an empty array.
            return (Integer[])set.toArray(new Integer[0]);
        }
        else{
            return new Integer[0];
        }
    }

    public ChannelMode[] getTypes(){
        if(indicesByType.size() > 0){
            return (ChannelMode[])indicesByType.keySet().toArray(new ChannelMode[0]);
        }else{
            return new ChannelMode[0];
        }
    }

    /**
     * position indexes slots, not the board: after a length-3 entry at 5, slots index 6 holds the
     * placeholder for position 8.
     */
    public ProgramEntry getSlotAt(int position){
        if(position == 58){
            sawEnd = true;
        }
        return (ProgramEntry)slots.get(position);
    }

    public int getSize(){
        return slots.size();
    }

    public boolean isOccupied(int position){
        ProgramEntry entry = (ProgramEntry)byPosition.get(position);
        return entry != null && entry.getType() != ChannelMode.Empty && entry.getType() != ChannelMode.None;
    }

    public void remove(ProgramEntry entry){
        if (entry.getType() != ChannelMode.Empty ) {
            // entry must be in slots; otherwise indexOf gives -1 and slots.remove(-1) throws.
            int oldIndex = slots.indexOf(entry);
            byIndex.remove(entry.getIndex());
            slots.remove(oldIndex);
            this.count--;
            this.freeSlots +=entry.getLength();
            // Puts back one Empty placeholder per covered position at the entry's old list spot; a
            // length-3 entry at 5 yields placeholders for 5, 6 and 7.
            for(int i = entry.getIndex(); i < entry.getIndex()+entry.getLength(); i++){
                ProgramEntry emptyEntry = new ProgramEntry(ChannelMode.Empty);
                emptyEntry.setIndex(i);
                byPosition.put(i, emptyEntry);

                slots.add(oldIndex, emptyEntry);
                oldIndex++;
            }
            unindexEntry(entry);
        }
    }

}
