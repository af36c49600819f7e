/*
 * Builds a master and detail screen. After the base activity is created, and unless shouldFinish
 * reports true, it inflates the shared layout. On small and normal screens it stretches the master
 * pane over the whole container. On a fresh start it adds the master fragment, and on large
 * screens it also adds a detail fragment with no item chosen. Subclasses supply both fragments
 * through createMasterFragment and createDetailFragment.
 */
package cz.syredex.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import android.core.DetailFragment2;
import android.core.DisplayInfo;
import android.core.ScreenSize;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syredex.AlternativeActivity;
import cz.syredex.R;

public abstract class MasterDetailActivity extends AlternativeActivity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the base activity decides to finish, no layout is inflated and no fragment is added.
    if (shouldFinish()) {
      return;
    } else {
      setContentView(R.layout.activity_master_detail);
    }

    if (findViewById(R.id.view_container) != null) {
      final View masterView = findViewById(R.id.master_fragment);
      // Only when the master pane exists and the screen is not large does the master take
      // MATCH_PARENT in both directions, leaving no room beside it.
      if (masterView != null && (!isLargeScreen())) {
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        masterView.setLayoutParams(param);
      }
      // On restore the fragment manager brings back the fragments it already held, so adding them
      // again would stack duplicates.
      if (savedInstanceState != null) {
        return;
      }

      final DetailFragment2 frag = createMasterFragment();
      final FragmentManager fm = getSupportFragmentManager();
      final FragmentTransaction ft = fm.beginTransaction();
      ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in,
              android.R.anim.fade_out, android.R.anim.fade_out);
      ft.add(R.id.master_fragment, frag);
      ft.commit();

      if (isLargeScreen()) {
        // A null id means no item is selected yet, so the detail pane starts empty.
        final DetailFragment2 frag2 = createDetailFragment(null);
        final FragmentManager fm2 = getSupportFragmentManager();
        final FragmentTransaction ft2 = fm2.beginTransaction();
        ft2.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_out);
        ft2.add(R.id.detail_fragment, frag2);
        ft2.commit();
      }
    }
  }

  // Master and detail are shown side by side on large and extra large screens
  public boolean isLargeScreen() {
    final ScreenSize currentScreen = DisplayInfo.getScreenSize();
    return currentScreen == ScreenSize.LARGE || currentScreen == ScreenSize.XLARGE;
  }
  
  public abstract DetailFragment2 createMasterFragment();
  public abstract DetailFragment2 createDetailFragment(String id);
}
