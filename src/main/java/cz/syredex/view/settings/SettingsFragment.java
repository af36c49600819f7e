package cz.syredex.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import android.core.SettingsCache;
import cz.syredex.AlternativeActivity;
import cz.syredex.R;
import lornerix.Messages;

/**
 * Lists the sections of the BASIC calculator's settings; a tapped section is shown by
 * SettingsDetailFragment in the right pane, or in place of this list on a single pane.
 */
public final class SettingsFragment extends Fragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < SettingsCache.SECTION_COUNT; i++) {
			final int section = i;
			TextView item = new TextView(getActivity());
			item.setText(Messages.getMessage(SettingsCache.getSectionKey(section)));
			item.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
			item.setPadding(0, 16, 0, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSection(section);
				}
			});
			layout.addView(item);
		}
		scrollView.addView(layout);
		return scrollView;
	}

	private void showSection(int section) {
		SettingsDetailFragment detail = SettingsDetailFragment.newInstance(SettingsDetailFragment.createArguments(section));
		boolean dualPane = ((AlternativeActivity) getActivity()).isDualPane();
		FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
				android.R.anim.fade_in, android.R.anim.fade_out,
				android.R.anim.fade_in, android.R.anim.fade_out);
		if (dualPane) {
			transaction.replace(R.id.rightFragmentHolder, detail);
		} else {
			transaction.replace(R.id.leftFragmentHolder, detail);
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
