/*
 * Constants screen in master and detail form: a constant list as master, a constant detail
 * fragment for a given id, and the calculator state saved whenever the screen pauses.
 */
package cz.syredex.view.constants;

import android.core.CalculatorManager;
import android.core.ConstantDetailFragment;
import android.core.ConstantListFragment;
import android.core.DetailFragment2;

import cz.syredex.view.MasterDetailActivity;

public final class ConstantsActivity extends MasterDetailActivity {
  @Override
  public DetailFragment2 createMasterFragment() {
    return ConstantListFragment.newInstance();
  }

  @Override
  public DetailFragment2 createDetailFragment(final String id) {
    return ConstantDetailFragment.newInstance(id);
  }

  @Override
  public void onPause() {
    final CalculatorManager cmh = CalculatorManager.getInstance();
    // getInstance may return null, in which case nothing is saved.
    if (cmh != null) {
      cmh.saveState(true);
    }

    super.onPause();
  }
}
