/*
 * Binds a list of cells to square cards in a RecyclerView grid and lets the user reorder them by
 * dragging. Frames show a DMX label, a name, a fade value and a repeat state; flagged cells act as
 * separators and show blank texts. Card and text sizes are computed once in the constructor from
 * the screen width and column count, and each holder reads them when it is created. Clicks, long
 * clicks and releases go to an ItemListener. A drag swaps entries in the shared list and renumbers
 * their sort order, and when it ends the channel states are sent to the selected device if it is
 * connected.
 */
package app.ui2;

import app.device.Cell;
import app.device.Frame;
import app.sender.DeviceController;
import app.device.DeviceRegistry;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import pl.solnolix.px333_2_teatr.R;
import pl.solnolix.px333_2_teatr.SquareRelativeLayout;

public class DmxChannelAdapter  extends RecyclerView.Adapter implements DragCallback.DragListener {
    Context context;
    ArrayList items;
    ItemListener listener;
    String[] labels;
    float baseSize;
    boolean[] selected;
    float nameTextSize;
    float numberTextSize;
    int boundCount = 0;
    int viewCount = 0;

    String filter = "";

    /**
     * Sizes come from the screen width in dp divided by colC, so colC must be above zero. Example:
     * 1080 px at xdpi 320 gives 540 dp; with colC 4, baseSize is 135, numberTextSize 13.5 and
     * nameTextSize about 20.1.
     */
    public DmxChannelAdapter(Context c, ArrayList list, int colC, ItemListener listener) {
        this.context = c;
        this.listener = listener;
        this.items = list;
        labels = new String[list.size()];

        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // xdpi is the physical horizontal density, so dividing by it and scaling by 160 gives the
        // real screen width in dp, not one based on the density bucket.
        float dpWidth = metrics.widthPixels / metrics.xdpi * 160;

        baseSize = dpWidth / colC;
        selected = new boolean[list.size()];
        numberTextSize = baseSize / 10;
        nameTextSize = baseSize / 6.7f;
    }


    private class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener {
        private TextView nameText;
        private SquareRelativeLayout cardLayout;
        private TextView dmxText;
        private TextView valueText;
        private ImageView iconView;

        /**
         * Called through DragStateListener while this card is dragged; onItemClear restores the
         * plain background that onBindViewHolder also sets.
         */
        @Override
        public void onItemSelected() {
            cardLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_bg_orange));
        }

        @Override
        public void onItemClear() {
            cardLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_bg));
        }


        private ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.filco_textView);
            cardLayout = (SquareRelativeLayout) itemView.findViewById(R.id.fm_channel_card_view);
            cardLayout.setOnClickListener(this);
            cardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(ChannelViewHolder.this);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

            valueText = (TextView) itemView.findViewById(R.id.fm_channel_valueTextView);
            dmxText = (TextView) itemView.findViewById(R.id.fm_channel_dmxTextView);

            dmxText.setTextSize(numberTextSize);
            nameText.setTextSize(nameTextSize);
            valueText.setTextSize(numberTextSize);
            dmxText.setTextSize(numberTextSize);



            iconView = (ImageView) itemView.findViewById(R.id.imageView2);
            // The icon is sized in pixels before the first layout; with baseSize 135, 135 / 2.3 is
            // about 58.7, so the icon is 59 by 59.
            iconView.getLayoutParams().width = Math.round(baseSize / 2.3f);
            iconView.getLayoutParams().height = Math.round(baseSize / 2.3f);
        }

        @Override
        public void onClick(View view) {
            // Reports the clicked frame's DMX channel, not its position in the list. A separator
            // is no Frame and reports nothing.
            Cell c = (Cell) items.get(getAdapterPosition());
            if (!c.isFlagged()) listener.onItemClick(((Frame) c).getNumber());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        ChannelViewHolder h = (ChannelViewHolder) holder;
        Cell b = (Cell)items.get(position);

        if (!b.isFlagged()) {
             Frame f = (Frame) b;
                boundCount++;
                TextView text = h.nameText;

                final View cardView = h.cardLayout;
                // Frame numbers start at zero but are shown from one with three digits: number 0
                // gives DMX001 and number 511 gives DMX512.
                h.dmxText.setText("DMX" + String.format("%03d", f.getNumber() + 1));
                // The background is reset on every bind, so a recycled holder left orange by a
                // drag comes back plain.
                cardView.setBackgroundResource(R.drawable.card_bg);

                if (f.isSelected()) {
                    h.valueText.setVisibility(View.VISIBLE);
                    h.iconView.setVisibility(View.VISIBLE);
                    // Shows the raw fade time and its share of 255 as a percentage: 128 gives 128
                    // over (50%), since 128 / 255 * 100 is about 50.2; 5 gives 005 over (2%).
                    h.valueText.setText(String.format("%03d", f.getFadeTime()) + "\n(" + Math.round((float)f.getFadeTime()/ 255 *100) + "%)");
                } else {
                    h.valueText.setVisibility(View.INVISIBLE);
                    h.iconView.setVisibility(View.INVISIBLE);
                }

                text.setText(f.getName());

                // Any nonzero repeat count marks the card activated; zero clears the flag, which a
                // recycled holder needs.
                if (f.getRepeatCount() == 0) {
                    cardView.setActivated(false);
                } else {
                    cardView.setActivated(true);
                }
        } else {
            // A recycled holder keeps the last frame's texts and state; a separator shows none.
            h.nameText.setText("");
            h.dmxText.setText("");
            h.valueText.setText("");
            h.cardLayout.setActivated(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout; attachToRoot is false because RecyclerView adds the view
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_frame_item, parent, false);
        return new ChannelViewHolder(itemView);
    }


    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {

        // Move one step at a time so every frame passed over gets its new index
        if (fromPosition<toPosition){
            // Moving index 1 to 3 in A,B,C,D swaps 1 with 2, then 2 with 3, giving A,C,D,B with
            // sort orders C 1, D 2, B 3; entries outside the range keep theirs.
            for (int i = fromPosition; i < toPosition; i++){
                Collections.swap(items, i, i + 1);
                ((Frame)items.get(i+1)).setSortOrder(i+1);
                ((Frame)items.get(i)).setSortOrder(i);
            }
        } else {

            // Moving toward the front mirrors this, one swap per step.
            for (int i = fromPosition; i > toPosition; i--){
                Collections.swap(items, i, i-1);
                ((Frame)items.get(i-1)).setSortOrder(i-1);
                ((Frame)items.get(i)).setSortOrder(i);
            }
        }


        // A single move notice after all swaps matches the net change, since the dragged item now
        // sits at toPosition.
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onDragFinished() {
        // Runs once per drag, after all moves; nothing is sent while the device is disconnected.
        if (DeviceRegistry.getSelectedDevice().isConnected()) {
            new DeviceController(context).sendChannelStates();
        }
    }

    @Override
    public void onItemReleased(int position) {
        // A card picked up and let go in place is opened for editing.
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemEdit(((Frame) items.get(position)).getNumber());
        }
    }

    /**
     * Click and edit receive the frame's channel number; long click receives the holder itself.
     */
    public interface ItemListener {
        void onItemClick(int number);
        void onItemLongClick(RecyclerView.ViewHolder holder);
        void onItemEdit(int number);
    }

}
