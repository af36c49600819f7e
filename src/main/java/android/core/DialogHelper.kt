/*
 * Builds and styles Android dialogs and small view pieces, and puts saved widget state back from a
 * Bundle. The alert, scroll, confirm and activity dialogs all follow the same path:
 * AlertDialog.Builder texts go through AppContext.format2, an optional show listener tints the
 * window background, and showDialogSafely decides whether show() runs. The dismiss, cancel and
 * button listeners can finish the hosting activity. Layout helpers read sizes and colours from the
 * ScreenUtils singleton, so that singleton and its style must be set up before any helper runs.
 */
package android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.LightingColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cz.syredex.CalculatorActivity
import cz.syredex.utils.RecognizeImageResult

import java.util.Locale

/**
 * Reusable helpers for building dialogs, views and stateful UI restoration.
 */
object DialogHelper {
  // Callers reach the object as DialogStyler.instance / get() / getInstance().
  @get:JvmName("instanceValue")
  val instance: DialogHelper get() = this

  fun get(): DialogHelper = this

  fun getInstance(): DialogHelper = this

  /**
   * Both style aliases delegate to tintDialogBackground, so the dialog window must already exist
   * (it is created on show or create).
   */
  fun style(dialog: Dialog) = tintDialogBackground(dialog)

  fun styleDialog(dialog: Dialog) = tintDialogBackground(dialog)

  /**
   * Prefixes the address with "mailto:" and passes it to openUrl, so the same toast appears when
   * nothing can handle the link.
   */
  fun sendEmail(context: Context, address: String, errorMessage: String) = openUrl(context, "mailto:" + address, errorMessage)

  fun setViewBackground(view: View) {
    // The colour comes from the default theme's scale style, and each step is force-unwrapped, so
    // a missing singleton or style throws here.
    val color = ScreenUtils.instance!!.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!
    view.setBackgroundColor(color)
  }

  fun restoreCheckBox(state: Bundle?, checkBox: CheckBox, key: String?) {
    // containsKey guards the read, so with no saved state or no entry the checkbox keeps its
    // current value instead of being reset to false.
    if (state != null && state.containsKey(key)) {
      checkBox.isChecked = state.getBoolean(key)
    }
  }

  fun setMaxLength(field: EditText, maxLength: Int) {
    // Assigning a new array replaces every input filter the field already had.
    field.filters = arrayOf(InputFilter.LengthFilter(maxLength))
  }

  fun createLabel(parent: ViewGroup?, text: String?, withDivider: Boolean = true, tight: Boolean = false): TextView? {
    // Falls back to the current activity when no parent is given, and the views are then created
    // but never attached.
    val context: Context = parent?.context ?: ScreenUtils.instance!!.currentActivity!!
    val base: ScreenUtils? = ScreenUtils.instance
    val margin: Int = base!!.dpToPx(15f).toInt()
    var label: TextView? = null
    if (text != null) {
      label = TextView(context)
      // The text is passed through format2 and then upper-cased.
      label.text = toUpperCaseText(AppContext.instance!!.format2(text))
      label.setTextAppearance(context, android.R.style.TextAppearance_Widget_TabWidget)
        label.setTextColor(base.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!)
      // With a 15 dp margin of, say, 45 px, the top padding is 45 px, or 15 px when tight, and the
      // bottom padding is always 15 px.
      label.setPadding(0, if (tight) margin / 3 else margin, 0, margin / 3)
      if (parent != null) {
        parent.addView(label)
      }
    }
    // The divider does not depend on text: a null text still adds the divider, and null is
    // returned as the label.
    if (withDivider) {
      // the divider is a DividerLayout: its line, in the hint colour, fills its bottom padding
      val divider = DividerLayout(context)
      divider.dividerWidth = 2f
      divider.setPadding(0, 0, 0, margin / 3)
      if (parent != null) {
        parent.addView(divider)
      }
    }
    return label
  }

  fun styleBackground(view: View) = setViewBackground(view)

  /** A section label with its divider (the unit pages' name for [createLabel]). */
  fun addHeader(parent: ViewGroup?, text: String?, withDivider: Boolean, tight: Boolean): TextView? =
    createLabel(parent, text, withDivider, tight)

