/*
 * Builds the calculator's popup menus and sends every choice made in them back through one
 * callback, accept(type, value). Each show or build method creates a PopupMenu dialog and fills it
 * with rows. Each row carries an integer action code that says what was picked. The dialog is then
 * anchored on a button of the BaseCalcView. accept maps fixed codes to dialogs, activities or
 * controller calls, and maps ranges of codes back to indexed items: operators from 1000, history
 * entries from 10000 and tokens from 20000. The presenter reads from the callbacks object, from
 * BaseEditor.locator's current editor and from AppSettings2's session. The add* helpers write the
 * action codes, so they must stay in step with the ranges that accept decodes.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cz.syredex.view.about.AboutActivity
import cz.syredex.view.help.HelpActivity
import cz.syredex.view.settings.SettingsActivity
import cz.syredex.view.upgrade.UpgradeActivity
import cz.syredex.R

/**
 * callbacks may be null, but most methods dereference it with !!, so they need a presenter that
 * has callbacks. The companion instance has none and suits only the methods that never touch
 * callbacks.
 */
class MainMenuPresenter(var callbacks: CalculatorCallbacks?) : ValueAcceptor {

    fun dismissMenu() {
        // The safe call makes this do nothing when there are no callbacks; accept code 87 reaches
        // it.
        callbacks?.setMenuVisible(false)
    }

    fun openThemeDialog() {
        ThemeDialog().showSafely("")
    }

    fun openCalculatorModeDialog() {
        CalculatorModeDialog().showSafely("")
    }

    fun openStepNavigator() {
        StepNavigator().start()
    }

    /**
     * Switches the controller's mode from one alignment to another. It then refreshes the
     * context-menu button's indicator, if that button has one, so the indicator shows the new
     * mode. Codes 101 to 106 in accept call this. It throws if the controller, calcView or
     * calcView.contextMenuButton is null.
     */
    fun applySwipe(controller: ControllerApi?, calcView: BaseCalcView?, from: Alignment, to: Alignment) {
        controller!!.changeMode(from, to)
        val button = calcView!!.contextMenuButton!!
        if (button.indicator != null) button.indicator!!.refresh()
    }

