/*
 * Builds the grid layouts of a menu as ButtonRow arrays, each holding LayoutItem cells placed by
 * position with an optional CellType payload, where a null payload leaves an empty slot. The
 * section builders combine into two shapes: three groups of rows from buildFullMenus or
 * buildLimitedMenus, and a flat list from buildDeviceSections or buildCompactSections. Titles and
 * cells are chosen on each call from RemoteConfigHelper's scope, isConnected, isTablet,
 * isDebugMode and the premium flag. getMatchingSet runs the same builders and flattens their
 * payloads, plus a few fixed types, into one set.
 */
package android.core

/**
 * Open so subclasses can replace the open builders and isPremium; getMatchingSet calls them
 * through virtual dispatch, so overrides change the set it returns.
 */
open class MenuLayoutProvider : BaseMenuProvider() {

    @JvmField
    var premium: Boolean = false

    /**
     * isEnabled and getMatchingSet both go through this open method rather than the field, so an
     * override applies to both.
     */
    open fun isPremium(): Boolean = premium

    override fun isEnabled(): Boolean = isPremium()

    /**
     * A val fixed at HiPER; getDisplayMode returns it unchanged.
     */
    @JvmField
    val layoutKind: DisplayMode = DisplayMode.HiPER

    override fun getDisplayMode(): DisplayMode = layoutKind

    /** The menu sections ([FormulaView2]). */
    override val settings: CalcMode
        get() = CalcMode.COMPACT

    /**
     * Four-column row whose fourth constructor argument comes straight from hasSubtitle. Every
     * flat list from buildDeviceSections and buildCompactSections starts with it, and each of them
     * passes true.
     */
    fun buildMainSection(hasSubtitle: Boolean): ButtonRow {
        val title = MessageKeys2.lookup("")
        return ButtonRow(title, 4, false, hasSubtitle, arrayOf(
            LayoutItem(0, 0, CellType.Pb),
            LayoutItem(1, 0, CellType.z),
            LayoutItem(2, 0, CellType.Ld),
            LayoutItem(3, 0, CellType.cd)
        ))
    }

    /** [buildMainSection] under the name the section providers (SectionListProvider) call. */
    fun buildPrimarySection(hasSubtitle: Boolean): ButtonRow = buildMainSection(hasSubtitle)

    /** Whether the wide (extended) layout is on: [isExtended], as the section providers ask it. */
    fun isExtendedLayout(): Boolean = isExtended()

    /**
     * Unlike buildMainSection, hasSubtitle never reaches the ButtonRow, whose fourth argument is
     * always false. It only decides the first cell: buildFullMenus passes true and gets
     * CellType.uB there, and buildLimitedMenus passes false, which leaves that slot empty.
     */
    private fun buildSecondarySection(hasSubtitle: Boolean): ButtonRow {
        val title = FormulaParser2.decode("")
        return ButtonRow(title, 4, false, false, arrayOf(
            LayoutItem(0, 0, if (hasSubtitle) CellType.uB else null),
            LayoutItem(1, 0, CellType.fa),
            LayoutItem(2, 0, CellType.Ya),
            LayoutItem(3, 0, CellType.Sd)
        ))
    }

