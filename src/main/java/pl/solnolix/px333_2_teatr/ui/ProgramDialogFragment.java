/*
 * Shows play, reverse and stop controls for one program of the selected device, picked by the
 * program_index argument. Each button highlights itself at once and, when the device is connected,
 * sends channel option 2 with 0, 1 or 2 and the program index. A receiver registered in onResume
 * and removed in onPause listens for the update_play broadcast and re-highlights the buttons from
 * the program's cursor, so the highlight follows reports while the dialog is in the foreground.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import pl.solnolix.px333_2_teatr.R;
import app.device.DeviceRegistry;
import app.device.Track;
import app.sender.DeviceController;

public class ProgramDialogFragment extends DialogFragment
{
    /**
     * One receiver instance serves both onResume and onPause, so registering and unregistering act
     * on the same object.
     */
    UpdateReceiver updateReceiver = new UpdateReceiver();

    ImageButton playButton, reverseButton, stopButton;

    /**
     * -1 until onCreateDialog reads the argument; all three click handlers send this index.
     */
    private int programIndex = -1;

    AlertDialog.Builder builder;

    /**
     * Fetched once in onCreateDialog; the receiver reads the cursor from this same instance on
     * each broadcast instead of fetching the program again.
     */
    Track program = null;

    /**
     * Button index to highlight: 0 play, 1 reverse, 2 stop, matching the value each button sends.
     * Exactly one button ends up activated, and any other index changes nothing.
     */
    private void highlightButton(int index)
    {
        switch(index)
        {
            case 0:
                playButton.setActivated(true);
                reverseButton.setActivated(false);
                stopButton.setActivated(false);
                break;
            case 1:
                playButton.setActivated(false);
                reverseButton.setActivated(true);
                stopButton.setActivated(false);
                break;
            case 2:
                playButton.setActivated(false);
                reverseButton.setActivated(false);
                stopButton.setActivated(true);
                break;
        }
    }

    /**
     * Maps the cursor to a highlight: 0 and 3 give stop, 1 gives play, 2 gives reverse. Other values
     * leave states unchanged.
     */
    private void highlightState(int state)
    {
        switch(state)
        {
            case 0:
                playButton.setActivated(false);
                reverseButton.setActivated(false);
                stopButton.setActivated(true);
                break;
            case 1:
                playButton.setActivated(true);
                reverseButton.setActivated(false);
                stopButton.setActivated(false);
                break;
            case 2:
                playButton.setActivated(false);
                reverseButton.setActivated(true);
                stopButton.setActivated(false);
                break;
            case 3:
                playButton.setActivated(false);
                reverseButton.setActivated(false);
                stopButton.setActivated(true);
                break;
        }
    }

    @Override
    public void onResume()
    {
        IntentFilter filter = new IntentFilter("pl.solnolix.action.update_play");
        // Must stay paired with the unregister in onPause. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        ContextCompat.registerReceiver(getContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Registry scanning is switched on each time the dialog is built.
        DeviceRegistry.getInstance().setScanning(true);

        final DeviceController controller = new DeviceController(getActivity());

        // Needs arguments and a selected device; Bundle.getInt returns 0 when program_index is
        // absent.
        programIndex = getArguments().getInt("program_index");
        program = DeviceRegistry.getSelectedDevice().getConfig().getProgram(programIndex);

        View view = getActivity().getLayoutInflater().inflate(R.layout.play_program_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.play_program_title);
        title.setText(getString(R.string.play_program_title)
            + " - "
            + program.getLabel());

        playButton = (ImageButton) view.findViewById(R.id.playNormal);
        reverseButton = (ImageButton) view.findViewById(R.id.playReverse);
        stopButton = (ImageButton) view.findViewById(R.id.playStop);

        // The first highlight comes from the cursor, so it shows the program's state before any
        // button is pressed.
        highlightState(program.getCursor());

        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The highlight changes even when nothing is sent because no device is connected.
                highlightButton(0);

                if(DeviceRegistry.getSelectedDevice() != null
                        && DeviceRegistry.getSelectedDevice().isConnected())
                    controller.sendChannelOption(
                            DeviceRegistry.getSelectedDevice(), 2, 0, programIndex);
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                highlightButton(1);

                if(DeviceRegistry.getSelectedDevice() != null
                        && DeviceRegistry.getSelectedDevice().isConnected())
                    controller.sendChannelOption(
                            DeviceRegistry.getSelectedDevice(), 2, 1, programIndex);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                highlightButton(2);

                if(DeviceRegistry.getSelectedDevice() != null
                        && DeviceRegistry.getSelectedDevice().isConnected())
                    controller.sendChannelOption(
                            DeviceRegistry.getSelectedDevice(), 2, 2, programIndex);
            }
        });

        // Use the Builder class for convenient dialog construction
        builder = new AlertDialog.Builder(getActivity());

        // The single dialog button only closes the dialog; it sends nothing to the device.
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onPause()
    {
        // Removing the receiver here stops highlight updates while the dialog is paused.
        getContext().unregisterReceiver(updateReceiver);

        super.onPause();
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Skips the update while any of the buttons is still null.
            if(playButton != null
                && stopButton != null
                && reverseButton != null)
            {
                highlightState(program.getCursor());
            }
        }
    }
}
