package app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solnolix.px333_2_teatr.R;

/**
 * Shows the app's version name.
 */
public class VersionFragment extends Fragment {
	private TextView versionView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
    	View lView=inflater.inflate(R.layout.fragment_version, container, false);
		// The lookup runs only while versionView is null, as it is for each new view (see
		// onDestroyView). Flags 0 ask for no extra package details. If the package is not found,
		// the text is left empty.
		if (versionView ==null) {
			versionView = lView.findViewById(R.id.version_view);
			PackageInfo pInfo = null;
			try {
				pInfo = getActivity().getPackageManager().getPackageInfo(lView.getContext().getPackageName(), 0);
				versionView.setText(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionView.setText("");
			}

		}
    	return lView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		versionView = null;
	}
}
