/*
 * Builds a licence dialog from fields that callers set through the setters before the dialog is
 * created. onCreateDialog first restores any saved fields. It then stacks several views into one
 * vertical layout inside a DialogContainer: an optional header, a message chosen by the expired or
 * unverified state, an optional link and, for a DISABLED scope, key detail rows. The positive
 * button recreates the calculator activity when reloadOnClose is set. The neutral button either
 * opens the upgrade screen or starts an e-mail to the support address.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cz.syredex.CalculatorActivity
import cz.syredex.view.upgrade.UpgradeActivity

class ResultDialog : BaseDialogFragment() {

    /**
     * When true, the positive button recreates the calculator activity; this flag is kept in the
     * saved instance state.
     */
    private var reloadOnClose: Boolean = false

    private var titleText: String? = null
    private var supportEmail: String? = null
    private var neutralLabel: String? = null

    /**
     * Shown instead of titleText while the licence is expired or unverified; onCreateDialog needs
     * whichever of the two it picks to be set.
     */
    private var fallbackText: String? = null

    fun setShowHeader(show: Boolean) {
        this.showHeader = show
    }

    /**
     * A non-null variant also makes the message a DialogMessageView instead of a plain
     * MessageView.
     */
    fun getVariant(): String? {
        return variant
    }

    /** The link the dialog's link views open (LinkLauncher). */
    fun setVariant(link: String?) {
        this.variant = link
    }

    /** The dialog builds its whole view in onCreateDialog. */
    override fun createContentView(): android.view.View? = null

    /**
     * These options default to true and null; onCreateDialog reads them only while it builds the
     * views, so set them before the dialog is created.
     */
    private var showHeader: Boolean = true
    private var showLink: Boolean = true
    private var variant: String? = null
    private var showNeutralButton: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Restoring comes first, so the saved texts and reload flag are in place before any view
        // reads them.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }

        // When getEmptyKey returns null, the session is started again before the licence checks
        // below; getCalculatorActivity must return an activity here.
        if (RemoteConfigHelper.getEmptyKey() == null) {
            DensityScaler.getCalculatorActivity()!!.reinitialize()
        }

        val scaler = DensityScaler
        val textMediumStyle = scaler.findStyle(android.R.attr.textAppearanceMedium)
        val textSmallStyle = scaler.findStyle(android.R.attr.textAppearanceSmall)

        val scheme = ColorScheme.DIALOG
        val palette = scaler.getScaleStyle(scheme)!!
        // The colour may be null; only the header views use it, and they force it non-null, so a
        // missing colour fails only when showHeader is true.
        val color = palette.getInteger("")

        val builder = AlertDialog.Builder(context)
        // This is 15 dp as whole pixels, used for outer and row padding; it is halved by integer
        // division for the smaller gaps, e.g. 31 px gives 15.
        val padding = scaler.dpToPx(15f).toInt()

        val wrapper = DialogContainer(context)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, 0)

        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val appContext = AppContext

        // The header takes the first text only when the app is licensed and the scope is not
        // DISABLED; if either check fails, it takes the second.
        val isLicensedFinal = RemoteConfigHelper.isLicensed()
        val isDisabledKey = RemoteConfigHelper.getScope() == DeviceType.DISABLED

        // Determine header text
        val headerText = if (isLicensedFinal && !isDisabledKey) {
            appContext.format2(TextCodecC.decode(""), arrayOf())
        } else {
            appContext.format2(Lookup.decode(""), arrayOf())
        }

        if (showHeader) {
            val headerTitle = TextView(context)
            headerTitle.text = headerText
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
            headerTitle.setTypeface(headerTitle.typeface, Typeface.BOLD)
            headerTitle.setTextColor(color!!)
            headerTitle.gravity = Gravity.CENTER_HORIZONTAL
            headerTitle.setPadding(0, 0, 0, padding)
            content.addView(headerTitle, lp)

            val headerMessage = TextView(context)
            headerMessage.text = appContext.format2(TextCodecC.decode(""), arrayOf(RemoteConfigHelper.getEmptyKey()))
            headerMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            headerMessage.setTextColor(color)
            headerMessage.gravity = Gravity.CENTER_HORIZONTAL
            headerMessage.setPadding(0, 0, 0, padding)
            content.addView(headerMessage, lp)

            DialogStyler.addSeparator(content, null)
        }

        // Expired or unverified shows fallbackText, otherwise titleText; the !! throws if the
        // chosen text was neither set nor restored.
        val message = if (RemoteConfigHelper.isExpired() || RemoteConfigHelper.isUnverified()) {
            fallbackText!!
        } else {
            titleText!!
        }

        // The message is formatted with the version code, version name and header text, then
        // filtered. plain is true only when an active editor's filter is STANDARD, so it is false
        // when no editor is active.
        val valueStr = KeyTableFormatter.format(
            appContext.format(message, CalculatorActivity.getVersionCode(), MathSymbols.getVersionName(), headerText),
            BaseEditor.getActive()?.getFilter() == EditorMode.STANDARD,
            RemoteConfigHelper.getScope() == DeviceType.DISABLED
        )

        val messageView = if (variant != null) {
            DialogMessageView(this, context, scheme)
        } else {
            MessageView(context, scheme)
        }
        messageView.applyTextStyle(textMediumStyle)
        messageView.setMessage(valueStr)

        // Reused below for the link and the key detail rows
        var textLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Add top padding if header is missing
        val topPadding = if (showHeader) 0 else padding

        messageView.setPadding(0, topPadding, 0, padding / 2)
        content.addView(messageView, textLp)

        if (showLink) {
            val url = RemoteConfigHelper.getLink()
            val linkText = LinkLauncher(this, url, context, scheme)
            val displayText = "" + url + ""
            val identity = CsvOptions(scheme, displayText, textMediumStyle, "", null, 0)
            linkText.setLinkOptions(identity)
            // From here textLp is wrap-content and centred, so the key detail rows below use it
            // whenever the link is shown; without the link they span the full width.
            textLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textLp.gravity = Gravity.CENTER_HORIZONTAL
            linkText.setPadding(0, 0, 0, padding)
            content.addView(linkText, textLp)
        }

        // Only a DISABLED scope adds the key detail rows, and getKeyDetails must then return
        // non-null.
        if (RemoteConfigHelper.getScope() == DeviceType.DISABLED) {
            DialogStyler.addSeparator(content, null)

            val reasonView = CsvDialogView.createRow(
                requireContext(),
                TextCodecC.decode(""),
                RemoteConfigHelper.getKeyDetails()!!,
                textSmallStyle,
                Lookup.decode("")
            )
            reasonView.setPadding(0, padding / 2, 0, padding / 2)
            content.addView(reasonView, textLp)

            val instructionView = CsvDialogView.createRow(
                requireContext(),
                Lookup.decode(""),
                MathSymbols.getInstallId(),
                textSmallStyle,
                TextCodecC.decode("")
            )
            instructionView.setPadding(0, 0, 0, padding)
            content.addView(instructionView, textLp)
        }

        wrapper.addView(content)

        builder.setView(wrapper)

        // Like any AlertDialog button it also dismisses the dialog; with reloadOnClose false,
        // dismissing is all it does.
        builder.setPositiveButton(appContext.format2(Lookup.decode(""), arrayOf())) { _, _ ->
            reloadActivity()
        }

        // The upgrade button needs showNeutralButton plus expired, unverified or restricted.
        // Otherwise, e.g. expired with showNeutralButton false, the e-mail button appears if
        // neutralLabel is set, and supportEmail must then be set too.
        if (showNeutralButton && (RemoteConfigHelper.isExpired() || RemoteConfigHelper.isUnverified() || RemoteConfigHelper.isRestricted())) {
            builder.setNeutralButton(appContext.format2(TextCodecC.decode(""), arrayOf())) { _, _ ->
                openUpgrade()
            }
        } else {
            neutralLabel?.let {
                builder.setNeutralButton(appContext.format2(it, arrayOf())) { _, _ ->
                    DialogStyler.sendEmail(requireContext(), supportEmail!!, TextCodecC.decode(""))
                }
            }
        }

        val dialog = builder.create()
        // Styling waits until the dialog shows, when the built dialog and its buttons exist.
        dialog.setOnShowListener {
            DialogStyler.styleDialog(dialog)
        }
        return dialog
    }

    fun setReloadOnClose(reload: Boolean) {
        this.reloadOnClose = reload
    }

    fun setTitleText(title: String?) {
        this.titleText = title
    }

    fun setNeutralLabel(label: String?) {
        this.neutralLabel = label
    }

    fun setShowNeutralButton(show: Boolean) {
        this.showNeutralButton = show
    }

    private fun openUpgrade() {
        UpgradeActivity.start(TextCodecC.decode(""), Lookup.decode(""), false)
    }

    /**
     * Does nothing unless reloadOnClose is set, and then the calculator activity must be
     * available.
     */
    private fun reloadActivity() {
        if (reloadOnClose) {
            DensityScaler.getCalculatorActivity()!!.restart()
        }
    }

    fun setSupportEmail(email: String?) {
        this.supportEmail = email
    }

    fun setShowLink(show: Boolean) {
        this.showLink = show
    }

    fun setFallbackText(text: String?) {
        this.fallbackText = text
    }

    /**
     * Only titleText, fallbackText and reloadOnClose are written; the other options are not kept
     * in the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("", titleText)
        outState.putString("", fallbackText)
        outState.putBoolean("", reloadOnClose)
    }

    /**
     * onCreateDialog calls this when a saved bundle exists; it reads back what onSaveInstanceState
     * writes.
     */
    fun restoreState(savedInstanceState: Bundle) {
        titleText = savedInstanceState.getString("")
        fallbackText = savedInstanceState.getString("")
        reloadOnClose = savedInstanceState.getBoolean("", false)
    }
}

