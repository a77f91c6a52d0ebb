/*
 * Binds Device objects to cards inflated from view_device_4, each with text fields, a status icon
 * and a collapsible details block. The item list and listener are static, so each holder's click
 * handlers read whatever the most recently constructed adapter stored. The card and the button
 * with id delete look up the device at the holder's current adapter position and pass it to the
 * listener. The expand button fades the details in or out and turns a half turn, ignoring taps
 * while a turn is still running.
 */
package app.ui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.device.Device;
import pl.solnolix.px333_2_teatr.R;

/**
 * Lists devices in cards with expandable details, routing card and settings clicks to a listener.
 */
public class ItemAdapter extends RecyclerView.Adapter
{
    /**
     * Static, so the constructor overwrites it for every instance; a holder created by an older
     * adapter resolves clicks against the newest list.
     */
    private static ArrayList items;
    private static ItemActionListener listener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        View itemView;
        ImageView statusIcon;
        TextView nameText;
        TextView detailText1;
        TextView detailText2;
        TextView detailText3;
        TextView detailText4;
        ImageButton actionButton;

        ImageButton expandButton;
        RelativeLayout detailsLayout;

        CardView card;

        TextView countText;
        TextView valueText1;
        TextView valueText2;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            // The button found by the delete id reports onSettingsClick, not a removal.
            actionButton = (ImageButton) itemView.findViewById(R.id.delete);
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read at click time rather than bind time, so the device
                    // matches the row's place after any moves or inserts.
                    listener.onSettingsClick((Device) items.get(getAdapterPosition()));
                }
            });

            nameText = (TextView) itemView.findViewById(R.id.name);
            detailText1 = (TextView) itemView.findViewById(R.id.detail1);
            detailText2 = (TextView) itemView.findViewById(R.id.detail2);
            detailText3 = (TextView) itemView.findViewById(R.id.detail3);
            detailText4 = (TextView) itemView.findViewById(R.id.detail4);
            countText = (TextView) itemView.findViewById(R.id.count);

            valueText1 = (TextView) itemView.findViewById(R.id.value1);
            valueText2 = (TextView) itemView.findViewById(R.id.value2);

            expandButton = (ImageButton) itemView.findViewById(R.id.expand);
            statusIcon = (ImageView) itemView.findViewById(R.id.status);

            detailsLayout = (RelativeLayout) itemView.findViewById(R.id.details);

            card = (CardView) itemView.findViewById(R.id.card);
            card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onItemClick((Device) items.get(getAdapterPosition()));
                }
            });

            expandButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Each accepted tap adds a half turn, so the resting rotation is always a
                    // multiple of 180: 0, 180, 360 and so on.
                    float fullRotation = 180.0f;
                    float currentRotation = view.getRotation();

                    // A tap during a running turn sees a value such as 97.5, whose remainder is
                    // not 0, so it is ignored; this keeps the arrow and the details from getting
                    // out of step.
                    if(currentRotation % fullRotation == 0)
                    {
                        if(detailsLayout.getVisibility() == View.GONE)
                        {
                            detailsLayout.setVisibility(View.VISIBLE);
                            // Fades back to full opacity from the 0 alpha left by a previous
                            // collapse.
                            detailsLayout.animate().alpha(1);
                        }
                        else
                        {
                            // Created in a click callback, so the Handler posts to the main
                            // thread's looper.
                            Handler handler = new Handler();

                            // The delay equals the fade-out duration, so GONE is applied only
                            // after the details have faded; setting it at once would cut the fade
                            // short.
                            long millis = detailsLayout.animate().alpha(0).getDuration();

                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    detailsLayout.setVisibility(View.GONE);
                                }
                            }, millis);

                        }

                        view.animate().rotationBy(fullRotation);
                    }
                }
            });
        }
    }

    public ItemAdapter(ArrayList items, ItemActionListener listener)
    {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Fills every field of the holder from the device at the given position; each text is set on
     * every bind, so a recycled holder never keeps another device's values.
     */
    public void bindItem(ItemViewHolder holder, int position)
    {
        Device device = (Device) items.get(position);

        holder.nameText.setText(device.getTitle());
        holder.detailText1.setText(device.getAddressText());
        holder.detailText2.setText(device.getName());
        holder.detailText3.setText(device.getModel());
        holder.detailText4.setText(device.getGatewayText());

        // Concatenating with an empty string makes a String, so setText shows the port as text.
        holder.countText.setText(device.getPort() + "");
        // The first value field shows the maximum and the second the minimum.
        holder.valueText1.setText(Double.toString(device.getMaxValue()));
        holder.valueText2.setText(Double.toString(device.getMinValue()));

        // Shows the save icon while the device reports modifications, and the done icon otherwise;
        // both branches set an icon because holders are reused.
        if(device.isModified()) holder.statusIcon.setImageResource(R.drawable.ic_save_white_24dp);
        else holder.statusIcon.setImageResource(R.drawable.ic_done_white_24dp);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.view_device_4, parent, false);

        ItemViewHolder viewHolder = new ItemViewHolder(v);

        // The card is faded to full opacity once, when its holder is created, not on each bind.
        viewHolder.card.animate().alpha(1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public interface ItemActionListener
    {
        void onItemClick(Device item);

        void onSettingsClick(Device item);
    }
}
