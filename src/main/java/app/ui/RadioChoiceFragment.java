/*
 * A dialog with four radio buttons and a confirm button. Confirm reads the buttons as two
 * independent pairs, passes the result to the listener if one is set, then dismisses the dialog.
 * The factory attaches an empty argument bundle.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import pl.solnolix.px333_2_teatr.R;

public class RadioChoiceFragment extends androidx.fragment.app.DialogFragment
{
	// Layout
	private RadioButton firstOption;
	private RadioButton secondOption;
	private RadioButton thirdOption;
	private RadioButton fourthOption;

	private Button confirmButton;


	// Factory
	public static RadioChoiceFragment newInstance()
	{
		Bundle arguments = new Bundle();
		RadioChoiceFragment fragment = new RadioChoiceFragment();
		fragment.setArguments(arguments);
		return fragment;
	}


	// Listener
	private OnChoiceListener listener;

	public interface OnChoiceListener
	{
		/**
		 * actionGate is 0 or 1 from the first pair and sourceChannel is 2 or 3 from the second;
		 * either is -1 when neither button of its pair is checked.
		 */
		void onChoiceSelected(int actionGate, int sourceChannel);
	}

	public void setListener(OnChoiceListener listener)
	{
		this.listener = listener;
	}


	// Fragment lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title is set on the dialog, so this fragment must be shown as a dialog for getDialog
		// to return one.
		getDialog().setTitle(R.string.output_mapping);

		View view = inflater.inflate(R.layout.fragment_radio_choice, container, false);

		firstOption = (RadioButton) view.findViewById(R.id.option1);
		secondOption = (RadioButton) view.findViewById(R.id.option2);
		thirdOption = (RadioButton) view.findViewById(R.id.option3);
		fourthOption = (RadioButton) view.findViewById(R.id.option4);


		confirmButton = (Button) view.findViewById(R.id.confirm);

		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// -1 marks a pair with no checked button and is passed to the listener unchanged.
				int action = -1;
				int source = -1;

				if(firstOption.isChecked()) action = 0;
				else if(secondOption.isChecked()) action = 1;

				// The second pair is checked independently of the first: option2 plus option3
				// gives (1, 2), while option4 alone gives (-1, 3).
				if(thirdOption.isChecked()) source = 2;
				else if(fourthOption.isChecked()) source = 3;

				if(listener != null)
				{
					// The listener is notified before dismiss() is called.
					listener.onChoiceSelected(action, source);
				}

				dismiss();
			}
		});

		return view;
	}
}
