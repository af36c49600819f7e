package cz.syredex.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import android.core.SettingsCache;
import lornerix.Messages;

/**
 * Shows the BASIC calculator's settings of one section, as Settings2 holds them.
 */
public final class SettingsDetailFragment extends Fragment {

	private static final String ARG_SECTION = "section";

	public static Bundle createArguments(int section) {
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_SECTION, section);
		return arguments;
	}

	public static SettingsDetailFragment newInstance(Bundle arguments) {
		SettingsDetailFragment fragment = new SettingsDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int section = getArguments() != null ? getArguments().getInt(ARG_SECTION) : 0;
		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView header = new TextView(getActivity());
		header.setText(Messages.getMessage(SettingsCache.getSectionKey(section)));
		header.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
		layout.addView(header);

		for (Object[] row : SettingsCache.getSection(section)) {
			String label = Messages.getMessage((String) row[0]);
			if (row[1] instanceof Boolean) {
				CheckBox check = new CheckBox(getActivity());
				check.setText(label);
				check.setChecked((Boolean) row[1]);
				check.setEnabled(false);
				layout.addView(check);
			} else {
				TextView text = new TextView(getActivity());
				text.setText(label + ": " + row[1]);
				text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
				layout.addView(text);
			}
		}
		scrollView.addView(layout);
		return scrollView;
	}
}
