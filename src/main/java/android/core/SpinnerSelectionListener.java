/*
 * Selection listener that forwards every spinner item selection to DialogAction.onSelected for its
 * owner. It ignores the view, position and id, and does nothing when the selection is cleared.
 */
package android.core;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final DialogAction owner;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        DialogAction.onSelected(owner);
    }

    public SpinnerSelectionListener(DialogAction transferService) {
        this.owner = transferService;
    }
}