  /** A divider line (with a section label when [text] is given). */
  fun addSeparator(parent: ViewGroup?, text: String?): TextView? = createLabel(parent, text)

  /**
   * Horizontal and bottom padding are always 15 dp; top padding is added only when fromTop is
   * true.
   */
  fun createVerticalLayout(context: Context?, fromTop: Boolean = false): LinearLayout {
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    val margin: Int = ScreenUtils.instance!!.dpToPx(15f).toInt()
    layout.setPadding(margin, if (fromTop) margin else 0, margin, margin)
    // Being focusable in touch mode lets the layout itself hold focus.
    layout.isFocusable = true
    layout.isFocusableInTouchMode = true
    return layout
  }

  fun toUpperCaseText(value: String?): String {
    // Locale.ROOT gives the same mapping on every device locale; a null value throws through the
    // force-unwrap.
    return value!!.uppercase(Locale.ROOT)
  }

  fun restoreRadioGroup(state: Bundle?, group: RadioGroup, key: String?) {
    if (state != null && state.containsKey(key)) {
      // RadioGroup.check takes a view id, so the saved int must be a child's id.
      group.check(state.getInt(key))
    }
  }

  fun restoreCheckableState(state: Bundle?, group: CheckableGroup, key: String?) {
    if (state != null && state.containsKey(key)) {
      // The saved id must belong to an option in the group; if findById returns null, the
      // force-unwrap throws.
      val option = group.findById(state.getInt(key))
      option!!.setChecked(true)
    }
  }

  fun createLayoutParams(width: Int, height: Int, weight: Float): LinearLayout.LayoutParams {
    return LinearLayout.LayoutParams(width, height, weight)
  }

  /**
   * Puts the target first and a bold, themed text after it in one horizontal row. The leading
   * space keeps the text apart from the target.
   */
  fun wrapWithLabel(target: View): LinearLayout {
    val context = target.context
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.HORIZONTAL
    layout.addView(target)
    val text = TextView(context)
    text.text = " " + AppContext.instance!!.format2(RecognizeImageResult.decode(""))
      text.setTextColor(ScreenUtils.instance!!.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!)
    text.setTypeface(null, Typeface.BOLD)
    layout.addView(text)
    return layout
  }

  fun createFrameLayout(context: Context?, left: Int, top: Int): FrameLayout {
    // Only the left and top padding are set; right and bottom stay 0.
    val layout = FrameLayout(context!!)
    layout.setPadding(left, top, 0, 0)
    return layout
  }

  /**
   * Returns the new frame after adding it to the parent, so callers can fill it.
   */
  fun addFrameLayout(parent: ViewGroup, left: Int, top: Int): View {
    val layout = createFrameLayout(parent.context, left, top)
    parent.addView(layout)
    return layout
  }

  /**
   * With finishOnDismiss, the context must be an Activity, because the dismiss handler casts it to
   * finish it.
   */
  fun showAlert(context: Context, title: String, message: String, finishOnDismiss: Boolean = false) {
    val builder = AlertDialog.Builder(context)
    val content = AppContext.instance
    builder.setTitle(content!!.format2(title))
    builder.setMessage(content.format2(message))
    builder.setPositiveButton(content.format2(StringDecoder.decode("")), null)
    builder.setCancelable(true)
    val dialog: AlertDialog = builder.create()
    // The tint runs in the show listener because the decor view background exists only once the
    // window is shown.
    dialog.setOnShowListener({ mDialog -> applyThemeAlt(dialog, mDialog) })
    if (finishOnDismiss) {
      val acticown = context
      dialog.setOnDismissListener({ dia -> finishContextOnDismiss(acticown, dia) })
    }
    showDialogSafely(dialog)
  }

  /** The scrolling message dialog; closing it leaves its activity open. */
  fun showScrollDialog(context: Context, title: String, message: String) =
    showScrollDialog(context, title, message, false)

