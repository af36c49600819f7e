/*
 * Wraps DialogFragment so that showing and dismissing happen only while the host activity can take
 * fragment changes; otherwise it returns false or logs instead of acting. It also reapplies the
 * system UI flags on each resume. It hands out an editor model that falls back to BaseEditor's
 * current mode.
 */
package android.core

import androidx.fragment.app.DialogFragment

import cz.syredex.CalculatorActivity

open class SafeDialogFragment : DialogFragment() {

    @JvmField
    var model: BaseEditor? = null

    fun showSafely(tag: String?): Boolean {
        // Falls back to the current activity when the fragment has no activity yet, as before its
        // first show.
        var host = activity
        if (host == null) host = DensityScaler.instance.getCurrentActivity()
        if (host is CalculatorActivity) {
            val act = host as CalculatorActivity
            // Showing after the state is saved would make the fragment manager throw, so the call
            // returns false instead.
            if (!act.isForeground() || act.isStateSaved()) return false
        }
        if (host!!.isFinishing()) return false
        show(host.getSupportFragmentManager(), tag)
        return true
    }

    /** Shows the dialog on the running activity (the form the screens call). */
    fun show(tag: String?): Boolean = showSafely(tag)

    fun dismissSafely() {
        val act = activity
        // A calculator host that is not in the foreground keeps the dialog; the call only logs.
        if (act is CalculatorActivity && !(act as CalculatorActivity).isForeground()) {
            Logger.debug.log(ComplexMath.decodeString(""))
            return
        }
        dismiss()
        Logger.debug.log(CellValue.decodeString(""))
    }

    override fun onResume() {
        super.onResume()
        DensityScaler.instance.applySystemUiFlags(activity!!.getWindow())
    }

    fun getModel(): BaseEditor {
        // When no model was set, BaseEditor.getMode() must not be null.
        return model ?: BaseEditor.getMode()!!
    }
}
