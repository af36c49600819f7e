package cz.syredex.view.constants;

import android_os.CalculatorManager;
import android_os.ConstantDetailFragment;
import android_os.ConstantListFragment;
import android_os.DetailFragment;
import android_os.MasterFragment;

import cz.syredex.view.MasterDetailActivity;

public final class ConstantsActivity extends MasterDetailActivity {
  @Override
  public MasterFragment createMasterFragment() {
    return ConstantListFragment.newInstance();
  }

  @Override
  public DetailFragment createDetailFragment(final String id) {
    return ConstantDetailFragment.newInstance(id);
  }

  @Override
  public void onPause() {
    final CalculatorManager cmh = CalculatorManager.getInstance();
    if (cmh != null) {
      cmh.saveState(true);
    }

    super.onPause();
  }
}
