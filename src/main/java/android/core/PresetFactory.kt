/*
 * Builds fixed key grids and the locked layout presets that use them, and turns "$"-prefixed
 * titles and subtitles into resource text. Each build…Rows method returns a fresh grid of
 * CellValue pairs of KeyCode values, either 4 rows of 5 or 5 rows of 6. The create…Preset methods
 * make a new LocaleEntry and hand four such grids to its primaryHistory, with counts and sizes
 * that match those shapes. The simple scientific preset instead fills both histories from
 * ButtonLayoutProvider and KeyboardLayout, copying their rows through toItemLists. resolveTitle
 * and resolveDescription look keys up in AppContext.instance, and localizeEntries writes their
 * results back over every entry a DataRepository lists.
 */
package android.core

/**
 * The class holds no state and every method builds its result from scratch, so one instance can
 * serve any number of calls.
 */
class PresetFactory {
    /**
     * Four rows of five cells, each a pair of KeyCode values; createCasioLikePreset passes this
     * grid as its primary lists, matching its count 4 and size 5. Its second row is the same in
     * all four 4-by-5 grids in this class.
     */
    fun buildCasioPrimaryRows(): MutableList<MutableList<CellValue>> = mutableListOf(
        mutableListOf(
            CellValue(KeyCode.c, KeyCode.fc),
            CellValue(KeyCode.ec, KeyCode.cB),
            CellValue(KeyCode.UB, KeyCode.MC),
            CellValue(KeyCode.EA, KeyCode.Oa),
            CellValue(KeyCode.W, KeyCode.cc),
        ),
        mutableListOf(
            CellValue(KeyCode.gd, KeyCode.ga),
            CellValue(KeyCode.s, KeyCode.fb),
            CellValue(KeyCode.za, KeyCode.Nc),
            CellValue(KeyCode.g, KeyCode.Pb),
            CellValue(KeyCode.O, KeyCode.z),
        ),
        mutableListOf(
            CellValue(KeyCode.A, KeyCode.nb),
            CellValue(KeyCode.AB, KeyCode.kc),
            CellValue(KeyCode.Q, KeyCode.Sd),
            CellValue(KeyCode.i, KeyCode.Ld),
            CellValue(KeyCode.fA, KeyCode.cd),
        ),
        mutableListOf(
            CellValue(KeyCode.yC, KeyCode.GC),
            CellValue(KeyCode.KB, KeyCode.pC),
            CellValue(KeyCode.cC, KeyCode.JC),
            CellValue(KeyCode.Na, KeyCode.m),
            CellValue(KeyCode.K, KeyCode.ja),
        ),
    )

    /**
     * Five rows of six cells, used as the alt-primary lists of createVersion10Preset. Many of its
     * cells also appear in buildSimpleKeyRows in other places, and in its first row the last four
     * cells have Oa as their second value.
     */
    fun buildCasioKeyRows(): MutableList<MutableList<CellValue>> = mutableListOf(
        mutableListOf(
            CellValue(KeyCode.OB, KeyCode.Lb),
            CellValue(KeyCode.v, KeyCode.WA),
            CellValue(KeyCode.fC, KeyCode.Oa),
            CellValue(KeyCode.QC, KeyCode.Oa),
            CellValue(KeyCode.EA, KeyCode.Oa),
            CellValue(KeyCode.W, KeyCode.Oa),
        ),
        mutableListOf(
            CellValue(KeyCode.tb, KeyCode.ba),
            CellValue(KeyCode.tC, KeyCode.VC),
            CellValue(KeyCode.gA, KeyCode.Mc),
            CellValue(KeyCode.I, KeyCode.d),
            CellValue(KeyCode.vA, KeyCode.yB),
            CellValue(KeyCode.kc, KeyCode.nb),
        ),
        mutableListOf(
            CellValue(KeyCode.da, KeyCode.G),
            CellValue(KeyCode.TA, KeyCode.ra),
            CellValue(KeyCode.Bb, KeyCode.k),
            CellValue(KeyCode.YB, KeyCode.rb),
            CellValue(KeyCode.td, KeyCode.HC),
            CellValue(KeyCode.S, KeyCode.mA),
        ),
        mutableListOf(
            CellValue(KeyCode.uB, KeyCode.Ma),
            CellValue(KeyCode.yc, KeyCode.aa),
            CellValue(KeyCode.eC, KeyCode.zb),
            CellValue(KeyCode.od, KeyCode.JA),
            CellValue(KeyCode.wc, KeyCode.Ta),
            CellValue(KeyCode.Lc, KeyCode.VB),
        ),
        mutableListOf(
            CellValue(KeyCode.Cb, KeyCode.MC),
            CellValue(KeyCode.bd, KeyCode.Kd),
            CellValue(KeyCode.JB, KeyCode.na),
            CellValue(KeyCode.ia, KeyCode.x),
            CellValue(KeyCode.wB, KeyCode.tc),
            CellValue(KeyCode.ic, KeyCode.aA),
        ),
    )