    fun openSettings() {
        // The calculator activity from the ScreenUtils singleton is both the Intent's context and
        // the starter. The !! throws if no activity is registered.
        val activity = ScreenUtils.instance.calculatorActivity
        activity!!.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    fun openHelp() {
        val activity = ScreenUtils.instance.calculatorActivity
        activity!!.startActivity(Intent(activity, HelpActivity::class.java))
    }

    fun openUpgrade() {
        val activity = ScreenUtils.instance.calculatorActivity!!
        if (activity.getSettings().isAdSupported()) UpgradeActivity.show(ModelHolder.decodeString(""), ViewHelper.decodeText(""), true) else UpgradeActivity.show(ModelHolder.decodeString(""), ViewHelper.decodeText(""), true)
    }

    fun showPrompt() {
        ItemPickerDialog().showSafely("")
    }

    fun openAbout() {
        AboutActivity.show()
    }

    fun openLayoutSettings() {
        LayoutSettingsDialog().showSafely("")
    }

    fun openRating() {
        // Resets the shared SessionHolder; accept code 35 reaches it.
        SessionHolder.instance.reset()
    }

    /**
     * Returns the KeyCodes that the item-group menu may list, walking KeyCode.values() in
     * declaration order. Each item's flags are tested in turn. The visibility bits come first,
     * then 0x80 (busy only), 0x20 and 0x40 (source direction), 0x1c (allowed filters) and 0x100
     * (not in compact mode). Example: flags 0x25 = 1 + 4 + 0x20. The item passes the hidden
     * checks, needs a REVERSED source and is kept under the STANDARD filter, but under STACK it is
     * dropped because bit 8 is clear.
     */
    fun filterItems(calcView: BaseCalcView?): List<KeyCode> {
        val controller = calcView!!.renderer
        val behavior = calcView.behavior
        val isLandscape = ViewSettings.defaults.isLandscape()
        val isReversed = controller!!.getSource() === Direction.REVERSED
        // The hidden set depends on orientation and on whether the source is reversed. The !!
        // throws if the behavior returns null.
        val hidden = behavior!!.getHiddenKeys(isLandscape, isReversed)!!
        val result = ArrayList<KeyCode>()
        for (item in KeyCode.values()) {
            val flags = item.flags
            // the two lowest bits: 0 = never listed, 1 = listed unless hidden by the behavior
            val visibility = flags and 3
            if (visibility == 0) continue
            // Visibility values 2 and 3 skip every hidden-key check below and go straight to the
            // flag tests.
            if (visibility == 1) {
                if (hidden.contains(item)) continue
                // Each group rule drops a whole group when the key standing for it is hidden.
                // Group d is split by membership in menuGroupA and menuGroupB, each with its own
                // key.
                if (item.getGroup() === MenuGroup.G && hidden.contains(KeyCode.Mc)) continue
                if (item.getGroup() === MenuGroup.Q && hidden.contains(KeyCode.MC)) continue
                if (item.getGroup() === MenuGroup.l && hidden.contains(KeyCode.BC)) continue
                if (item.getGroup() === MenuGroup.d && hidden.contains(KeyCode.h) && menuGroupA.contains(item)) continue
                if (item.getGroup() === MenuGroup.d && hidden.contains(KeyCode.BA) && menuGroupB.contains(item)) continue
                if (item.getGroup() === MenuGroup.J && hidden.contains(KeyCode.ja)) continue
                if (item.getGroup() === MenuGroup.f && hidden.contains(KeyCode.uc)) continue
                if (item.getGroup() === MenuGroup.M && (hidden.contains(KeyCode.fc) || hidden.contains(KeyCode.sd))) continue
                if (item.getGroup() === MenuGroup.J && (hidden.contains(KeyCode.ja) || hidden.contains(KeyCode.sd))) continue
                // Group D items with visibility 1 are never listed, whatever the hidden set.
                if (item.getGroup() === MenuGroup.D) continue
            }
            // An item with 0x80 appears only while the controller reports busy.
            if ((flags and 0x80) != 0 && !controller.isBusy()) continue
            if ((flags and 0x20) != 0 && controller.getSource() !== Direction.REVERSED) continue
            if ((flags and 0x40) != 0 && controller.getSource() === Direction.REVERSED) continue
            // Bits 4, 8 and 0x10 name the filters an item may appear under. When none of them is
            // set, the item appears under every filter. A filter other than STANDARD, STACK or
            // ALTERNATE passes in every case.
            if ((flags and 0x1c) != 0) {
                val filter = controller.getFilter()
                if (filter === CalcMode2.STANDARD && (flags and 4) == 0) continue
                if (filter === CalcMode2.STACK && (flags and 8) == 0) continue
                if (filter === CalcMode2.ALTERNATE && (flags and 0x10) == 0) continue
            }
            if ((flags and 0x100) != 0 && behavior.isCompactMode()) continue
            result.add(item)
        }
        return result
    }

    /**
     * Makes the submenu for one group from already filtered items. It returns null when no item
     * belongs to the group, so that showItemGroups can leave empty groups out.
     */
    fun buildGroupMenu(context: Context, items: List<KeyCode>, group: MenuGroup, controller: ControllerApi): PopupMenu? {
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle("" + group.name)
        var count = 0
        for (item in items) {
            if (item.getGroup() !== group) continue
            count++
            addMenuItem(context, menu, item, controller)
        }
        return if (count > 0) menu else null
    }

    fun buildMainMenu() {
        // Every menu opener returns early until the companion helper reports the activity ready.
        if (!companion.isActivityReady()) return
        val calcView = callbacks!!.calcView as BaseCalcView?
        val view = callbacks!!.anchorView as View?
        val context = view!!.context
        val editor = BaseEditor.locator.getState()!!
        val mode = editor.getFilter()
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.WITH_ICONS)
        // Each addItem code must match a branch in accept: 21 mode dialog, 78 layout settings, 5
        // theme, 36 settings, 87 dismiss, 19 item picker, 9 step navigator, 62 help, 33 about, 35
        // session reset, 94 upgrade.
        menu.addItem(context, 21, R.drawable.ic_subtitles_black_24dp, ModelHolder.decodeString(""), this, true)
        menu.addItem(context, 78, R.drawable.ic_tablet_android_black_24dp, ViewHelper.decodeText(""), this, true)
        menu.addItem(context, 5, R.drawable.ic_style_black_24dp, ModelHolder.decodeString(""), this, true)
        menu.addItem(context, 36, R.drawable.ic_settings_black_24dp, ViewHelper.decodeText(""), this, true)
        menu.addSeparator(context, true)
        menu.addItem(context, 87, R.drawable.ic_history_black_24dp, ModelHolder.decodeString(""), this, true)
        // Code 19 is left out under the STACK filter.
        if (mode !== CalcMode2.STACK) menu.addItem(context, 19, R.drawable.ic_content_copy_black_24dp, ViewHelper.decodeText(""), this, true)
        menu.addSeparator(context, true)
        menu.addItem(context, 9, R.drawable.ic_runner_black_24dp, ModelHolder.decodeString(""), this, true)
        menu.addItem(context, 62, R.drawable.ic_help_black_24dp, ViewHelper.decodeText(""), this, true)
        menu.addSeparator(context, true)
        menu.addItem(context, 33, R.drawable.ic_stars_black_24dp, ModelHolder.decodeString(""), this, true)
        // Codes 35 and 94 appear only while RemoteConfigHelper.isEnabled() is false. Code 35 also
        // needs the RESTORE_SUPPORTED scope.
        if (!RemoteConfigHelper.isEnabled()) {
            if (RemoteConfigHelper.getScope() === DeviceType.RESTORE_SUPPORTED) menu.addItem(context, 35, R.drawable.ic_restore_black_24dp, ViewHelper.decodeText(""), this, true)
            menu.addItem(context, 94, R.drawable.ic_flight_takeoff_black_24dp, ModelHolder.decodeString(""), this, true)
        }
        menu.show(calcView!!.mainMenuButton!!, true, true)
    }

    /** Whether a menu can open now (the calculator is in front and ready). */
    fun isEnabled(): Boolean = companion.isActivityReady()

    /** The main menu (the calculator's menu key and its menu dialog open the same one). */
    fun showMainDialog() = buildMainMenu()

