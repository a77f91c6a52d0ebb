/*
 * A dialog for one channel line of the selected device, with a vertical 0-255 bar that edits the
 * line's fade time. The channel index travels in the fragment arguments from newInstance to
 * onCreate, which looks up the line. Each bar change stores the value on the line and, when
 * connected, sends a refresh; dismissing sends the final value once more and then tells the
 * listener which channel changed.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.device.DeviceRegistry;
import app.device.Frame;
import pl.solnolix.px333_2_teatr.R;
import app.sender.DeviceController;

public class SliderDialog extends DialogFragment {
	
	private VerticalSeekBar volumeBar;
	private TextView valueText;
	private TextView channelLabel;
	private Button closeButton;
	private int channelIndex;
	private Frame channel;
	private SliderChangeListener volumeListener;
	
	public static SliderDialog newInstance(int channelIndex) {

		Bundle args = new Bundle();
		args.putInt("pl.solnolix.teatr.indeks_kanalu",channelIndex);
		SliderDialog fragment = new SliderDialog();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Maps 0-255 to a rounded percent: 128 gives 50.2, shown as 50; 255 gives 100.
	 */
	public int percentOf(int value) {
		return Math.round(((float)value / 255.0f) * 100.0f);
	}
	
	public void setVolumeListener(SliderChangeListener volumeListener) {
		this.volumeListener = volumeListener;
	}
	
	public interface SliderChangeListener {
		public void onVolumeChanged(int channel);
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The arguments must come from newInstance; without them getArguments returns null.
		channelIndex = getArguments().getInt("pl.solnolix.teatr.indeks_kanalu");
		channel = DeviceRegistry.getSelectedDevice().getConfig().getLine(channelIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.volume_popup, container, false);
		getDialog().setTitle(channel.getName());
		volumeBar = (VerticalSeekBar) v.findViewById(R.id.volumeBar);
		channelLabel = (TextView) v.findViewById(R.id.channelLabel);
		valueText = (TextView) v.findViewById(R.id.currentVolumeValue);
		closeButton = (Button) v.findViewById(R.id.popupClose);
		// The max is set before the progress so fade times above the default max of 100 are not
		// cut down, and the bar listener is attached only afterwards, so showing the stored value
		// sends nothing to the device.
		volumeBar.setMax(255);
		volumeBar.setProgress(channel.getFadeTime());
		valueText.setText("" + channel.getFadeTime()+"\n(" + percentOf(channel.getFadeTime())+"%)");

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Line numbers are zero-based, so the label shows one more.
		channelLabel.setText(getString(R.string.channel) + " " + (channel.getNumber() + 1));

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				valueText.setText(progress + "(" + percentOf(progress)+"%)");
				channel.setFadeTime(progress);
                if (DeviceRegistry.getSelectedDevice().isConnected()) {
                    new DeviceController().sendRefresh(DeviceRegistry.getSelectedDevice(), channelIndex, progress);
                }

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        if (DeviceRegistry.getSelectedDevice().isConnected()) {
            new DeviceController(volumeBar.getContext()).sendChannelValue(DeviceRegistry.getSelectedDevice(), channelIndex, volumeBar.getProgress());
        }
		if (volumeListener != null) {
			volumeListener.onVolumeChanged(channelIndex);
		}
		super.onDismiss(dialog);
	}
}