    /**
     * Five rows of six, the alt-secondary lists of createVersion10Preset. Rows three and four
     * match those of buildCasioSecondaryRows cell for cell, while rows one, two and five differ in
     * several cells.
     */
    fun buildVersion10Rows(): MutableList<MutableList<CellValue>> {
        // The local alias only shortens the many cells that use KeyCode.Oa; each call still builds
        // new lists and new cells.
        val Oa = KeyCode.Oa
        return mutableListOf(
            mutableListOf(
                CellValue(KeyCode.OB, KeyCode.Lb),
                CellValue(KeyCode.v, KeyCode.WA),
                CellValue(KeyCode.fC, Oa),
                CellValue(KeyCode.QC, Oa),
                CellValue(KeyCode.EA, Oa),
                CellValue(KeyCode.W, KeyCode.cc),
            ),
            mutableListOf(
                CellValue(KeyCode.cA, KeyCode.Kb),
                CellValue(KeyCode.oc, KeyCode.dc),
                CellValue(KeyCode.wb, KeyCode.ka),
                CellValue(KeyCode.Vc, Oa),
                CellValue(Oa, Oa),
                CellValue(Oa, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.cb, KeyCode.J),
                CellValue(KeyCode.Id, KeyCode.Va),
                CellValue(KeyCode.oa, KeyCode.N),
                CellValue(KeyCode.wC, KeyCode.pa),
                CellValue(KeyCode.fd, KeyCode.bc),
                CellValue(Oa, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.qB, Oa),
                CellValue(KeyCode.OA, Oa),
                CellValue(KeyCode.wa, Oa),
                CellValue(KeyCode.sB, Oa),
                CellValue(KeyCode.TB, Oa),
                CellValue(KeyCode.xa, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.yc, KeyCode.eC),
                CellValue(KeyCode.od, KeyCode.JA),
                CellValue(KeyCode.JB, KeyCode.na),
                CellValue(KeyCode.ia, KeyCode.x),
                CellValue(KeyCode.wB, KeyCode.tc),
                CellValue(KeyCode.ic, KeyCode.aA),
            ),
        )
    }

