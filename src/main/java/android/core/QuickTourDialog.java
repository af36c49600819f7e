/*
 * A Dialog using the QuickTourStyle theme that runs an optional callback every time it stops,
 * after the base Dialog's own stop handling.
 */
package android.core;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import cz.syredex.R;

import kotlin.jvm.functions.Function0;

public final class QuickTourDialog extends Dialog {
    public final Function0 onDismiss;

    public QuickTourDialog(FragmentActivity activity, Function0 function0) {
        super(activity, R.style.QuickTourStyle);
        this.onDismiss = function0;
    }

    @Override // android.app.Dialog
    public void onStop() {
        super.onStop();
        Function0 function0 = this.onDismiss;
        // The callback may be null; stopping then does nothing extra.
        if (function0 != null) {
            function0.invoke();
        }
    }
}