  /**
   * Shows the message in a RichTextView set as the dialog's custom view instead of plain message
   * text. No bottom padding is given, so the text runs to the button bar.
   */
  fun showScrollDialog(context: Context, title: String, message: String, finishOnDismiss: Boolean) {
    val builder = AlertDialog.Builder(context)
    val content = AppContext.instance
    builder.setTitle(content!!.format2(title))
    val margin: Int = ScreenUtils.instance!!.dpToPx(15f).toInt()
    val text = RichTextView(context, Theme.DEFAULT)
    text.setPadding(margin, margin, margin, 0)
    text.setText(content.format2(message))
    builder.setView(text)
    builder.setPositiveButton(content.format2(StringDecoder.decode("")), null)
    builder.setCancelable(true)
    builder.setCancelable(true)
    if (finishOnDismiss) {
      val acticown = context
      // Here the dismiss listener is set on the builder rather than the dialog, and it also needs
      // an Activity context for its cast.
      builder.setOnDismissListener({ dia -> finishContext(acticown, dia) })
    }
    val dialog: AlertDialog = builder.create()
    dialog.setOnShowListener({ mDialog -> applyTheme(dialog, mDialog) })
    showDialogSafely(dialog)
  }

  /**
   * The positive button runs action; the negative button and cancelling only close the dialog.
   * This dialog has no show listener, so its background is not tinted.
   */
  fun showConfirmDialog(context: Context?, message: String?, action: () -> Unit,
                        confirmLabel: String? = null) {
    val builder = AlertDialog.Builder(context)
    val content = AppContext.instance
    builder.setTitle(content!!.format2(RecognizeImageResult.decode("")))
    builder.setMessage(content.format2(message!!))
    // A null confirmLabel falls back to the decoded default label; any given label is still passed
    // through format2.
    val label = if (confirmLabel == null) StringDecoder.decode("") else confirmLabel
    builder.setPositiveButton(content.format2(label)
    ) { dia, ord -> action() }
    builder.setNegativeButton(content.format2(RecognizeImageResult.decode("")), null)
    builder.setCancelable(true)
    val dialog: AlertDialog = builder.create()
    showDialogSafely(dialog)
  }

  fun showMessage(context: Context, message: String) {
    showAlert(context, RecognizeImageResult.decode(""), message)
  }

  fun showInfo(context: Context, message: String) = showMessage(context, message)

  /**
   * Both the positive button and cancelling, by back press or touching outside, finish the
   * activity, so the dialog acts as a terminal notice.
   */
  fun showActivityDialog(activity: Activity, title: String, message: String) {
    val builder = AlertDialog.Builder(activity)
    val content = AppContext.instance
    builder.setTitle(content!!.format2(title))
    val margin: Int = ScreenUtils.instance!!.dpToPx(15f).toInt()
    val text = RichTextView(activity, Theme.DEFAULT)
    text.setPadding(margin, margin, margin, 0)
    text.setText(content.format2(message))
    builder.setView(text)
    builder.setPositiveButton(content.format2(RecognizeImageResult.decode(""))
    ) { dia, ord -> activity.finish() }
    builder.setCancelable(true)
    builder.setOnCancelListener({ dia -> activity.finish() })
    val dialog: AlertDialog = builder.create()
    dialog.setOnShowListener({ mDialog -> applyThemeLegacy(dialog, mDialog) })
    showDialogSafely(dialog)
  }

  /**
   * The intent's action and category are decoded strings. Only ActivityNotFoundException is
   * caught; any other failure from startActivity propagates.
   */
  fun openUrl(context: Context, url: String, errorMessage: String) {
    try {
      val intent = Intent(StringDecoder.decode(""))
      intent.data = Uri.parse(url)
      intent.addCategory(RecognizeImageResult.decode(""))
      context.startActivity(intent)
    } catch (error: ActivityNotFoundException) {
      // Shows the formatted errorMessage as a long toast when no activity can handle the URL.
      Toast.makeText(context, AppContext.instance!!.format2(errorMessage), Toast.LENGTH_LONG).show()
    }
  }