    /**
     * Four rows of five, the primary lists of createVersion10Preset. It shares row two and several
     * other cells with buildCasioPrimaryRows but differs in others, for example row one, cell
     * three, which pairs UB with Oa here and with MC there.
     */
    fun buildVersion10PrimaryRows(): MutableList<MutableList<CellValue>> = mutableListOf(
        mutableListOf(
            CellValue(KeyCode.c, KeyCode.fc),
            CellValue(KeyCode.ec, KeyCode.cB),
            CellValue(KeyCode.UB, KeyCode.Oa),
            CellValue(KeyCode.L, KeyCode.m),
            CellValue(KeyCode.R, KeyCode.Sd),
        ),
        mutableListOf(
            CellValue(KeyCode.gd, KeyCode.ga),
            CellValue(KeyCode.s, KeyCode.fb),
            CellValue(KeyCode.za, KeyCode.Nc),
            CellValue(KeyCode.g, KeyCode.Pb),
            CellValue(KeyCode.O, KeyCode.z),
        ),
        mutableListOf(
            CellValue(KeyCode.A, KeyCode.fa),
            CellValue(KeyCode.AB, KeyCode.Ya),
            CellValue(KeyCode.Q, KeyCode.Da),
            CellValue(KeyCode.i, KeyCode.Ld),
            CellValue(KeyCode.fA, KeyCode.cd),
        ),
        mutableListOf(
            CellValue(KeyCode.yC, KeyCode.GC),
            CellValue(KeyCode.KB, KeyCode.pC),
            CellValue(KeyCode.u, KeyCode.Na),
            CellValue(KeyCode.cC, KeyCode.JC),
            CellValue(KeyCode.K, KeyCode.ja),
        ),
    )

    /**
     * Secondary lists for createVersion10Preset. Most cells keep the first KeyCode of the same
     * cell in buildVersion10PrimaryRows, with many second values set to Oa. In row four, two cells
     * take Oa as their first value, and the last cell pairs K with Dd instead of ja.
     */
    fun buildVersion10ExtraRows(): MutableList<MutableList<CellValue>> {
        val Oa = KeyCode.Oa
        return mutableListOf(
            mutableListOf(
                CellValue(KeyCode.c, Oa),
                CellValue(KeyCode.ec, Oa),
                CellValue(KeyCode.UB, Oa),
                CellValue(KeyCode.L, Oa),
                CellValue(KeyCode.R, KeyCode.Sd),
            ),
            mutableListOf(
                CellValue(KeyCode.gd, KeyCode.ga),
                CellValue(KeyCode.s, KeyCode.fb),
                CellValue(KeyCode.za, KeyCode.Nc),
                CellValue(KeyCode.g, KeyCode.Pb),
                CellValue(KeyCode.O, KeyCode.z),
            ),
            mutableListOf(
                CellValue(KeyCode.A, Oa),
                CellValue(KeyCode.AB, Oa),
                CellValue(KeyCode.Q, KeyCode.Da),
                CellValue(KeyCode.i, KeyCode.Ld),
                CellValue(KeyCode.fA, KeyCode.cd),
            ),
            mutableListOf(
                CellValue(KeyCode.yC, KeyCode.GC),
                CellValue(Oa, KeyCode.pC),
                CellValue(KeyCode.u, KeyCode.Na),
                CellValue(Oa, Oa),
                CellValue(KeyCode.K, KeyCode.Dd),
            ),
        )
    }

    /**
     * Five rows of six, the alt-primary lists of createCasioLikePreset.
     */
    fun buildSimpleKeyRows(): MutableList<MutableList<CellValue>> {
        val Oa = KeyCode.Oa
        return mutableListOf(
            mutableListOf(
                CellValue(KeyCode.OB, KeyCode.Lb),
                CellValue(KeyCode.v, KeyCode.WA),
                CellValue(KeyCode.fC, Oa),
                CellValue(KeyCode.QC, Oa),
                CellValue(KeyCode.tC, Oa),
                CellValue(KeyCode.VC, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.tb, KeyCode.ba),
                CellValue(KeyCode.td, KeyCode.HC),
                CellValue(KeyCode.gA, KeyCode.Mc),
                CellValue(KeyCode.I, KeyCode.d),
                CellValue(KeyCode.vA, KeyCode.yB),
                CellValue(KeyCode.B, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.bd, KeyCode.Kd),
                CellValue(KeyCode.eC, KeyCode.zb),
                CellValue(KeyCode.yc, KeyCode.aa),
                CellValue(KeyCode.od, KeyCode.JA),
                CellValue(KeyCode.wc, KeyCode.mA),
                CellValue(KeyCode.Lc, KeyCode.VB),
            ),
            mutableListOf(
                CellValue(KeyCode.u, KeyCode.Ma),
                CellValue(KeyCode.Cb, KeyCode.uB),
                CellValue(KeyCode.da, KeyCode.G),
                CellValue(KeyCode.TA, KeyCode.ra),
                CellValue(KeyCode.Bb, KeyCode.k),
                CellValue(KeyCode.YB, KeyCode.rb),
            ),
            mutableListOf(
                CellValue(KeyCode.ia, KeyCode.x),
                CellValue(KeyCode.JB, KeyCode.na),
                CellValue(KeyCode.L, KeyCode.Da),
                CellValue(KeyCode.R, KeyCode.S),
                CellValue(KeyCode.wB, KeyCode.ic),
                CellValue(KeyCode.tc, KeyCode.aA),
            ),
        )
    }