/** The text size (px) of a text appearance attribute of the theme, as this dialog names it. */
private fun ScreenUtils.findStyle(attr: Int): Float = getAttrDimensionPixels(attr)

/** The licence text with the edition's marked parts kept or dropped and its key tables written out. */
private fun KeyTableFormatter.Companion.format(text: String, plain: Boolean, disabled: Boolean): String =
    KeyTableFormatter(plain).expandKeyTableRefs(TextMarkupFilter().stripMarkedText(text, plain, disabled))

/**
 * The pixel size is truncated to Int, e.g. 42.7 becomes 42.
 */
private fun RichTextView.applyTextStyle(size: Float) = setTextSize(size.toInt())

private fun RichTextView.setMessage(text: String?) = setText(text)

/** Shows the link in [options]' style; a press opens it (reset). */
private fun RichTextView.setLinkOptions(options: CsvOptions) {
    // Clearing first leaves a single link view when this is called more than once.
    removeAllViews()
    // The options must carry a mode, or the !! throws.
    val view = CsvDialogView(context, options.mode!!)
    view.setContent(options)
    addView(view)
    setOnClickListener { reset() }
}

/** The activity starts its session again (the licence state is read anew). */
private fun CalculatorActivity.reinitialize() = initSession()

/** The activity is made again, so the new licence state takes effect. */
private fun CalculatorActivity.restart() = recreate()
