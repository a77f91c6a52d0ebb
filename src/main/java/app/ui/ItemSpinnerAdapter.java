/*
 * Fills each row with an input label's text and a spinner whose choices come from a string array
 * resource. The spinner starts at the label's weight, and picking a choice writes the new position
 * back into that same Label object, so the list given to the constructor carries the edits. Rows
 * are reused when the list view offers one.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.device.Label;
import pl.solnolix.px333_2_teatr.R;

public class ItemSpinnerAdapter extends ArrayAdapter {

	ArrayList items;
	Context context;
	
	public ItemSpinnerAdapter(Context context , ArrayList items) {
		super(context, 0, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView , ViewGroup parent) {
		
		Label item = (Label)getItem(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_schedule_item, parent, false);
		}
		
		TextView timeView = (TextView) convertView.findViewById(R.id.timeView);
		// Declared final because the selection listener below reads it.
		final Spinner spinner = (Spinner) convertView.findViewById(R.id.valueSpinner);
		
		timeView.setText(item.getText());
		ArrayAdapter adapter= ArrayAdapter.createFromResource(
						context, R.array.ipwLabelArray, 
						R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The weight is used directly as a position in the resource array, so it has to lie within
		// that array's item count.
		spinner.setSelection(item.getWeight());
		// The listener is replaced on every bind, so a recycled row writes to the label it
		// currently shows, not the one it showed before.
		final Label currentItem = item;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentItem.setWeight(spinner.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// sprawdzamy czy ostatni element
		if (position == 8)spinner.setVisibility(View.INVISIBLE);
		else spinner.setVisibility(View.VISIBLE);
		
		return convertView;
		
	}
}
