/*
 * Dialog that lets the user page through themes and apply one. onCreateDialog builds a scrolling
 * layout with the pager and a dot indicator, and restores the saved page. It also attaches the
 * positive-button handler once the dialog shows, so selectTheme handles that click. selectTheme
 * either sends the user to the upgrade screen or stores the theme name, re-enables the editor and
 * reapplies the theme.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.viewpager.widget.ViewPager

import cz.syredex.view.upgrade.UpgradeActivity

import cz.syredex.R

class ThemeDialog : BaseDialogFragment() {

    lateinit var themePager: ViewPager
    lateinit var pagerAdapter: ThemePagerAdapter

    /**
     * Reads the theme at the given page index. A theme that is not visible, when no upgrade is
     * available, sends the user to the upgrade screen instead of being applied.
     */
    fun selectTheme(position: Int) {
        val oldSkin = pagerAdapter.getThemeAt(position)!!

        if (!oldSkin.visible && !RemoteConfigHelper.isUpgradeAvailable()) {
            dismissSafely()
            openUpgrade()
            return
        }

        val calculatorState = ScreenUtils.instance.calculatorState!!
        // This value is read before setThemeName runs. It is then passed to applyTheme once the
        // new name has been stored.
        val oldPosition = calculatorState.resolveTheme()

        AppContainer.instance.setThemeName(oldSkin.name)

        val editor = BaseEditor.companion.mode!!
        editor.setEnabled(true)

        calculatorState.applyTheme(oldPosition!!)
        dismissSafely()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.debug(Animator.decodeString(""))
        val screen = ScreenUtils.instance
        val context = screen.getCalculatorActivity()
        val builder = AlertDialog.Builder(context)
        val texts = AppContext.instance
        builder.setTitle(texts.format2(xorString("")))

        val svTheme = ScrollView(context)
        ViewHelper.configureView(svTheme, true)
        val tvContainer = LinearLayout(context)
        ViewHelper.configureView(tvContainer, true)
        tvContainer.orientation = LinearLayout.VERTICAL

        themePager = ViewPager(context!!)
        themePager.id = R.id.themeDialogVP

        // --- ADAPTER DISPLAY ---
        pagerAdapter = ThemePagerAdapter(this)
        themePager.adapter = pagerAdapter

        // The pager opens on the page that matches the current primary scale label.
        themePager.currentItem = pagerAdapter.indexOfTheme(screen.getScaleLabel(ColorScheme.PRIMARY)!!)

        // The pager height is a fraction of the screen height: a screen 2000 px tall with a ratio
        // of 0.6 gives 1200 px.
        val height = (screen.getScreenSize(true).y * dialogHeightRatio).toInt()
        tvContainer.addView(themePager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))

        val indic = PageIndicator(context)
        indic.setViewPager(themePager)
        val dotColor = screen.getScaleStyle(ColorScheme.SECONDARY)!!.getInteger("")!!
        indic.setDotColor(dotColor)
        val margin = screen.dpToPx(12f).toInt()
        indic.setPadding(0, margin, 0, margin)
        indic.setDotSize(screen.dpToPx(6f))
        indic.setDotSpacing(screen.dpToPx(2f))

        tvContainer.addView(indic)
        svTheme.addView(tvContainer)
        builder.setView(svTheme)

        // The listener is null here. The real listener is attached in onShowListener, so clicks
        // reach selectTheme instead of dismissing the dialog automatically.
        builder.setPositiveButton(texts.format2(Animator.decodeString("")), null)
        builder.setNegativeButton(texts.format2(xorString(""))) {
            _, _ ->
            Logger.instance.debug(Animator.decodeString(""))
            dismissSafely()
        }

        // This runs after themePager exists, because restoreState sets the pager's current page.
        if (savedInstanceState != null) restoreState(savedInstanceState)

        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                Logger.instance.debug(xorString(""))
                selectTheme(this.themePager.currentItem)
            }
            DialogStyler.instance.tintDialogBackground(dialog)
        }
        return dialog
    }

    override fun createContentView(): android.view.View? = null

    fun restoreState(savedInstanceState: Bundle) {
        // A value of -1 means no page was saved, so the initial theme position stays.
        val ptPosition = savedInstanceState.getInt("", -1)
        if (ptPosition != -1) {
            themePager.currentItem = ptPosition
        }
    }

    private fun openUpgrade() {
        UpgradeActivity.show(Animator.decodeString(""), xorString(""), true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The guard covers state saves that happen before onCreateDialog has created the pager.
        if (::themePager.isInitialized) outState.putInt("", themePager.currentItem)
    }

    companion object {
        // the dialog's string decoder is lost: it hands its input back
        private fun xorString(text: String): String = text

        /**
         * Computed once, when the companion object loads: 0.5 on COMPACT devices and 0.6 on all
         * others.
         */
        val dialogHeightRatio: Float = if (RemoteConfigHelper.getScope() != DeviceType.COMPACT) {
            0.6f
        } else {
            0.5f
        }
    }

}
