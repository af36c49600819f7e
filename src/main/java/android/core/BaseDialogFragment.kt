package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import cz.syredex.CalculatorActivity

/**
 * Base for dialog fragments showing a scrollable content view with either a
 * single confirm button or a positive and a cancel button.
 */
abstract class BaseDialogFragment : SafeDialogFragment() {
    protected var key: String? = null
var title: String? = null
var positiveLabel: String? = null

    /**
     * Sets key, title, and positive action label before the dialog is
     * shown.
     *
     * @param key Logical key identifying the dialog.
     * @param title Title.
     * @param positiveLabel Positive action label key, or null for an OK-only dialog.
     */
fun setLabels(key: String?, title: String?, positiveLabel: String?) {
        this.key = key
        this.title = title
        this.positiveLabel = positiveLabel
    }

    /**
     * Configures the dialog. Invoked during onCreateDialog, before the
     * dialog is created.
     */
open fun onRestoreState(bundle: Bundle?) {}

    /**
     * Called when the positive action is selected; subclasses override it.
     */
open fun onNegativeAction() {
        Preconditions.fail(StringCodec.decode(""))
    }

    /**
     * Called when the cancel action is selected; logs and closes the dialog.
     */
fun onPositiveAction() {
        Logger.instance.log(TextCodec.decode(""))
        dismissSafely()
    }

    /**
     * Closes the dialog.
     */
fun finishDialog() {
        dismissSafely()
    }

    /**
     * Supplies the content view shown inside the dialog.
     */
abstract fun createContentView(): View?

override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.getStringArray(LABELS)?.let { setLabels(it[0], it[1], it[2]) }
        Logger.instance.log(key!!)

        onRestoreState(savedInstanceState)
        val activity: CalculatorActivity = ScreenUtils.instance.getCalculatorActivity()!!
        val builder = AlertDialog.Builder(activity)
        val helper = LocaleText.instance
        builder.setTitle(helper.format2(title!!))

        val container = LinearLayout(activity)
        container.orientation = LinearLayout.VERTICAL

        val viewContent = ScrollView(activity)
        viewContent.addView(createContentView())
        container.addView(viewContent)

        builder.setView(container)

        val label = positiveLabel
        val dialog: AlertDialog
        if (label == null) {
            builder.setPositiveButton(helper.format2(StringCodec.decode("")), { di, i -> onCancelClick(this, di, i) })
            dialog = builder.create()
            dialog.setOnShowListener({ di -> onDialogShown(dialog, di) })
        } else {
            builder.setPositiveButton(helper.format2(label), { di, i -> onNegativeClick(this, di, i) })
            builder.setNegativeButton(helper.format2(TextCodec.decode("")), { di, i -> onPositiveClick(this, di, i) })
            dialog = builder.create()
            dialog.setOnShowListener({ di -> styleDialog(dialog, di) })
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    /**
     * Adds a localized label row to [view].
     *
     * @param view Parent view group.
     * @param key Text key of the label.
     * @return CsvDialogView.
     */
fun addLabelRow(view: ViewGroup, key: String): CsvDialogView {
        val activity = getActivity()
        val padding = ScreenUtils.instance.dpToPx(15F).toInt()
        val label = CsvDialogView(activity, ColorScheme.DEFAULT)
        label.setText(LocaleText.instance.format2(key))
        val layout = label.getRichTextLayout()
        layout!!.setDelimiter(',')
        label.setPadding(0, padding, 0, 0)
        view.addView(label)
        return label
    }

    /** Keeps the labels, so that a dialog that the system makes again (after a rotation) has them. */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray(LABELS, arrayOf(key, title, positiveLabel))
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val LABELS = "labels"

fun onDialogShown(dialog: AlertDialog, di: DialogInterface) {
            DialogHelper.instance.tintDialogBackground(dialog)
        }

fun onCancelClick(_this: BaseDialogFragment, di: DialogInterface?, i: Int) {
            _this.finishDialog()
        }

fun onNegativeClick(_this: BaseDialogFragment, di: DialogInterface?, i: Int) {
            _this.onNegativeAction()
        }

fun onPositiveClick(_this: BaseDialogFragment, di: DialogInterface?, i: Int) {
            _this.onPositiveAction()
        }

fun styleDialog(dialog: AlertDialog, di: DialogInterface) {
            DialogHelper.instance.tintDialogBackground(dialog)
        }
    }
}