    /**
     * Returns three groups of four, six and three rows. The support and account rows here are
     * always built in their logged-in form by passing true.
     */
    open fun buildFullMenus(isLoggedIn: Boolean): Array<Array<ButtonRow>> {
        // True when the remote-config scope equals DeviceType.m. The same comparison is repeated
        // inline below to choose the privacy row.
        val scopeNull = RemoteConfigHelper.getScope() == DeviceType.m
        // Picks the debug row over the help row in the second group. It is true only when the
        // scope is not DeviceType.m and isConnected() holds, so scope m while connected still
        // yields the help row.
        val isDebug = !scopeNull && isConnected()

        // In the second row of the first group, the column-3 cells are listed after the others;
        // getMatchingSet only collects payloads, so that order does not change its set. For the
        // row-2 cells, isDebugMode wins over isTablet: in debug mode on a tablet, column 1 gets
        // RC, not V.
        return arrayOf(
            arrayOf(
                ButtonRow(MessageKeys2.lookup(""), 4, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.G),
                    LayoutItem(1, 0, CellType.TA),
                    LayoutItem(2, 0, CellType.Bb),
                    LayoutItem(3, 0, CellType.YB),
                    LayoutItem(0, 1, CellType.da),
                    LayoutItem(1, 1, CellType.ra),
                    LayoutItem(2, 1, CellType.k),
                    LayoutItem(3, 1, CellType.rb)
                )),
                ButtonRow(FormulaParser2.decode(""), 4, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.yc),
                    LayoutItem(1, 0, CellType.eC),
                    LayoutItem(2, 0, CellType.Lc),
                    LayoutItem(0, 1, CellType.aa),
                    LayoutItem(1, 1, CellType.zb),
                    LayoutItem(2, 1, CellType.wc),
                    LayoutItem(0, 2, if (isTablet()) CellType.IA else CellType.od),
                    LayoutItem(1, 2, if (isDebugMode()) CellType.RC else if (isTablet()) CellType.V else CellType.JA),
                    LayoutItem(2, 2, if (isDebugMode()) CellType.Qc else if (isTablet()) CellType.Ja else CellType.mA),
                    LayoutItem(3, 0, CellType.VB),
                    LayoutItem(3, 1, CellType.Ta),
                    LayoutItem(3, 2, CellType.S)
                )),
                buildSecondarySection(true),
                buildLegalSection()
            ),
            arrayOf(
                buildSettingsSection(),
                if (RemoteConfigHelper.getScope() != DeviceType.m) buildPrivacySection() else ButtonRow(MessageKeys2.lookup(""), 3, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.kC),
                    LayoutItem(1, 0, CellType.Wa),
                    LayoutItem(2, 0, CellType.j)
                )),
                buildSyncSection(),
                buildAboutSection(),
                if (isDebug) buildDebugSection() else buildHelpSection(),
                buildFeedbackSection()
            ),
            arrayOf(
                buildSupportSection(true),
                buildAccountSection(true),
                buildToolbarSection()
            )
        )
    }

    /**
     * Same three-group shape as buildFullMenus, with three, four and three rows. It checks scope
     * and connection only through the shared builders it calls, and it builds the support and
     * account rows in their logged-out form. Several cells carry null payloads, which hold their
     * grid slot without a key.
     */
    open fun buildLimitedMenus(isLoggedIn: Boolean): Array<Array<ButtonRow>> {
        return arrayOf(
            arrayOf(
                ButtonRow(FormulaParser2.decode(""), 4, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.cA),
                    LayoutItem(0, 1, CellType.Kb),
                    LayoutItem(1, 0, CellType.oc),
                    LayoutItem(1, 1, CellType.dc),
                    LayoutItem(2, 0, CellType.wb),
                    LayoutItem(2, 1, CellType.ka),
                    LayoutItem(3, 0, CellType.Vc)
                )),
                ButtonRow(MessageKeys2.lookup(""), 4, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.yc),
                    LayoutItem(1, 0, CellType.eC),
                    LayoutItem(2, 0, null),
                    LayoutItem(3, 0, null),
                    LayoutItem(0, 1, CellType.aa),
                    LayoutItem(1, 1, CellType.zb),
                    LayoutItem(0, 2, CellType.od),
                    LayoutItem(1, 2, CellType.JA)
                )),
                buildSecondarySection(false)
            ),
            arrayOf(
                ButtonRow(FormulaParser2.decode(""), 3, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.cb),
                    LayoutItem(0, 1, CellType.J),
                    LayoutItem(1, 0, CellType.Id),
                    LayoutItem(1, 1, CellType.Va),
                    LayoutItem(2, 0, CellType.oa),
                    LayoutItem(2, 1, CellType.N)
                )),
                ButtonRow(MessageKeys2.lookup(""), 3, false, false, arrayOf(
                    LayoutItem(0, 0, CellType.wC),
                    LayoutItem(0, 1, CellType.pa),
                    LayoutItem(2, 0, null),
                    LayoutItem(1, 0, CellType.fd),
                    LayoutItem(1, 1, CellType.bc)
                )),
                buildSyncSection(),
                buildFeedbackSection()
            ),
            arrayOf(
                buildSupportSection(false),
                buildAccountSection(false),
                buildToolbarSection()
            )
        )
    }

    /**
     * Untitled grid of five columns and four rows; on tablets, columns 3 and 4 of the first row
     * switch to IC and hd. The last two items each read isConnected. Connected gives (3,3) with ja
     * and (4,3) with K. Disconnected gives (3,3) spanning two with Mb on tablets or K otherwise,
     * plus a placeholder at position 5 with span 0, weight 0 and no payload, so the row still
     * lists two items.
     */
    private fun buildToolbarSection(): ButtonRow {
        return ButtonRow(null, 5, true, true, arrayOf(
            LayoutItem(0, 0, CellType.c),
            LayoutItem(1, 0, CellType.ec),
            LayoutItem(2, 0, CellType.UB),
            LayoutItem(3, 0, if (isTablet()) CellType.IC else CellType.L),
            LayoutItem(4, 0, if (isTablet()) CellType.hd else CellType.R),
            LayoutItem(0, 1, CellType.gd),
            LayoutItem(1, 1, CellType.s),
            LayoutItem(2, 1, CellType.za),
            LayoutItem(3, 1, CellType.g),
            LayoutItem(4, 1, CellType.O),
            LayoutItem(0, 2, CellType.A),
            LayoutItem(1, 2, CellType.AB),
            LayoutItem(2, 2, CellType.Q),
            LayoutItem(3, 2, CellType.i),
            LayoutItem(4, 2, CellType.fA),
            LayoutItem(0, 3, CellType.yC),
            LayoutItem(1, 3, CellType.KB),
            LayoutItem(2, 3, CellType.u),
            // When connected, the last row holds two single-span keys; otherwise one double-span key
            isConnected().let { connected ->
                LayoutItem(3, 3, if (connected) 1 else 2, 1f, if (connected) CellType.ja else if (isTablet()) CellType.Mb else CellType.K)
            },
            isConnected().let { connected ->
                LayoutItem(if (connected) 4 else 5, 3, if (connected) 1 else 0, if (connected) 1f else 0f, if (connected) CellType.K else null)
            }
        ))
    }

    /**
     * There are three outcomes. Logged out gives the six-key row with a looked-up title. Logged in
     * with a scope other than DeviceType.m gives six keys under a decoded title. Logged in with
     * scope m gives a literal-titled row with empty slots at columns 2 and 3, weighted 0.5 at
     * column 3 and 1.5 for CellType.x at column 5.
     */
    fun buildAccountSection(isLoggedIn: Boolean): ButtonRow {
        if (isLoggedIn) {
            return if (RemoteConfigHelper.getScope() != DeviceType.m) {
                ButtonRow(FormulaParser2.decode(""), 6, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.cC),
                    LayoutItem(1, 0, CellType.JC),
                    LayoutItem(2, 0, CellType.cB),
                    LayoutItem(3, 0, CellType.Tb),
                    LayoutItem(4, 0, CellType.m),
                    LayoutItem(5, 0, CellType.Na)
                ))
            } else {
                ButtonRow("", 6, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.cC),
                    LayoutItem(1, 0, CellType.nb),
                    LayoutItem(2, 0, null),
                    LayoutItem(3, 0, 1, 0.5f, null),
                    LayoutItem(4, 0, CellType.m),
                    LayoutItem(5, 0, 1, 1.5f, CellType.x)
                ))
            }
        }
        // Reached whenever isLoggedIn is false, whatever the scope.
        return ButtonRow(MessageKeys2.lookup(""), 6, false, true, arrayOf(
            LayoutItem(0, 0, CellType.qB),
            LayoutItem(1, 0, CellType.OA),
            LayoutItem(2, 0, CellType.wa),
            LayoutItem(3, 0, CellType.sB),
            LayoutItem(4, 0, CellType.TB),
            LayoutItem(5, 0, CellType.xa)
        ))
    }

    /**
     * Used by buildFullMenus only when its local debug flag is false; the third slot stays empty.
     */
    private fun buildHelpSection(): ButtonRow {
        return ButtonRow(MessageKeys2.lookup(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.Cb),
            LayoutItem(1, 0, CellType.Fa),
            LayoutItem(2, 0, null)
        ))
    }

    private fun buildSupportSection(isLoggedIn: Boolean): ButtonRow {
        if (RemoteConfigHelper.getScope() != DeviceType.m && isConnected()) {
            return ButtonRow(if (isLoggedIn) MessageKeys2.lookup("") else FormulaParser2.decode(""), 6, false, false, arrayOf(
                LayoutItem(0, 0, CellType.tc),
                LayoutItem(1, 0, CellType.aA),
                LayoutItem(2, 0, CellType.ic),
                LayoutItem(3, 0, CellType.wB),
                LayoutItem(4, 0, null),
                LayoutItem(5, 0, if (isLoggedIn) CellType.I else null),
                LayoutItem(0, 1, CellType.JB),
                LayoutItem(1, 1, CellType.na),
                LayoutItem(2, 1, CellType.ia),
                LayoutItem(3, 1, CellType.x),
                LayoutItem(5, 1, if (isLoggedIn) CellType.hc else null)
            ))
        }
        // Fallback whenever the scope is m or the device is not connected, for example scope m
        // while connected. isLoggedIn has no effect here, and row 1 holds Vb, Ib and x.
        return ButtonRow(MessageKeys2.lookup(""), 6, false, false, arrayOf(
            LayoutItem(0, 0, CellType.tc),
            LayoutItem(1, 0, CellType.aA),
            LayoutItem(2, 0, CellType.ic),
            LayoutItem(3, 0, CellType.wB),
            LayoutItem(4, 0, null),
            LayoutItem(5, 0, null),
            LayoutItem(0, 1, CellType.Vb),
            LayoutItem(1, 1, CellType.Ib),
            LayoutItem(3, 1, CellType.x)
        ))
    }

    /**
     * Builds a flat list of three rows, each list starting with buildMainSection(true); isLoggedIn
     * here is just isConnected(). Scope m gives a three-key row and a six-column row ending in an
     * empty slot. Any other scope gives a three-column row with an empty third slot and a
     * six-column row whose title and column-5 key (Cb) follow the connection.
     */
    open fun buildDeviceSections(): Array<ButtonRow> {
        val isLoggedIn = isConnected()
        return if (DeviceType.m == RemoteConfigHelper.getScope()) {
            arrayOf(
                buildMainSection(true),
                ButtonRow(MessageKeys2.lookup(""), 3, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.vb),
                    LayoutItem(1, 0, CellType.e),
                    LayoutItem(2, 0, CellType.U)
                )),
                ButtonRow(FormulaParser2.decode(""), 6, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.bA),
                    LayoutItem(1, 0, CellType.ub),
                    LayoutItem(2, 0, CellType.Ca),
                    LayoutItem(3, 0, CellType.oC),
                    LayoutItem(4, 0, CellType.KA),
                    LayoutItem(5, 0, null)
                ))
            )
        } else {
            arrayOf(
                buildMainSection(true),
                ButtonRow(FormulaParser2.decode(""), 3, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.tC),
                    LayoutItem(1, 0, CellType.VC),
                    LayoutItem(2, 0, null)
                )),
                ButtonRow(if (isLoggedIn) MessageKeys2.lookup("") else FormulaParser2.decode(""), 6, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.vb),
                    LayoutItem(1, 0, CellType.e),
                    LayoutItem(2, 0, CellType.U),
                    LayoutItem(3, 0, CellType.ba),
                    LayoutItem(4, 0, null),
                    LayoutItem(5, 0, if (isLoggedIn) CellType.Cb else null)
                ))
            )
        }
    }

    /**
     * Three columns with an empty last slot; it is the first row of the second group in
     * buildFullMenus.
     */
    private fun buildSettingsSection(): ButtonRow {
        return ButtonRow(FormulaParser2.decode(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.kc),
            LayoutItem(1, 0, CellType.nb),
            LayoutItem(2, 0, null)
        ))
    }

    /**
     * getMatchingSet uses this when isDebug is false. Outside scope m, the second row has spans 4,
     * 1 and 1 across its six columns, so only the Na cell at column 5 carries a key, weighted 1.5
     * against the 0.5 empty cell beside it. In scope m, the second row is a single-column row
     * holding only x.
     */
    open fun buildCompactSections(): Array<ButtonRow> {
        return if (RemoteConfigHelper.getScope() != DeviceType.m) {
            arrayOf(
                buildMainSection(true),
                ButtonRow("", 6, false, true, arrayOf(
                    LayoutItem(0, 0, 4, 1f, null),
                    LayoutItem(4, 0, 1, 0.5f, null),
                    LayoutItem(5, 0, 1, 1.5f, CellType.Na)
                ))
            )
        } else {
            arrayOf(
                buildMainSection(true),
                ButtonRow("", 1, false, true, arrayOf(
                    LayoutItem(0, 0, CellType.x)
                ))
            )
        }
    }

    /**
     * Shared by the second group of both buildFullMenus and buildLimitedMenus.
     */
    private fun buildSyncSection(): ButtonRow {
        return ButtonRow(FormulaParser2.decode(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.ga),
            LayoutItem(1, 0, CellType.fb),
            LayoutItem(2, 0, CellType.Nc)
        ))
    }

    /**
     * The third slot is empty; only buildFullMenus uses this row.
     */
    private fun buildAboutSection(): ButtonRow {
        return ButtonRow(FormulaParser2.decode(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.bd),
            LayoutItem(1, 0, CellType.Kd),
            LayoutItem(2, 0, null)
        ))
    }

    /**
     * Open, so a subclass can replace the last row of the first group in buildFullMenus and,
     * through getMatchingSet, the types that row contributes.
     */
    open fun buildLegalSection(): ButtonRow {
        return ButtonRow(MessageKeys2.lookup(""), 4, false, false, arrayOf(
            LayoutItem(0, 0, CellType.td),
            LayoutItem(1, 0, CellType.HC),
            LayoutItem(2, 0, CellType.sd),
            LayoutItem(3, 0, null)
        ))
    }

    /**
     * buildFullMenus uses this only when the scope is not DeviceType.m; in scope m an inline
     * three-key row takes its place.
     */
    fun buildPrivacySection(): ButtonRow {
        return ButtonRow(MessageKeys2.lookup(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.vA),
            LayoutItem(1, 0, CellType.yB),
            LayoutItem(2, 0, CellType.Ma)
        ))
    }

    /**
     * The last row of the second group in both the full and the limited menus.
     */
    private fun buildFeedbackSection(): ButtonRow {
        return ButtonRow(MessageKeys2.lookup(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.GC),
            LayoutItem(1, 0, CellType.Da),
            LayoutItem(2, 0, CellType.pC)
        ))
    }

    /**
     * buildFullMenus chooses this instead of buildHelpSection when its local debug flag holds.
     */
    private fun buildDebugSection(): ButtonRow {
        return ButtonRow(FormulaParser2.decode(""), 3, false, false, arrayOf(
            LayoutItem(0, 0, CellType.gA),
            LayoutItem(1, 0, CellType.Mc),
            LayoutItem(2, 0, CellType.MC)
        ))
    }

    /**
     * The isDebug argument picks either the full menus with device sections or the limited menus
     * with compact sections. It is separate from the local flag of the same name in
     * buildFullMenus, which comes from scope and connection. Payloads merge into a set, so a type
     * used in several rows, such as CellType.x, appears once. B is added only when not premium, d
     * only when isDebug is true, and the other fixed types always.
     */
    override fun getMatchingSet(isLoggedIn: Boolean, isDebug: Boolean): Set<CellType> {
        val types = mutableSetOf<CellType>()
        val isPremium = isPremium()
        val mainMenus = if (isDebug) buildFullMenus(isPremium) else buildLimitedMenus(isPremium)
        addSectionGroups(types, mainMenus)
        val deviceSections = if (isDebug) buildDeviceSections() else buildCompactSections()
        addSections(types, deviceSections)
        types.add(CellType.v)
        types.add(CellType.fC)
        types.add(CellType.QC)
        if (!isPremium()) types.add(CellType.B)
        types.add(CellType.EA)
        types.add(CellType.W)
        if (isDebug) types.add(CellType.d)
        return types
    }

    /**
     * Adds each non-null payload. Null cells are empty slots and add nothing, and adding a type
     * already present leaves the set unchanged.
     */
    fun addItems(types: MutableSet<CellType>, items: Array<LayoutItem>) {
        for (item in items) {
            if (item.payload != null) {
                item.payload?.let { types.add(it) }
            }
        }
    }

    /**
     * Flattens one list of rows into their items.
     */
    fun addSections(types: MutableSet<CellType>, sections: Array<ButtonRow>) {
        for (section in sections) addItems(types, section.buttons)
    }

    /**
     * Flattens the three-group arrays from buildFullMenus or buildLimitedMenus down to their
     * items.
     */
    fun addSectionGroups(types: MutableSet<CellType>, sectionGroups: Array<Array<ButtonRow>>) {
        for (group in sectionGroups) addSections(types, group)
    }

    /**
     * This and the flags below are fixed answers that do not depend on premium, scope or
     * connection.
     */
    override val isSnapEnabled: Boolean get() = false

    override val isLocked: Boolean get() = true

    override val isFlagSet: Boolean get() = true

    /**
     * Returns true whatever flag is passed, and changes no field.
     */
    override fun setEnabled(flag: Boolean): Boolean = true

    override val isAvailable: Boolean get() = true

    override val isActive: Boolean get() = true

    override val isReady: Boolean get() = true

    companion object {
        /**
         * One shared row: untitled, three columns, with a single item spanning all three and
         * carrying no payload.
         */
        @JvmField
        val DEFAULT_SECTION = ButtonRow(null, 3, false, true, arrayOf(
            LayoutItem(0, 0, 3, 1f, null)
        ))

        /**
         * Returns the same DEFAULT_SECTION object on each call rather than building a new row.
         */
        @JvmStatic
        fun defaultSection(): ButtonRow = DEFAULT_SECTION

        /**
         * Same object as defaultSection returns, under a getter-style name.
         */
        @JvmStatic
        fun getDefaultSection(): ButtonRow = DEFAULT_SECTION
    }
}
