/*
 * Dialog that asks for a count from 1 to the given maximum and for one of two end types. The
 * pickers are found and set up in onCreate, so getCount and getTypeIndex work only after the
 * dialog has been shown. OK sets confirmed before dismissing while Cancel leaves it false, so
 * whoever handles the dismissal can tell the two apart with isConfirmed.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.solnolix.px333_2_teatr.R;

public class NumberPickerDialog extends Dialog
{
    private int maxCount;
    private Context context;
    private NumberPicker countPicker = null;
    private NumberPicker typePicker = null;
    private Button cancelButton = null;
    private Button okButton = null;

    private boolean confirmed = false;

    public int getTypeIndex()
    {
        return typePicker.getCurrent();
    }

    public int getCount()
    {
        return countPicker.getCurrent();
    }

    public NumberPickerDialog(int iterationsCount, Context mContext)
    {
        super(mContext);

        maxCount = iterationsCount;

        context = mContext;

        setTitle(mContext.getString(R.string.pattern_add));
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_picker);

        countPicker = findViewById(R.id.numberPicker);
        countPicker.setRange(1, maxCount);

        typePicker = findViewById(R.id.typePicker);
        // Type index 0 is the cyclic end and 1 the second label, and getTypeIndex returns that
        // index.
        typePicker.setLabeledRange(0, 1,
                new String[] {context.getString(R.string.end_cyclic),
                        context.getString(R.string.end_already_second)});

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });

        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before dismiss, so anything reacting to the dismissal already sees true.
                confirmed = true;

                dismiss();
            }
        });
    }
}