    /**
     * Handles the action code of any row built by this presenter. Fixed codes are checked first,
     * then the ranges in the else branch, from lowest to highest. Every handled code returns true.
     */
    override fun accept(type: Int, value: Any?): Boolean {
        Logger.debug.log("" + type)
        val controller = callbacks!!.controller
        val calcView = callbacks!!.calcView as BaseCalcView?
        when (type) {
            5 -> {
                openThemeDialog()
                return true
            }
            9 -> {
                openStepNavigator()
                return true
            }
            19 -> {
                showPrompt()
                return true
            }
            21 -> {
                openCalculatorModeDialog()
                return true
            }
            33 -> {
                openAbout()
                return true
            }
            62 -> {
                openHelp()
                return true
            }
            78 -> {
                openLayoutSettings()
                return true
            }
            87 -> {
                dismissMenu()
                return true
            }
            94 -> {
                openUpgrade()
                return true
            }
            35 -> {
                openRating()
                return true
            }
            36 -> {
                openSettings()
                return true
            }
            101 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_RIGHT, Alignment.ALIGN_LEFT)
                return true
            }
            102 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_RIGHT, Alignment.ALIGN_DEFAULT)
                return true
            }
            103 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_LEFT, Alignment.ALIGN_RIGHT)
                return true
            }
            104 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_LEFT, Alignment.ALIGN_DEFAULT)
                return true
            }
            105 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_DEFAULT, Alignment.ALIGN_RIGHT)
                return true
            }
            106 -> {
                applySwipe(controller, calcView, Alignment.ALIGN_DEFAULT, Alignment.ALIGN_LEFT)
                return true
            }
            201 -> {
                controller!!.bindTrack(EntryKind.DEFAULT, null)
                return true
            }
            202 -> {
                controller!!.bindTrack(EntryKind.ALTERNATE, null)
                return true
            }
            203 -> {
                controller!!.bindTrack(EntryKind.ALTERNATE_FULL, null)
                return true
            }
            204 -> {
                controller!!.bindTrack(EntryKind.FULL, null)
                return true
            }
            205 -> {
                controller!!.bindTrack(EntryKind.STACK, null)
                return true
            }
            301 -> {
                companion.applyTo(controller, calcView, Dictionary.LEVEL_LOWEST)
                return true
            }
            302 -> {
                companion.applyTo(controller, calcView, Dictionary.LEVEL_LOW)
                return true
            }
            303 -> {
                companion.applyTo(controller, calcView, Dictionary.LEVEL_MIDDLE)
                return true
            }
            304 -> {
                companion.applyTo(controller, calcView, Dictionary.LEVEL_HIGH)
                return true
            }
            305 -> {
                companion.applyTo(controller, calcView, Dictionary.LEVEL_HIGHEST)
                return true
            }
            401 -> {
                applyToggles(false, null)
                return true
            }
            402 -> {
                applyToggles(true, null)
                return true
            }
            403 -> {
                applyToggles(null, true)
                return true
            }
            404 -> {
                applyToggles(null, false)
                return true
            }
            601 -> {
                onToggleOption(Operator.RESTRICTED_TOOL)
                return true
            }
            602 -> {
                onToggleOption(Operator.RESTRICTED_TOOL_ALT)
                return true
            }
            603 -> {
                onToggleOption(Operator.FREE_TOOL)
                return true
            }
            604 -> {
                onToggleOption(Operator.RESTRICTED_TOOL_EXTRA)
                return true
            }
            else -> {
                // addMenuRow writes offset + 450, so offsets from -45 through 49 land here and
                // come back as the offset. Example: offset -3 becomes code 447, which calls
                // hasItemAt(-3).
                if (type >= 405 && type < 500) {
                    controller!!.hasItemAt(type - 450)
                    return true
                }
                // addTaggedRow writes index + 500. The value is cast to String, which throws if it
                // is null or of another type.
                if (type >= 500 && type < 1000) {
                    controller!!.setTitle(value as String)
                    return true
                }
                // addMenuItem writes operator ordinal + 1000. This lookup therefore depends on
                // getAll() listing operators in ordinal order.
                if (type >= 1000 && type < 10000) {
                    val operator = Operator.getAll().get(type - 1000)
                    controller!!.applyStateLabel(operator, null)
                    return true
                }
                // The index is a position in the cursor history's entry list, as numbered by
                // addHistoryEntries.
                if (type >= 10000 && type < 20000) {
                    val cursor = controller!!.getCursor()!!
                    val item = cursor.getHistory().getEntry(type - 10000)
                    controller.applyStateLabel(Operator.INSERT_HISTORY_NAME, item.name)
                    return true
                }
                // The index is a position in the session's token list, as numbered by addEntries.
                // There is no upper bound, so every code from 20000 up is treated as a token
                // index.
                if (type >= 20000) {
                    val entry = AppSettings2.getSession().getTokens().getEntry(type - 20000)
                    controller!!.applyStateLabel(Operator.INSERT_ENTRY, entry.title)
                    return true
                }
            }
        }
        // A code below 405 that matches no fixed branch reaches this line and reports the
        // selection as not handled.
        return false
    }

    /**
     * The three RESTRICTED operators open an OperatorDialog instead of applying while the session
     * has no result. Every other operator, and these three once a result exists, goes straight to
     * controller.applyState.
     */
    fun onToggleOption(operator: Operator) {
        val controller = callbacks!!.controller
        if ((operator === Operator.RESTRICTED_TOOL || operator === Operator.RESTRICTED_TOOL_ALT || operator === Operator.RESTRICTED_TOOL_EXTRA) && !AppSettings2.getSession().isHasResult()) {
            val dialog = OperatorDialog()
            dialog.setOperator(operator)
            dialog.showSafely("")
        } else {
            controller!!.applyState(operator)
        }
    }

    /**
     * The label is the key name formatted twice, joined by two spaces. An operator the controller
     * does not accept is still listed but marked disabled. Its code is ordinal + 1000.
     */
    fun addMenuItem(context: Context, menu: PopupMenu, item: KeyCode, controller: ControllerApi) {
        val name = item.name
        val localeText = LocaleText.getInstance()
        val label = "" + localeText.format("" + name + "", *arrayOf<Any>()) + "  " + localeText.format("" + name, *arrayOf<Any>())
        val itemView = menu.addAction(context, item.getOperator().ordinal + 1000, label, this)
        if (!controller.accepts(item.getOperator())) menu.markDisabled(itemView)
    }

    /**
     * One row of the entry-kind picker: a header label next to an ExpressionView that previews the
     * builder's expression in the given entry kind. The hint text is passed as the header's format
     * argument. The row for the editor's current policy receives focus, which marks the current
     * choice.
     */
    fun addPickerRow(context: Context, acceptor: ValueAcceptor, menu: PopupMenu, action: Int, headerFormat: String, entryKind: EntryKind, builder: Builder?, width: Int) {
        val editor = BaseEditor.locator.getState()!!
        val dictionary = editor.getDictionary()
        val defaultKind = editor.getPolicy()
        val row = LinearLayout(context)
        val theme = Theme.DEFAULT
        val header = ContextActionBase(context, theme)
        val localeText = LocaleText.getInstance()
        val hint = localeText.format(ModelHolder.decodeString(""), *arrayOf<Any>())
        header.setContent(PopupMenu.createLabel(localeText.format(headerFormat, *arrayOf<Any>(hint)), false))
        row.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })
        val view = ExpressionView(context, theme, builder, entryKind, dictionary, 40, width)
        row.addView(view)
        val itemView = menu.addRow(context, action, -1, row, acceptor, false)
        if (entryKind === defaultKind) itemView.requestFocus()
    }

    /**
     * Like addPickerRow, but it previews a given Dictionary level instead of the editor's own, and
     * formats the header with the number 30. Focus goes to the row whose level equals the editor's
     * current dictionary.
     */
    fun addSidePickerRow(context: Context, acceptor: ValueAcceptor, menu: PopupMenu, action: Int, headerFormat: String, entryKind: EntryKind, dictionary: Dictionary, builder: Builder?, width: Int) {
        val editor = BaseEditor.locator.getState()!!
        val current = editor.getDictionary()
        val theme = Theme.DEFAULT
        val row = LinearLayout(context)
        val header = ContextActionBase(context, theme)
        header.setContent(PopupMenu.createLabel(LocaleText.getInstance().format(headerFormat, *arrayOf<Any>(30)), false))
        row.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })
        val view = ExpressionView(context, theme, builder, entryKind, dictionary, 40, width)
        row.addView(view)
        val itemView = menu.addRow(context, action, -1, row, acceptor, false)
        if (dictionary === current) {
            // In touch mode, requestFocus succeeds only on a view that is focusable in touch mode.
            // The flag is switched on just for the call, then switched off again.
            itemView.setFocusableInTouchMode(true)
            itemView.requestFocus()
            itemView.setFocusableInTouchMode(false)
        }
    }

    fun addMenuRow(context: Context, acceptor: ValueAcceptor, menu: PopupMenu, label: String, code: Int) {
        val localeText = LocaleText.getInstance()
        val bullet = "" + localeText.format("" + label + "", *arrayOf<Any>()) + "" + localeText.format("" + label + "", *arrayOf<Any>()) + "" + localeText.format(ViewHelper.decodeText(""), *arrayOf<Any>()) + code
        // accept decodes code + 450 by subtracting 450 again.
        menu.addAction(context, code + 450, bullet, acceptor)
    }

    fun addTaggedRow(context: Context, acceptor: ValueAcceptor, menu: PopupMenu, index: Int, tag: String?) {
        // When no tag is given, the row falls back to the name for its index. The !! throws if
        // that lookup returns null.
        val label = tag ?: AppContext.nameForCode(index)!!
        val itemView = menu.addAction(context, index + 500, label, acceptor)
        itemView.setTag(label)
    }

    /**
     * Lists history entries. flag = true keeps entries with arguments and false keeps those
     * without. Keywords are always skipped.
     */
    fun addHistoryEntries(context: Context, menu: PopupMenu, flag: Boolean) {
        val editor = BaseEditor.locator.getState()!!
        val cursor = editor.getCursor()!!
        var action = 10000
        for (entry in cursor.getHistory().getEntries()) {
            // The counter also advances for skipped entries. Without that, codes would drift from
            // entry positions, and accept would pick the wrong entry by index.
            if (entry.isKeyword() || entry.hasArguments() != flag) { action++; continue }
            val name = entry.name
            menu.addAction(context, action++, "" + name + "" + name, this)
        }
    }

    /**
     * Every token entry is listed, and code 20000 + i maps to position i.
     */
    fun addEntries(context: Context, menu: PopupMenu) {
        var action = 20000
        for (entry in AppSettings2.getSession().getTokens().getEntries()) {
            val visible = Defaults4.DEFAULT.format(entry)
            menu.addAction(context, action++, "" + visible + "" + visible, this)
        }
    }

    /**
     * A null argument leaves that setting unchanged. Example: code 401 calls applyToggles(false,
     * null), which only turns round-half-up off. The style menu is then built again so it shows
     * the new state, and its list is scrolled to the end.
     */
    fun applyToggles(roundHalfUp: Boolean?, autoScale: Boolean?) {
        if (roundHalfUp != null) AppSettings2.getSession().setRoundHalfUp(roundHalfUp)
        if (autoScale != null) AppSettings2.getSession().setAutoScale(autoScale)
        val editor = BaseEditor.locator.getState()
        editor!!.requestRefresh(true)
        val menu = buildStyleMenu()
        if (menu != null) {
            val scroller = menu.findViewById<ScrollView>(R.id.menu_scroller)!!
            // The 50 ms delay lets the new dialog lay out before fullScroll runs. The !! above
            // throws if the layout has no menu_scroller.
            scroller.postDelayed({ scrollToBottom(scroller) }, 50L)
        }
    }

    /**
     * Lists a fixed array of keys in the given order, without filterItems. Keys the controller
     * does not accept still appear, disabled.
     */
    fun showMenuItems(items: Array<KeyCode>, header: String, anchor: View) {
        if (!companion.isActivityReady()) return
        val calcView = callbacks!!.calcView!! as BaseCalcView
        val context = (callbacks!!.anchorView as View).context
        val controller = calcView.renderer!!
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(header)
        for (item in items) addMenuItem(context, menu, item, controller)
        menu.show(anchor, true, true)
    }

    /**
     * Walks KeyCode.values() in declaration order and keeps one group. It skips the keys in hidden
     * and adds a separator just before each key in sep. anchor must not be null.
     */
    fun showGroupMenu(group: MenuGroup, header: String, hidden: Array<KeyCode>?, sep: Array<KeyCode>?, anchor: View?) {
        if (!companion.isActivityReady()) return
        val calcView = callbacks!!.calcView!! as BaseCalcView
        val context = (callbacks!!.anchorView as View?)!!.context
        val controller = calcView.renderer!!
        val items = KeyCode.values()
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(header)
        for (item in items) {
            if (item.getGroup() !== group) continue
            if (hidden != null && hidden.contains(item)) continue
            if (sep != null && sep.contains(item)) menu.addSeparator(context, true)
            addMenuItem(context, menu, item, controller)
        }
        menu.show(anchor!!, true, true)
    }

    /**
     * Lists history entries (see addHistoryEntries for flag) under the given header.
     */
    fun showTextMenu(header: String, flag: Boolean, anchor: View) {
        if (!companion.isActivityReady()) return
        val view = (callbacks!!.anchorView as View?)!!
        val context = view.context
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(header)
        addHistoryEntries(context, menu, flag)
        menu.show(anchor, true, true)
    }

    /**
     * Offers entry kinds 201 to 205, each row previewing the current expression in that kind.
     * Alternate rows use the STACK unit under the STACK filter and the ALTERNATE unit otherwise.
     * The STACK row needs both a visible session and the STACK filter. If prepareTrack returns
     * null, the rows get a null builder.
     */
    fun showPopup(view: View, flag: Boolean, flag2: Boolean) {
        if (!companion.isActivityReady()) return
        val editor = BaseEditor.locator.getState()
        val anchor = (callbacks!!.anchorView as View?)!!
        val width = anchor.width
        val context = anchor.context
        val mode = editor!!.getFilter()
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ModelHolder.decodeString(""))
        val unit = if (mode === CalcMode2.STACK) AngleUnit.STACK else AngleUnit.ALTERNATE
        val altTrack = prepareTrack(unit, editor.resolveMode(EntryKind.ALTERNATE))
        val track = prepareTrack(AngleUnit.STANDARD, editor.resolveMode(EntryKind.DEFAULT))
        addPickerRow(context, this, menu, 201, ViewHelper.decodeText(""), EntryKind.DEFAULT, track, width)
        val altLabel = if (mode === CalcMode2.STACK) ModelHolder.decodeString("") else ViewHelper.decodeText("")
        addPickerRow(context, this, menu, 202, altLabel, EntryKind.ALTERNATE, altTrack, width)
        addPickerRow(context, this, menu, 203, ModelHolder.decodeString(""), EntryKind.ALTERNATE_FULL, altTrack, width)
        addPickerRow(context, this, menu, 204, ViewHelper.decodeText(""), EntryKind.FULL, track, width)
        if (AppSettings2.getSession().isVisible() && mode === CalcMode2.STACK) {
            addPickerRow(context, this, menu, 205, ModelHolder.decodeString(""), EntryKind.STACK, track, width)
        }
        menu.show(view, flag, !flag2)
    }

    /**
     * Makes a preview Builder from a copy of the expression being edited. It returns null when the
     * cursor is not idle and has no edited node, or when there is no current page.
     */
    fun prepareTrack(unit: AngleUnit, flags: EvalFlags): Builder? {
        val locator = BaseEditor.locator
        val editor = locator.getState()!!
        val copy: Node?
        val calc: Calculator2
        // The node is read and copied, and the calculator derived, while holding the locator's
        // lock, so code that takes the same lock cannot change the node during the copy.
        synchronized(locator.getLock()) {
            var node: Node? = if (editor.getCursor() is CalcState) (editor.getCursor() as CalcState?)!!.getEditedNode() else null
            if (node == null) {
                if (editor.getCursor()!!.isNotIdle()) return null
                node = editor.getCurrentPage() ?: return null
            }
            // in stack mode the preview is taken from the stack's current node
            if (editor.getFilter() === CalcMode2.STACK) {
                // The cast throws if the cursor is not a Calculator while the STACK filter is
                // active.
                node = (editor.getCursor() as Calculator?)!!.store.currentRoot()
            }
            copy = node!!.copyNode(true)
            calc = editor.getSession2()!!.derive(unit, flags)
        }
        val isStack = editor.getFilter() === CalcMode2.STACK
        val sourceUnit = editor.unitFor(editor.getPolicy())
        // The copy is refreshed unless the filter is STACK and the unit equals the policy's unit.
        // Example: filter STACK with policy unit STACK and unit STACK skips the refresh. The same
        // filter with unit ALTERNATE refreshes.
        if (!isStack || sourceUnit != unit) copy!!.refresh(true)
        val tr = Builder(calc, copy, null, false)
        tr.setLocale(RemoteConfigHelper.getLocaleTag())
        tr.show()
        return tr
    }

    fun showFormatMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        // Lists history entries without arguments; showHelpMenu lists those with them.
        showTextMenu(ViewHelper.decodeText(""), false, calcView.formatButton!!)
    }

    fun showLayoutMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showMenuItems(menuGroupA, ViewHelper.decodeText(""), calcView.layoutButton!!)
    }

    fun showAdvancedMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showMenuItems(menuGroupC, ViewHelper.decodeText(""), calcView.advancedButton!!)
    }

    /**
     * Filters the keys once, then adds one submenu per MenuGroup in enum order. Groups left empty
     * by filterItems are left out.
     */
    fun showItemGroups() {
        val view = callbacks!!.anchorView as View?
        val context = view!!.context
        val calcView = (callbacks!!.calcView as BaseCalcView?)!!
        val controller = calcView.renderer!!
        val items = filterItems(calcView)
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ViewHelper.decodeText(""))
        for (group in MenuGroup.values()) {
            val sub = buildGroupMenu(context, items, group, controller)
            if (sub != null) menu.addSubmenu(context, -1, "" + group.name, sub)
        }
        menu.show(calcView.itemGroupsButton!!, true, true)
    }

    /**
     * The edit pair, 101 and 102, switches from ALIGN_RIGHT to ALIGN_LEFT or to ALIGN_DEFAULT.
     */
    fun addEditItems(menu: PopupMenu, acceptor: ValueAcceptor) {
        val context = menu.getContext()
        menu.addAction(context, 101, ViewHelper.decodeText(""), acceptor)
        menu.addAction(context, 102, ModelHolder.decodeString(""), acceptor)
    }

    /**
     * The navigation pair, 105 and 106, switches from ALIGN_DEFAULT to ALIGN_RIGHT or to
     * ALIGN_LEFT.
     */
    fun addNavigationItems(menu: PopupMenu, acceptor: ValueAcceptor) {
        val context = menu.getContext()
        menu.addAction(context, 105, ViewHelper.decodeText(""), acceptor)
        menu.addAction(context, 106, ModelHolder.decodeString(""), acceptor)
    }

    /**
     * The view pair, 103 and 104, switches from ALIGN_LEFT to ALIGN_RIGHT or to ALIGN_DEFAULT.
     */
    fun addViewItems(menu: PopupMenu, acceptor: ValueAcceptor) {
        val context = menu.getContext()
        menu.addAction(context, 103, ModelHolder.decodeString(""), acceptor)
        menu.addAction(context, 104, ViewHelper.decodeText(""), acceptor)
    }

    fun showSelectionMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        // Group Q with MC hidden, and a separator before each of the seven listed keys.
        showGroupMenu(
            MenuGroup.Q, ModelHolder.decodeString(""),
            arrayOf(KeyCode.MC),
            arrayOf(KeyCode.eA, KeyCode.Eb, KeyCode.ab, KeyCode.Rb, KeyCode.EC, KeyCode.pA, KeyCode.RB),
            calcView.selectionButton
        )
    }

    fun showContextMenu() {
        val view = callbacks!!.anchorView as View?
        val context = view!!.context
        val calcView = callbacks!!.calcView as BaseCalcView?
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ViewHelper.decodeText(""))
        val editor = BaseEditor.locator.getState()!!
        val cursor = editor.getCursor()!!
        // the current panel's own moves come first
        when (cursor.status.ordinal) {
            0 -> {
                addEditItems(menu, this)
                menu.addSeparator(context, true)
                addViewItems(menu, this)
                addNavigationItems(menu, this)
            }
            1 -> {
                addViewItems(menu, this)
                menu.addSeparator(context, true)
                addEditItems(menu, this)
                addNavigationItems(menu, this)
            }
            2 -> {
                addNavigationItems(menu, this)
                menu.addSeparator(context, true)
                addEditItems(menu, this)
                addViewItems(menu, this)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // Falls back to the whole calc view when there is no context-menu button.
        menu.show(calcView!!.contextMenuButton ?: calcView, true, true)
    }

    fun showViewMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        // filterItems applies the same kind of rule: it drops group l when BC is hidden, as the
        // display menu below does.
        showGroupMenu(MenuGroup.k, ModelHolder.decodeString(""), arrayOf(KeyCode.Yc), null, calcView.viewButton)
    }

    fun showDisplayMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showGroupMenu(MenuGroup.l, ViewHelper.decodeText(""), arrayOf(KeyCode.BC), null, calcView.displayButton)
    }

    /**
     * Offers five Dictionary levels, codes 301 to 305. Each row previews the same builder at its
     * own level, and the choice goes to companion.applyTo. The entry kind comes from the helper's
     * mode for the editor.
     */
    fun showAppearanceMenu() {
        val helper = companion
        if (!helper.isActivityReady()) return
        val editor = BaseEditor.locator.getState()
        val calcView = callbacks!!.calcView as BaseCalcView?
        val view = (callbacks!!.anchorView as View?)!!
        val width = view.width
        val kind = helper.getModeFor(editor)
        val context = view.context
        val tr = prepareTrack(AngleUnit.STANDARD, EvalFlags.PREVIEW)
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ViewHelper.decodeText(""))
        addSidePickerRow(context, this, menu, 301, ModelHolder.decodeString(""), kind, Dictionary.LEVEL_LOWEST, tr, width)
        addSidePickerRow(context, this, menu, 302, ViewHelper.decodeText(""), kind, Dictionary.LEVEL_LOW, tr, width)
        addSidePickerRow(context, this, menu, 303, ModelHolder.decodeString(""), kind, Dictionary.LEVEL_MIDDLE, tr, width)
        addSidePickerRow(context, this, menu, 304, ViewHelper.decodeText(""), kind, Dictionary.LEVEL_HIGH, tr, width)
        addSidePickerRow(context, this, menu, 305, ModelHolder.decodeString(""), kind, Dictionary.LEVEL_HIGHEST, tr, width)
        menu.show(calcView!!.appearanceButton ?: calcView, true, true)
    }

    fun showMemoryMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        // Group M with fc, td and HC hidden.
        showGroupMenu(MenuGroup.M, ModelHolder.decodeString(""), arrayOf(KeyCode.fc, KeyCode.td, KeyCode.HC), null, calcView.memoryButton)
    }

    fun showFormulaMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showMenuItems(menuGroupB, ModelHolder.decodeString(""), calcView.formulaButton!!)
    }

    fun showHelpMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showTextMenu(ModelHolder.decodeString(""), true, calcView.helpButton!!)
    }

    fun showExtraMenu() {
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showMenuItems(menuGroupD, ModelHolder.decodeString(""), calcView.extraButton!!)
    }

    /**
     * Lists the session's token entries under the ALT theme. Choosing one inserts its title
     * through accept.
     */
    fun showHistoryMenu() {
        if (!companion.isActivityReady()) return
        val calcView = callbacks!!.calcView!! as BaseCalcView
        val view = (callbacks!!.anchorView as View?)!!
        val context = view.context
        val menu = PopupMenu.createMenuDialog(context, Theme.ALT, MenuStyle.DEFAULT)
        menu.setTitle(ViewHelper.decodeText(""))
        addEntries(context, menu)
        menu.show(calcView.historyButton!!, true, true)
    }

    /**
     * When resources contains gA, gA is hidden as well and the separator before Od is dropped.
     * Example: a null or empty set hides only Mc and puts separators before Od, q and Sa.
     */
    fun showToolsMenu(resources: Set<KeyCode>?) {
        val hasExtras = resources?.contains(KeyCode.gA) == true
        val hidden = if (hasExtras) arrayOf(KeyCode.gA, KeyCode.Mc) else arrayOf(KeyCode.Mc)
        val sep = if (hasExtras) arrayOf(KeyCode.q, KeyCode.Sa) else arrayOf(KeyCode.Od, KeyCode.q, KeyCode.Sa)
        val calcView = callbacks!!.calcView!! as BaseCalcView
        showGroupMenu(MenuGroup.G, ViewHelper.decodeText(""), hidden, sep, calcView.toolsButton)
    }

    /**
     * Always makes count rows, codes 500 onward. Example: count 3 with texts ["a"] gives "a"
     * followed by two rows named by index.
     */
    fun showTextList(count: Int, texts: List<String>) {
        if (!companion.isActivityReady()) return
        val calcView = callbacks!!.calcView as BaseCalcView?
        val context = (callbacks!!.anchorView as View?)!!.context
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ModelHolder.decodeString(""))
        for (i in 0 until count) {
            val text = if (texts.size > i) texts.get(i) else null
            addTaggedRow(context, this, menu, i, text)
        }
        menu.show(calcView!!.textListButton ?: calcView, true, true)
    }

    /**
     * Builds the style menu and returns it, or null when the activity is not ready. applyToggles
     * uses the returned menu to scroll it. Rows come from NamedCode.getAll(): forward when auto
     * scale is on, reversed when it is off. While round half up is off, entries that are not
     * visible are skipped.
     */
    fun buildStyleMenu(): PopupMenu? {
        if (!companion.isActivityReady()) return null
        val calcView = callbacks!!.calcView as BaseCalcView?
        val context = (callbacks!!.anchorView as View?)!!.context
        val menu = PopupMenu.createMenuDialog(context, Theme.DEFAULT, MenuStyle.DEFAULT)
        menu.setTitle(ModelHolder.decodeString(""))
        val roundHalf = AppSettings2.getSession().isRoundHalfUp()
        val nums = NamedCode.getAll()
        val total = nums.size
        var prev = 0
        for (i in 0 until total) {
            val num = if (AppSettings2.getSession().isAutoScale()) nums.get(i) else nums.get(total - i - 1)
            if (!roundHalf && !num.isVisible()) continue
            // a separator goes where the offset changes sign
            if (prev < 0 && num.getOffset() > 0 || prev > 0 && num.getOffset() < 0) menu.addSeparator(context, true)
            addMenuRow(context, this, menu, num.getLabel(), num.getOffset())
            prev = num.getOffset()
        }
        menu.addSeparator(context, true)
        val toggle = ConstraintLayout(context)
        val toggleLabel = if (roundHalf) ViewHelper.decodeText("") else ModelHolder.decodeString("")
        // Each toggle's code sets the opposite of the current value. When round half up is on, 401
        // turns it off; when it is off, 402 turns it on.
        val toggleHalf = if (roundHalf) 401 else 402
        val mirror = ContextActionBase(context, Theme.DEFAULT)
        mirror.setContent(PopupMenu.createLabel(LocaleText.getInstance().format(toggleLabel, *arrayOf<Any>()), false))
        mirror.setSelectable(true)
        toggle.addView(menu.addView(context, -1, mirror).apply { setId(R.id.c1); menu.bindAction(this, toggleHalf, this@MainMenuPresenter) })
        val followsAutoScale = AppSettings2.getSession().isAutoScale()
        val autoLabel = if (followsAutoScale) ViewHelper.decodeText("") else ModelHolder.decodeString("")
        // In the same way, 404 turns auto scale off when it is on, and 403 turns it on when it is
        // off.
        val toggleAuto = if (followsAutoScale) 404 else 403
        val mirror2 = ContextActionBase(context, Theme.DEFAULT)
        mirror2.setContent(PopupMenu.createLabel(LocaleText.getInstance().format(autoLabel, *arrayOf<Any>()), false))
        mirror2.setSelectable(true)
        toggle.addView(menu.addView(context, -1, mirror2).apply { setId(R.id.c2); menu.bindAction(this, toggleAuto, this@MainMenuPresenter) })
        // c1 has width 0 and is stretched between the parent's left edge and c2. c2 wraps its
        // content at the right edge, so the first toggle takes whatever width remains.
        val layout = ConstraintSet()
        layout.constrainWidth(R.id.c1, 0)
        layout.constrainHeight(R.id.c1, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.constrainWidth(R.id.c2, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.constrainHeight(R.id.c2, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.connect(R.id.c1, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        layout.connect(R.id.c1, ConstraintSet.RIGHT, R.id.c2, ConstraintSet.LEFT, 0)
        layout.connect(R.id.c2, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        toggle.setConstraintSet(layout)
        menu.setCustomLayout(toggle)
        menu.show(calcView!!.styleButton ?: calcView, true, true)
        return menu
    }

    companion object {
        /**
         * A helper without callbacks, shared by all presenters, for the ready check, applyTo and
         * getModeFor.
         */
        val companion = CalcModeHelper(null)

        /** The presenter without a screen, for the checks that need none (the selection menu's). */
        val instance = MainMenuPresenter(null)

        /**
         * filterItems uses menuGroupA and menuGroupB to split group d. showLayoutMenu,
         * showFormulaMenu, showAdvancedMenu and showExtraMenu list these arrays in order.
         */
        val menuGroupB = arrayOf(KeyCode.ra, KeyCode.k, KeyCode.rb, KeyCode.la, KeyCode.Ka, KeyCode.sb)
        val menuGroupA = arrayOf(KeyCode.TA, KeyCode.Bb, KeyCode.YB, KeyCode.nB, KeyCode.Ia, KeyCode.mB)
        val menuGroupC = arrayOf(KeyCode.ga, KeyCode.Nc, KeyCode.fb, KeyCode.Ra)
        val menuGroupD = arrayOf(KeyCode.Dd, KeyCode.ed, KeyCode.y, KeyCode.Ua, KeyCode.jA)

        fun scrollToBottom(view: ScrollView) {
            // Run through postDelayed by applyToggles, after the new style menu has laid out.
            view.fullScroll(View.FOCUS_DOWN)
        }
    }
}
