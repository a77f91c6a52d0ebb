/*
 * Shows the text of the raw resource coop in the developer layout's text view, read again each
 * time the view is created.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import pl.solnolix.px333_2_teatr.R;

public class RawTextFragment extends Fragment {

    /**
     * Reads the resource as UTF-8 lines and joins them with a single newline, with none after the
     * last line. readLine also drops \r\n, so "a\r\nb\n" becomes "a\nb". On an IOException the
     * text read so far is returned.
     */
    private String readRawResource(int resId) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        try (InputStream is = getResources().openRawResource(resId);
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (!first) sb.append('\n');
                first = false;
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_developer, container, false);

        TextView tv = view.findViewById(R.id.textView);
        tv.setText(readRawResource(R.raw.coop));

        return view;
    }


}