    /**
     * Secondary lists of createCasioLikePreset. They follow buildCasioPrimaryRows in most first
     * values and set several second values to Oa; for example, row one, cell one is c with Oa here
     * against c with fc there.
     */
    fun buildSimpleExtraRows(): MutableList<MutableList<CellValue>> {
        val Oa = KeyCode.Oa
        return mutableListOf(
            mutableListOf(
                CellValue(KeyCode.c, Oa),
                CellValue(KeyCode.ec, Oa),
                CellValue(KeyCode.UB, Oa),
                CellValue(KeyCode.EA, Oa),
                CellValue(KeyCode.W, KeyCode.cc),
            ),
            mutableListOf(
                CellValue(KeyCode.gd, KeyCode.ga),
                CellValue(KeyCode.s, KeyCode.fb),
                CellValue(KeyCode.za, KeyCode.Nc),
                CellValue(KeyCode.g, KeyCode.Pb),
                CellValue(KeyCode.O, KeyCode.z),
            ),
            mutableListOf(
                CellValue(KeyCode.A, Oa),
                CellValue(KeyCode.AB, Oa),
                CellValue(KeyCode.Q, KeyCode.Sd),
                CellValue(KeyCode.i, KeyCode.Ld),
                CellValue(KeyCode.fA, KeyCode.cd),
            ),
            mutableListOf(
                CellValue(KeyCode.yC, KeyCode.GC),
                CellValue(Oa, KeyCode.pC),
                CellValue(KeyCode.u, Oa),
                CellValue(KeyCode.Na, Oa),
                CellValue(KeyCode.K, KeyCode.ja),
            ),
        )
    }

    /**
     * Five rows of six, the alt-secondary lists of createCasioLikePreset. Rows three and four
     * equal those in buildVersion10Rows, and row one holds Oa as the first value of its fifth
     * cell.
     */
    fun buildCasioSecondaryRows(): MutableList<MutableList<CellValue>> {
        val Oa = KeyCode.Oa
        return mutableListOf(
            mutableListOf(
                CellValue(KeyCode.OB, KeyCode.Lb),
                CellValue(KeyCode.v, Oa),
                CellValue(KeyCode.fC, Oa),
                CellValue(KeyCode.QC, Oa),
                CellValue(Oa, Oa),
                CellValue(KeyCode.B, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.cA, KeyCode.Kb),
                CellValue(KeyCode.oc, KeyCode.dc),
                CellValue(KeyCode.wb, KeyCode.ka),
                CellValue(KeyCode.Vc, Oa),
                CellValue(KeyCode.yc, KeyCode.eC),
                CellValue(KeyCode.od, KeyCode.JA),
            ),
            mutableListOf(
                CellValue(KeyCode.cb, KeyCode.J),
                CellValue(KeyCode.Id, KeyCode.Va),
                CellValue(KeyCode.oa, KeyCode.N),
                CellValue(KeyCode.wC, KeyCode.pa),
                CellValue(KeyCode.fd, KeyCode.bc),
                CellValue(Oa, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.qB, Oa),
                CellValue(KeyCode.OA, Oa),
                CellValue(KeyCode.wa, Oa),
                CellValue(KeyCode.sB, Oa),
                CellValue(KeyCode.TB, Oa),
                CellValue(KeyCode.xa, Oa),
            ),
            mutableListOf(
                CellValue(KeyCode.ia, KeyCode.x),
                CellValue(KeyCode.JB, KeyCode.na),
                CellValue(KeyCode.L, KeyCode.Da),
                CellValue(KeyCode.R, Oa),
                CellValue(KeyCode.wB, KeyCode.ic),
                CellValue(KeyCode.tc, KeyCode.aA),
            ),
        )
    }

