package pl.solnolix.px333_2_teatr.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit unless the resulting text is empty or parses to an int within the bounds. The
 * bounds may be given in either order.
 */
public class IntRangeFilter implements InputFilter
{
    private int minValue;
    private int maxValue;

    /**
     * Non-numeric bounds make the constructor throw NumberFormatException.
     */
    public IntRangeFilter(String minValue, String maxValue)
    {
        this.minValue = Integer.parseInt(minValue);

        this.maxValue = Integer.parseInt(maxValue);
    }

    private boolean isInRange(int min, int max, int input)
    {
        if (max > min)
            return input >= min && input <= max;
        else
            return input >= max && input <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend)
    {
        int input;
        try
        {
            // The candidate is the text the edit leaves: the typed text in place of dstart-dend,
            // e.g. "5" typed before "10" gives 510. An emptied field is let through.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            if (result.isEmpty())
                return null;
            input = Integer.parseInt(result);

            if (isInRange(minValue, maxValue, input))
                return null;
        }
        catch (NumberFormatException ignored) {}

        // Returning "" vetoes the edit. Unparsable text, such as a lone "-" or an int overflow, is
        // vetoed too.
        return "";
    }
}
