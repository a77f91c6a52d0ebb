/*
 * Shows three buttons. Two of them open RawTextFragment and VersionFragment in fragmentContainer
 * and add the change to the back stack. The third copies the raw PDF manual into the app's private
 * files and asks a PDF viewer to open it through the FileProvider. That button is made visible
 * only for the Polish locale when a raw manual resource exists, and is hidden for every other
 * language.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import pl.solnolix.px333_2_teatr.R;

public class ManualFragment extends Fragment {
    private Button textButton=null;
    private Button  versionButton=null;
    private Button  pdfButton=null;
 /**
  * Copies in 1024-byte chunks until read returns -1, writing only the count read each time. A
  * 2500-byte stream therefore goes out as 1024, 1024 and 452 bytes, with no padding.
  */
 private void copyStream(InputStream is, OutputStream os) throws IOException
   {
      byte[]data=new byte[1024];
      int lenght=0;
      while ((lenght=is.read(data))!= -1)
         os.write(data, 0 , lenght);
   }

    private void openManual() {
        // openFileOutput writes the same name in the same files directory, so the copy lands in
        // this file; MODE_PRIVATE replaces any earlier copy.
        File file=new File(getActivity().getFilesDir(),"manual.pdf");
        // getIdentifier returns 0 when no raw manual exists, and opening id 0 throws, which
        // the catch below handles. Both streams are closed however the copy ends.
        try (InputStream is=getResources().openRawResource(getResources().getIdentifier("raw/manual",
                        "raw",getActivity().getPackageName()));
             OutputStream os=getActivity().openFileOutput(file.getName(),Context.MODE_PRIVATE))
        {
            copyStream(is, os);

            os.flush();
        }
        catch (Exception e)
        {
            // After a failed copy there is no whole manual to show.
            Log.e("tag", e.getMessage());
            return;
        }

        // The file stays private; the viewer reads it through the app's FileProvider, with read
        // access granted for this link only.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".fileprovider", file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no app can view PDFs, resolveActivity returns null and a message is shown instead.
        if(intent.resolveActivity(getActivity().getPackageManager())!=null)
            startActivity(intent);
        else
        {
            Toast.makeText(getActivity(), getString(R.string.message_pdf_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_manual, container, false);

        textButton=lView.findViewById(R.id.buttonManualText);

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing into fragmentContainer with addToBackStack lets Back return to this
                // screen.
                RawTextFragment rawTextFragment=new RawTextFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, rawTextFragment).addToBackStack(null).commit();
            }
        });

        versionButton=lView.findViewById(R.id.buttonVersion);

        versionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionFragment versionFragment=new VersionFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, versionFragment).addToBackStack(null).commit();
            }
        });

        pdfButton=lView.findViewById(R.id.buttonManualPdf);

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual();
            }
        });


        // For the Polish locale the button is shown only when the raw manual exists; without it
        // the layout's own visibility stays. Every other language hides the button.
        if (Locale.getDefault().getLanguage().equals("pl")) {
            if(getResources().getIdentifier("manual",
                    "raw",getActivity().getPackageName())!=0)
                pdfButton.setVisibility(View.VISIBLE);}

        else pdfButton.setVisibility(View.GONE);

                return lView;
    }

}