    /**
     * Each call returns a new entry, so presets never share grids with each other or with an
     * earlier call. title and subtitle hold "$" keys that resolveTitle and resolveDescription turn
     * into text later, while note is kept literally.
     */
    fun createCasioLikePreset(): LocaleEntry = LocaleEntry().apply {
        title = "\$layout.casioLike.title"
        subtitle = "\$layout.casioLike.desc"
        note = "<nar>Casio"
        setSelected(true)
        isLocked = true
        isEditable = true

        // The !! throws NullPointerException if a new LocaleEntry has no primaryHistory, so this
        // block needs LocaleEntry to create one itself.
        primaryHistory!!.apply {
            setInverted(true)
            setValid(true)
            setActive(true)
            // These counts and sizes equal the grid shapes passed below. The primary and secondary
            // lists are both 4 rows of 5 (4 and 5), and the two alt lists are both 5 rows of 6 (5
            // and 6), so keep these numbers in step with the grids.
            setPrimaryCount(4)
            setPrimarySize(5)
            setSecondaryCount(5)
            setSecondarySize(6)
            setPrimaryLists(buildCasioPrimaryRows())
            setSecondaryLists(buildSimpleExtraRows())
            setAltPrimaryLists(buildSimpleKeyRows())
            setAltSecondaryLists(buildCasioSecondaryRows())
        }
    }

    /**
     * This has the same settings as createCasioLikePreset apart from its four grids and an empty
     * note; both presets are locked and editable.
     */
    fun createVersion10Preset(): LocaleEntry = LocaleEntry().apply {
        title = "\$layout.version10.title"
        subtitle = "\$layout.version10.desc"
        note = ""
        setSelected(true)
        isLocked = true
        isEditable = true

        primaryHistory!!.apply {
            setInverted(true)
            setValid(true)
            setActive(true)
            setPrimaryCount(4)
            setPrimarySize(5)
            setSecondaryCount(5)
            setSecondarySize(6)
            setPrimaryLists(buildVersion10PrimaryRows())
            setSecondaryLists(buildVersion10ExtraRows())
            // The alt-primary lists take buildCasioKeyRows, the only grid named after Casio that
            // this preset uses.
            setAltPrimaryLists(buildCasioKeyRows())
            setAltSecondaryLists(buildVersion10Rows())
        }
    }

