package cz.syredex.view.settings;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import android.core.SettingsStore;
import android.core.Texts;
import android.core.Dialogs;
import android.core.SettingsCache;
import android.core.LabelSource;
import android.core.MessageSource;
import android.core.ResetListener;

import cz.syredex.AlternativeActivity;
import cz.syredex.R;

public final class SettingsActivity extends AlternativeActivity {
	
	private static final int resetMenuId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (this.skipCreate()) return;

		// Inflate UI
		this.setContentView(R.layout.activity_settings);

		final View multiPane = this.findViewById(R.id.multiPaneLayout);

		if (multiPane != null) {
			View left_fragment = this.findViewById(R.id.leftFragmentHolder);
			if (left_fragment != null && !this.isDualPane()) {
				// Single pane: let the left fragment fill the whole layout.
				left_fragment.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// When re-created, the fragments are restored from the saved state.
			if (savedInstanceState != null) return;

			// Create the settings fragment to display, to the left.
			SettingsFragment main = SettingsFragment.newInstance();

			// Add the fragment to the settings part of the activity
			final FragmentManager manager = this.getSupportFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction();
	       transaction.setCustomAnimations(
	               android.R.anim.fade_in, android.R.anim.fade_out, 
	               android.R.anim.fade_in, android.R.anim.fade_out);
			transaction.add(R.id.leftFragmentHolder, main);
			transaction.commit();

			// With two panes the detail fragment is shown on the right as well.
			if (this.isDualPane()) {
				final SettingsDetailFragment highlightFragment = SettingsDetailFragment.newInstance(SettingsDetailFragment.createArguments(0));
				// Add the fragment to the activity's UI
	        	final FragmentManager manager2 = this.getSupportFragmentManager();
	        	final FragmentTransaction transaction2 = manager2.beginTransaction();
				transaction2.add(R.id.rightFragmentHolder, highlightFragment);
		        transaction2.setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_in, 
						android.R.anim.fade_out, android.R.anim.fade_out);
				transaction2.commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == resetMenuId) {
			this.showResetConfirmation();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	public static void resetAll() {
		SettingsStore.getInstance().reset(false, false, false);
		SettingsCache.clear();
		SettingsStore.getInstance().commit(true);
	}

	/** Drops the settings rows read so far ([SettingsCache]); the key editor calls it when it closes. */
	public static void clearState() {
		SettingsCache.clear();
	}

	private void showResetConfirmation() {
		Dialogs.showConfirmation(this, MessageSource.get(""), new ResetListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, resetMenuId, 0, Texts.format(LabelSource.get(""), new Object[0]));
		return true;
	}
	
}