  fun addRelativeChild(layout: RelativeLayout, child: View?, centerVertical: Boolean, rightOf: Int, leftOf: Int,
                       rightEdge: Boolean, left: Int, right: Int) {
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    // Vertical centring is added whatever the flags; the centerVertical flag only adds alignment
    // to the parent's left edge.
    params.addRule(RelativeLayout.CENTER_VERTICAL)
    if (centerVertical) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    }
    // -1 means no anchor; any other value is taken as a sibling view id for RIGHT_OF or LEFT_OF.
    if (rightOf != -1) {
      params.addRule(RelativeLayout.RIGHT_OF, rightOf)
    }
    if (leftOf != -1) {
      params.addRule(RelativeLayout.LEFT_OF, leftOf)
    }
    if (rightEdge) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }
    // Only horizontal margins are applied; top and bottom margins are always 0.
    params.setMargins(left, 0, right, 0)
    layout.addView(child, params)
  }

  fun createEditText(context: Context?): EditText {
    return EditText(context)
  }

  fun createCsvView(context: Context?, content: String, comma: Boolean): ContextActionBase {
    val actionbase = ContextActionBase(context, Theme.DEFAULT)
    val text = RichTextLayout(Theme.DEFAULT, content, "", "", "",
             ScreenUtils.instance!!.getAttrDimensionPixels(android.R.attr.textAppearanceMedium), "", null, 0)
    // comma=true splits on ',' and false on ';'.
    text.setDelimiter(if (comma) ',' else ';')
    actionbase.setContent(text)
    return actionbase
  }

  /**
   * Every dialog style path in this object ends here; the window must be non-null, but a null
   * background is skipped.
   */
  fun tintDialogBackground(dialog: Dialog) {
    val color: Int? = ScreenUtils.instance!!.getScaleStyle(Theme.DEFAULT)!!.getInteger("")
    val window = dialog.getWindow()
    val background: Drawable? = window!!.getDecorView().background
    // The multiply colour has zero red, green and blue, and the filter keeps alpha. Each pixel's
    // colour is replaced by the theme colour while its transparency stays, so a grey (200,200,200)
    // pixel takes the theme's RGB and transparent corners stay transparent.
    background?.colorFilter = LightingColorFilter(0xFF000000.toInt(), color!!)
  }

  /**
   * Shows the dialog unless its activity is finishing or not in a state to show it.
   */
  fun showDialogSafely(dialog: AlertDialog): Boolean {
    // AlertDialog hands out a themed wrapper, so a single ContextThemeWrapper layer is unwrapped
    // to reach the activity; a deeper wrapper would not be detected.
    var context : Context? = dialog.context
    if (context is ContextThemeWrapper) {
      context = (context as ContextThemeWrapper).baseContext
    }
    if (context is Activity) {
      // CalculatorActivity gets extra checks: showing is skipped when it is in the background or
      // has already saved its state, where showing could fail.
      if (context is CalculatorActivity) {
        val calculatorActivity: CalculatorActivity = context as CalculatorActivity
        if (!calculatorActivity.isForeground() || calculatorActivity.isStateSaved()) {
          return false
        }
      }
      if ((context as Activity).isFinishing) {
        return false
      }
    }
    // Contexts that are not activities reach this line without any check. The return value tells
    // callers whether the dialog was shown.
    dialog.show()
    return true
  }

  /**
   * applyTheme and its two private variants ignore the DialogInterface and only tint the given
   * dialog.
   */
  fun applyTheme(dialog: AlertDialog, dialogInterface: DialogInterface? = null) {
    tintDialogBackground(dialog)
  }
  private fun applyThemeAlt(dialog: AlertDialog, dialogInterface: DialogInterface?) {
    tintDialogBackground(dialog)
  }
  private fun applyThemeLegacy(dialog: AlertDialog, dialogInterface: DialogInterface?) {
    tintDialogBackground(dialog)
  }
  /**
   * Both finish helpers cast without a check, so a context that is not an Activity throws
   * ClassCastException when the dialog closes.
   */
  private fun finishContext(context: Context, dialogInterface: DialogInterface?){
    (context as Activity).finish()
  }
  private fun finishContextOnDismiss(context: Context, dialogInterface: DialogInterface?){
    (context as Activity).finish()
  }
    }