    /**
     * Unlike the two presets above, this one fills both primaryHistory and secondaryHistory from
     * layout builders rather than from the fixed grids in this class.
     */
    fun createSimpleScientificPreset(): LocaleEntry = LocaleEntry().apply {
        title = "\$layout.simpleScientific.title"
        subtitle = "\$layout.simpleScientific.desc"
        note = ""
        setSelected(true)
        isLocked = true
        // isEditable false is the only entry-level flag that differs from the other two presets.
        isEditable = false

        // This history is set with inverted false and valid false and with counts 5, 4, 3 and 5.
        // Only its primary and alt-primary lists are set; the secondary lists are not touched
        // here.
        primaryHistory!!.apply {
            setInverted(false)
            setValid(false)
            setActive(true)
            setPrimaryCount(5)
            setPrimarySize(4)
            setSecondaryCount(3)
            setSecondarySize(5)
            // setMode runs before both build calls, so the rows come from the builder already in
            // EditorMode.g. toItemLists copies them so the entry holds its own cells rather than
            // the builder's.
            val buttonLayout = ButtonLayoutProvider()
            buttonLayout.setMode(EditorMode.g)
            setPrimaryLists(buttonLayout.buildPrimaryRows().toItemLists())
            setAltPrimaryLists(buttonLayout.buildSecondaryRows().toItemLists())
        }

        // The !! here also needs a non-null secondaryHistory. This history takes the same flags,
        // counts and sizes as the Casio-like and Version 10 primary histories.
        secondaryHistory!!.apply {
            setInverted(true)
            setValid(true)
            setActive(true)
            setPrimaryCount(4)
            setPrimarySize(5)
            setSecondaryCount(5)
            setSecondarySize(6)
            // All four list sets come from one KeyboardLayout in EditorMode.g, each copied cell by
            // cell, and the same false argument goes to both alt builders.
            val keyboardLayout = KeyboardLayout()
            keyboardLayout.setMode(EditorMode.g)
            setPrimaryLists(keyboardLayout.buildCompactRows().toItemLists())
            setSecondaryLists(keyboardLayout.buildFullRows().toItemLists())
            setAltPrimaryLists(keyboardLayout.buildRowsAlt(false).toItemLists())
            setAltSecondaryLists(keyboardLayout.buildAltRows(false).toItemLists())
        }
    }

    /**
     * Writes the resolved text back onto each entry that listEntries returns. A key that is found
     * is replaced by its text, so the entry no longer stores that key afterwards. An unknown key
     * stays with its "$", and a null title or subtitle becomes non-null.
     */
    fun localizeEntries(entries: DataRepository) {
        entries.listEntries().forEach { entry ->
            entry.title = resolveTitle(entry)
            // The subtitle goes through the same "$" lookup as the title, via resolveDescription.
            entry.subtitle = resolveDescription(entry)
        }
    }

    /** The name a layout is shown under ([resolveTitle]), as the layout list and views ask it. */
    fun labelFor(entry: LocaleEntry): String = resolveTitle(entry)

    /**
     * Returns exactly what labelFor returns, since both call resolveTitle.
     */
    fun label(entry: LocaleEntry): String = resolveTitle(entry)

    // A leading "$" marks a resource key; it is replaced by its text when the key exists.
    fun resolveTitle(entry: LocaleEntry): String {
        // A null title ends the method early with an empty result, so callers never receive null.
        var title = entry.title ?: return ""
        // For "$layout.version10.title", substring(1) drops one character and leaves the key
        // "layout.version10.title"; only that single leading "$" is removed.
        if (title.startsWith("$")) {
            val key = title.substring(1)
            // hasKey is checked first, so a key with no resource leaves the title unchanged, "$"
            // included, and format2 is never called for it.
            if (AppContext.instance.hasKey(key)) {
                title = AppContext.instance.format2(key)
            }
        }
        return title
    }

    /**
     * This mirrors resolveTitle for the subtitle. A null subtitle gives an empty result, a "$"
     * prefix is looked up in AppContext.instance, and an unknown key comes back with its "$".
     */
    fun resolveDescription(entry: LocaleEntry): String {
        var subtitle = entry.subtitle ?: return ""
        if (subtitle.startsWith("$")) {
            val key = subtitle.substring(1)
            if (AppContext.instance.hasKey(key)) {
                subtitle = AppContext.instance.format2(key)
            }
        }
        return subtitle
    }

    /**
     * The note gets no "$" lookup, so "<nar>Casio" from createCasioLikePreset comes back exactly
     * as stored; only null is mapped, to an empty result.
     */
    fun resolveNote(entry: LocaleEntry): String = entry.note ?: ""

    // Copies every cell so the preset does not share cells with the source layout.
    fun List<List<CellValue>>.toItemLists(): MutableList<MutableList<CellValue>> = mapTo(ArrayList()) { row ->
        row.mapTo(ArrayList()) { it.copy() }
    }
}
