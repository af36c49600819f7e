/*
 * Shows an AlertDialog about one number-base operator held in target. Its text goes through a
 * RichTextLayout inside a ContextActionBase, inside a padded, scrollable LinearLayout. target must
 * be set before the dialog is shown. It is saved to the Bundle by its enum name and read back in
 * onCreateDialog after recreation. The positive button refreshes AppSettings2 and then passes
 * target to the model; the negative button only dismisses.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import cz.syredex.utils.RecognizeImageResult

class NBaseInfoDialogFragment : SafeDialogFragment() {
    /**
     * Must be non-null before onCreateDialog or onSaveInstanceState, since both dereference it
     * with !!.
     */
    private var target: Operator? = null

    fun setTarget(target: Operator?) {
        this.target = target
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("TARGET_NBASE_CMD", target!!.name)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation, target is restored from its enum name under the same key used in
        // onSaveInstanceState.
        savedInstanceState?.let {
            target = Operator.valueOf(it.getString("TARGET_NBASE_CMD")!!)
        }
        val sutils = ScreenUtils.instance
        val act = sutils.getCurrentActivity()!!
        val builder = AlertDialog.Builder(act)
        // Padding of 15dp, converted to pixels and applied on all four sides of the content.
        val dpad = sutils.dpToPx(15.0f).toInt()

        val l18n = LocaleText.instance

        builder.setTitle(l18n.format2(RecognizeImageResult.decode(""), arrayOf<Any>()))
        val sc = ScrollView(act)
        val ll = LinearLayout(act)
        ll.orientation = LinearLayout.VERTICAL
        ll.setPadding(dpad, dpad, dpad, dpad)
        // The label is picked by operator and becomes the suffix of the "nBaseName." text key used
        // in the message below.
        val label: String = if (this@NBaseInfoDialogFragment.target === Operator.NBASE_FIRST) {
            NumberFormatSettings.labelFor("")
        } else if (this@NBaseInfoDialogFragment.target === Operator.NBASE_SECOND) {
            RecognizeImageResult.decode("")
        } else {
            NumberFormatSettings.labelFor("")
        }

        val text = l18n.format2(RecognizeImageResult.decode(""), arrayOf<Any>(this.target!!.name, l18n.format2("nBaseName." + label, arrayOf<Any>())))
        val size = sutils.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
        val colorScheme = Theme.DIALOG
        val rt = RichTextLayout(colorScheme, text, "sans-serif-condensed", "sans-serif-condensed", "Times New Roman", size, "211", null, 0)
        rt.setDelimiter(';')
        val tv = ContextActionBase(act, colorScheme)
        tv.setContent(rt)
        ll.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        sc.addView(ll)
        builder.setView(sc)

        builder.setNegativeButton(l18n.format2(NumberFormatSettings.labelFor(""), arrayOf<Any>()), null)
        // The negative button has no listener, so it only dismisses.
        builder.setPositiveButton(l18n.format2(RecognizeImageResult.decode(""), arrayOf<Any>()), DialogInterface.OnClickListener { _, _ -> confirmSelection() })
        val abd = builder.create()
        // Background tinting runs in the show listener, once the dialog has been shown.
        abd.setOnShowListener(DialogInterface.OnShowListener { dialog -> applyDialogStyle(abd, dialog) })
        return abd
    }

    private fun confirmSelection() {
        val keep = true
        val settings = AppSettings2.instance
        settings.refreshState(keep)
        // refreshState runs before the target is applied to the model.
        model!!.applyTarget(target!!, null)
    }

    companion object {

        private fun applyDialogStyle(abd: AlertDialog, dialog: DialogInterface) {
            val dialogHelper = DialogHelper.instance
            dialogHelper.tintDialogBackground(abd)
        }
    }
}
