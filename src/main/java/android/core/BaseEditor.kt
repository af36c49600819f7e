/*
 * Keeps a calculator editor's working state, its lazily built evaluation session and formatters,
 * and a map of which keys are enabled, and turns key presses into work for subclasses. A key
 * arrives through applyStateLabel, which checks the flag map, takes the shared companion lock,
 * hands the key to handleKey or handleKeyWithText, turns a CalcException into an error code and
 * reports the queued Update to the listener. refreshState pushes settings into the session and
 * ends by rebuilding the flags in refreshFlags. saveState and loadState write and read the marker,
 * version, state and settings in the same order under the same lock.
 */
package android.core

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import kotlin.NoWhenBranchMatchedException

/**
 * Abstract base class for the calculator editor: holds the editing state, the key
 * enable flags, persistence of the session and the handling of results and history.
 */
abstract class BaseEditor : EventListener {

    /**
     * The companion is shared by every BaseEditor, so instance and lock are process-wide: the
     * getters below return the last primary editor constructed, and all editors synchronize on the
     * one lock.
     */
    companion object {
        // Editor registered by the primary instance on construction.
        @JvmField
        var instance: BaseEditor? = null

        /**
         * isBusy reads this: while isEnabled() reports false, isBusy returns false whatever the
         * settings say, and refreshState copies that value into the session's display setting.
         */
        @JvmField
        val serviceLocator = ServiceLocator(null)

        /**
         * The monitor for runLocked, loadState, saveState, applyModeChange and applyStateLabel.
         * JVM monitors are reentrant, so runLocked can call loadState, which synchronizes on it
         * again, without deadlocking.
         */
        @JvmField
        val lock: Any = Any()

        @JvmStatic
        fun getEditor(): BaseEditor? {
            return instance
        }

        @JvmStatic
        fun getEditorLock(): Any {
            return lock
        }

        // The companion holds the current editor; the screens reach it (and its lock) under these names.
        @JvmField val current = this
        @JvmField val shared = this
        @JvmField val locator = this
        @JvmField val registry = this
        @JvmField val checker = this
        @JvmField val lockOwner = this
        @JvmField val lockHolder = this
        @JvmField val companion = this
        /**
         * Holds the lock object itself, not the companion, so synchronizing on syncObject excludes
         * the same blocks as synchronizing on lock.
         */
        @JvmField val syncObject: Any = lock

        val mode: BaseEditor? @JvmName("modeEditor") get() = instance
        val state: BaseEditor? @JvmName("stateEditor") get() = instance
        val currentEditor: BaseEditor? get() = instance

        /** The current editor's view callbacks (SolverResultView reaches them from the companion). */
        val layout: CalculatorCallbacks? get() = instance?.getLayout()

        /**
         * Each of these reads instance, so it returns null until a primary editor has run its init
         * block, and a newer primary editor replaces what it returns.
         */
        fun getMode(): BaseEditor? = instance
        @JvmStatic fun getState(): BaseEditor? = instance
        @JvmStatic fun getInstance(): BaseEditor? = instance
        @JvmStatic fun getCurrent(): BaseEditor? = instance
        @JvmStatic fun current(): BaseEditor? = instance
        @JvmStatic fun getActive(): BaseEditor? = instance
        @JvmStatic fun activeEditor(): BaseEditor? = instance
        @JvmStatic fun getLock(): Any = lock
        @JvmStatic fun getLockObject(): Any = lock
        @JvmStatic fun getValue(): Any = lock
    }

    /**
     * Cleared to null at the start of each applyStateLabel call, raised through setPendingAction
     * while the key is handled, and read through getPendingAction, which yields Update.g while it
     * is still null.
     */
    @JvmField
    var pendingAction: Update? = null

    /**
     * Nullable: most paths go through getListener()?. and do nothing without it, but
     * resetListener, selectHistory and applyConversion dereference it with !! and need it set.
     */
    @JvmField
    var listener: CalculatorCallbacks? = null

    @JvmField
    var notation: Formatter2? = null

    /**
     * Filled lazily by getSession2; loadState reads the field directly and calls setState on it
     * only when it already exists.
     */
    @JvmField
    var session: Calculator2? = null

    /**
     * Created on first use by getCache, which attaches it to the session; refreshState sets its
     * fallback mode on each refresh.
     */
    @JvmField
    internal var cache: DecimalFormatter? = null

    /**
     * Built once by the abstract createState2 while BaseEditor's own initializers run, before any
     * subclass property is initialized. loadState never replaces this object; it copies a freshly
     * read one into it with copyFrom.
     */
    @JvmField
    val state: Session? = createState2()

    /**
     * Most methods dereference it with !!, so it must be non-null whenever the editor refreshes,
     * loads, saves or evaluates.
     */
    @JvmField
    var settings: AppSettings2? = AppContainer.defaultSettings

    /**
     * accepts reads this map; refreshFlags clears and refills it, and a key missing from it counts
     * as disabled.
     */
    @JvmField
    val flags: HashMap<Constants, Boolean> = HashMap()

    /**
     * Runs after every field above has been initialized, so the registered editor already has its
     * state and flag map. isPrimary is open and is called here, during construction.
     */
    init {
        if (isPrimary()) {
            instance = this
        }
    }

    /**
     * Copies the layout panel's digit value, the dimension and the per-dimension digits and
     * precision into the given session. The parameter shadows the session field, so a caller may
     * pass another Calculator2; passing null throws at setParameters.
     */
    fun syncSession(session: Calculator2?) {
        val factory = LayoutPanelFactory
        val panel = factory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)
        val dimension = getDimension()
        val autoExpand = settings!!.isAutoExpand()
        val fallbackEnabled = factory.isFallbackEnabled()
        // Digits and precision are looked up per dimension and per the factory's fallback flag,
        // the same flag refreshState sets on both formatters.
        val digits = settings!!.digitsFor(dimension, fallbackEnabled)
        val precision = settings!!.precisionFor(dimension, fallbackEnabled)
        session!!.setParameters(dimension, panel!!.getDigitsValue(), digits, precision, isBusy(), autoExpand)
        // Unqualified getMode() here resolves to the member override that returns the editor's
        // State, not to the companion function of the same name.
        session.setState(getMode())
        // Passing null makes applyAngleMode derive the unit from getPolicy, which depends on the
        // dimension computed above.
        applyAngleMode(null)
    }

    /**
     * Reloads everything in one locked step: the subclass prepares, the session is synced, the
     * subclass resets, the saved file is read, then the state is refreshed. Example:
     * runLocked(false, true) ends in refreshState(true, false, false, false), a full
     * settings-changed pass that keeps the input; runLocked(true, false) also resets the input
     * through resetAll.
     */
    open fun runLocked(fullRefresh: Boolean, skipLayout: Boolean) {
        synchronized(lock) {
            onBeforeLoad()
            syncSessionState()
            onReset()
            loadState()
            val logger = Logger.instance
            logger.begin()
            logger.end()
            refreshState(fullRefresh || skipLayout, false, fullRefresh, false)
            logger.close()
        }
    }

    /** Reloads the session's settings and redraws the editor (after a settings toggle); full: the whole layout. */
    fun requestRefresh(full: Boolean) = runLocked(full, false)

    /** [refreshState] under the name the settings dialogs call it by. */
    fun applyFlags(fullRefresh: Boolean, skipViewRefresh: Boolean, resetInput: Boolean, skipFormatCheck: Boolean) =
        refreshState(fullRefresh, skipViewRefresh, resetInput, skipFormatCheck)

    // The evaluation request as the stack editor reads it off the active editor.
    val session2: Calculator2?
        @JvmName("session2") get() = getSession2()

    /**
     * Creates the session on first call and returns the same one afterwards; getStore and getCache
     * call it before attaching, so the session exists before a formatter is attached to it.
     */
    fun getSession2(): Calculator2? {
        if (session == null) {
            session = Calculator2.factory.createSession()
        }
        return session
    }

    /**
     * On first call creates the formatter and attaches its settings to the session; later calls
     * return the same formatter without attaching again.
     */
    fun getStore(): Formatter2? {
        if (notation == null) {
            notation = Formatter2.factory.createFormatter()
            val current = getSession2()
            notation!!.getSettings().attach(current)
        }
        return notation
    }

    /** The editor as its pages' listener (SelectionCursor enters a picked value through its setTitle). */
    val callback: EventListener?
        get() = this

    fun getFormat(): DisplayFormat? {
        val current = getSession2()
        return current!!.getFormat()
    }

    internal fun getCache(): DecimalFormatter? {
        if (cache == null) {
            cache = DecimalFormatter.factory.createDefault()
            val current = getSession2()
            cache!!.getSettings().attach(current)
        }
        return cache
    }

    override fun getSessionState(): Session? {
        return state
    }

    fun syncSessionState() {
        // Goes through getSession2, so syncSession receives a created session rather than a null
        // field.
        syncSession(getSession2())
    }

    fun getSettings(): AppSettings2? {
        return settings
    }

    override fun getListener(): CalculatorCallbacks? {
        return listener
    }

    /**
     * Rebuilding the flags here ends with the new listener's refresh(), so a freshly attached view
     * starts from the current key states.
     */
    override fun setListener(callbacks: CalculatorCallbacks?) {
        listener = callbacks
        refreshFlags()
    }

    // The same state, listener, ordering and error under the names ControllerApi gives them (cursor, layout, track).
    override fun getCursor(): Session? = state

    override fun getLayout(): CalculatorCallbacks? = getListener()

    override fun setLayout(lifecycle: CalculatorCallbacks?) = setListener(lifecycle)

    override fun getTrack(): Ordering? = getOrdering()

    /** The display level of the entry (the main menu's level rows). */
    fun getDictionary(): Dictionary? = getOrdering()

    override fun getSchedule(): ErrorCode? = getErrorCode()

    override fun isReady(): Boolean = isReady2()

    // The number base the keys enter in is the editor's dimension.
    override fun getSource(): Direction = getDimension()

    // Loaded: the editor holds an entry to work on.
    override fun isLoaded(): Boolean = !isEmpty()

    // The long-press repeat takes a key's second function while the shift flag is set.
    override fun refresh(): Boolean = state!!.isFlag()

    // Enables or disables every key according to the current mode and state.
    open fun refreshFlags() {
        // Clearing first drops every entry from the previous pass, so a key this pass does not
        // assign reads as disabled through accepts.
        flags.clear()
        val dimension = getDimension()
        // Any nonzero index, which setModeValue sets to 1 or 2 from goForward and goBack, disables
        // every key driven by canEdit, plainEntry, basicEntry or extendedEntry.
        val hasIndex = state!!.getIndex() != 0
        val isExprMode = getFilter() == EditMode.g
        val exprPlain = isExprMode && dimension == Dimension.g
        val isDirectEdit = getFilter() == EditMode.L
        val editActive = isDirectEdit && !state.isEmpty()
        // inputAllowed is false only when the state is empty and the filter is not EditMode.g.
        // Example: filter EditMode.L, non-empty state, index 0 and Dimension.g give inputAllowed,
        // canEdit, editActive and plainEntry all true, while isExprMode and exprPlain are false.
        val inputAllowed = !(state.isEmpty() && !isExprMode)
        val canEdit = inputAllowed && !hasIndex
        val canEditOutsideExpr = canEdit && !isExprMode
        // Under EditMode.g the clear keys depend on the index alone, so they stay enabled on an
        // empty state; otherwise they follow canEdit.
        val canClear = if (isExprMode) !hasIndex else canEdit
        val displayEnabled = getSession2()!!.isDisplayEnabled()
        val plainEntry = inputAllowed && !hasIndex && dimension == Dimension.g
        // Unlike plainEntry, mixedEntry and indexedEntry stay true while an index is set. Example:
        // index 1, non-empty state and Dimension.F give canEdit false, mixedEntry true through
        // hasIndex, and extendedEntry false because it needs index 0.
        val mixedEntry = inputAllowed && (hasIndex || dimension == Dimension.g ||
            dimension == Dimension.d || dimension == Dimension.HiPER)
        val basicEntry = inputAllowed && !hasIndex && dimension == Dimension.HiPER
        val extendedEntry = inputAllowed && !hasIndex &&
            (dimension == Dimension.HiPER || dimension == Dimension.d || dimension == Dimension.F)
        val indexedEntry = inputAllowed && (hasIndex || dimension == Dimension.g || dimension == Dimension.HiPER)
        // Feature switches and a running timer session gate some keys below regardless of the
        // editing state.
        val features = TokenParser.support
        val allowUndo = features.isEnabled(Feature.HiPER)
        val allowShiftFlip = features.isEnabled(Feature.g)
        val timerActive = TimerManager.hasActiveSession()
        // mapTransition returns Constants.i as the first case of each branch; keeping it disabled
        // makes applyStateLabel drop that key at its accepts check.
        setFlagValue(Constants.i, false)
        // kC, ya, Fa, Ld and eB are set true whatever the mode, though a timer record below can
        // still turn them off; applyStateLabel treats Ld, Fa and kC specially.
        setFlagValue(Constants.kC, true)
        setFlagValue(Constants.ya, true)
        setFlagValue(Constants.Pa, canClear)
        setFlagValue(Constants.kd, canClear)
        setFlagValue(Constants.Fa, true)
        setFlagValue(Constants.Ld, true)
        setFlagValue(Constants.WB, inputAllowed)
        setFlagValue(Constants.ub, inputAllowed)
        setFlagValue(Constants.QB, isExprMode)
        setFlagValue(Constants.g, isExprMode)
        setFlagValue(Constants.N, isExprMode)
        setFlagValue(Constants.Jc, isExprMode)
        setFlagValue(Constants.x, isExprMode)
        setFlagValue(Constants.Qd, isExprMode)
        setFlagValue(Constants.eB, true)
        setFlagValue(Constants.Da, canEdit)
        // cc needs the feature switch and no active timer session, so starting a timer disables it
        // on the next rebuild.
        setFlagValue(Constants.cc, allowUndo && !timerActive)
        setFlagValue(Constants.Za, canEdit)
        setFlagValue(Constants.Xa, plainEntry)
        setFlagValue(Constants.ld, plainEntry)
        setFlagValue(Constants.gc, plainEntry)
        setFlagValue(Constants.AB, plainEntry)
        setFlagValue(Constants.CB, plainEntry)
        setFlagValue(Constants.aa, plainEntry)
        setFlagValue(Constants.jd, canEdit)
        setFlagValue(Constants.Ia, canEdit)
        setFlagValue(Constants.TC, canEdit)
        setFlagValue(Constants.La, canEdit)
        setFlagValue(Constants.dc, canEdit)
        setFlagValue(Constants.lB, inputAllowed)
        setFlagValue(Constants.m, inputAllowed)
        setFlagValue(Constants.Mc, inputAllowed)
        setFlagValue(Constants.OA, inputAllowed)
        setFlagValue(Constants.Ub, mixedEntry)
        setFlagValue(Constants.V, mixedEntry)
        setFlagValue(Constants.iC, mixedEntry)
        setFlagValue(Constants.Ga, mixedEntry)
        setFlagValue(Constants.ra, mixedEntry)
        setFlagValue(Constants.Zb, mixedEntry)
        setFlagValue(Constants.tc, indexedEntry)
        setFlagValue(Constants.VC, indexedEntry)
        setFlagValue(Constants.tB, inputAllowed)
        setFlagValue(Constants.Cb, inputAllowed)
        setFlagValue(Constants.Cd, plainEntry)
        setFlagValue(Constants.cC, plainEntry)
        setFlagValue(Constants.y, plainEntry)
        setFlagValue(Constants.la, plainEntry)
        setFlagValue(Constants.nc, canEdit)
        // td and HiPER are the canEdit keys that EditMode.L also excludes.
        setFlagValue(Constants.td, canEdit && !isDirectEdit)
        setFlagValue(Constants.HiPER, canEdit && !isDirectEdit)
        setFlagValue(Constants.tb, exprPlain)
        setFlagValue(Constants.Mb, canEdit)
        setFlagValue(Constants.VB, canEdit)
        setFlagValue(Constants.za, canEdit)
        setFlagValue(Constants.xa, canEdit)
        setFlagValue(Constants.j, canEdit)
        setFlagValue(Constants.sd, canEdit)
        setFlagValue(Constants.wB, canEdit)
        setFlagValue(Constants.yB, canEdit)
        setFlagValue(Constants.ib, canEdit)
        setFlagValue(Constants.gd, canEditOutsideExpr)
        setFlagValue(Constants.Gb, canEdit)
        setFlagValue(Constants.s, canEditOutsideExpr)
        setFlagValue(Constants.UB, plainEntry)
        setFlagValue(Constants.jc, plainEntry)
        setFlagValue(Constants.Od, plainEntry)
        setFlagValue(Constants.IC, canEditOutsideExpr)
        setFlagValue(Constants.n, plainEntry)
        setFlagValue(Constants.o, canEdit)
        // This group follows the session's display setting, which refreshState sets from isBusy
        // before it rebuilds the flags.
        setFlagValue(Constants.pa, displayEnabled)
        setFlagValue(Constants.e, displayEnabled)
        setFlagValue(Constants.tC, displayEnabled)
        setFlagValue(Constants.HB, displayEnabled)
        setFlagValue(Constants.fC, displayEnabled)
        setFlagValue(Constants.t, displayEnabled)
        setFlagValue(Constants.Bb, displayEnabled)
        setFlagValue(Constants.eb, canEdit)
        setFlagValue(Constants.YB, isExprMode)
        setFlagValue(Constants.PB, plainEntry)
        setFlagValue(Constants.ec, plainEntry)
        setFlagValue(Constants.qa, canEdit)
        setFlagValue(Constants.pb, canEdit)
        setFlagValue(Constants.fc, canEdit)
        // The shift-flip keys need both the EditMode.g filter and the feature switch.
        setFlagValue(Constants.Aa, isExprMode && allowShiftFlip)
        setFlagValue(Constants.vA, isExprMode && allowShiftFlip)
        setFlagValue(Constants.Ua, isExprMode && allowShiftFlip)
        setFlagValue(Constants.sa, isExprMode && allowShiftFlip)
        setFlagValue(Constants.hA, isExprMode && allowShiftFlip)
        setFlagValue(Constants.Q, isExprMode && allowShiftFlip)
        setFlagValue(Constants.u, canEdit)
        setFlagValue(Constants.Uc, canEdit)
        // editActive needs EditMode.L and a non-empty state, while Qa below needs only EditMode.L.
        setFlagValue(Constants.bA, editActive)
        setFlagValue(Constants.z, editActive)
        setFlagValue(Constants.Qa, isDirectEdit)
        setFlagValue(Constants.Hc, editActive)
        setFlagValue(Constants.Rb, plainEntry)
        setFlagValue(Constants.BC, plainEntry)
        setFlagValue(Constants.BA, canEdit)
        setFlagValue(Constants.G, plainEntry)
        setFlagValue(Constants.X, canEdit)
        setFlagValue(Constants.SA, canEdit)
        setFlagValue(Constants.hc, canEdit)
        setFlagValue(Constants.k, canEdit)
        setFlagValue(Constants.lA, exprPlain)
        setFlagValue(Constants.K, plainEntry)
        setFlagValue(Constants.oB, canEdit)
        setFlagValue(Constants.Jb, canEdit)
        setFlagValue(Constants.ed, canEdit)
        setFlagValue(Constants.UC, plainEntry)
        setFlagValue(Constants.c, plainEntry)
        setFlagValue(Constants.UA, plainEntry)
        setFlagValue(Constants.yb_2, plainEntry)
        setFlagValue(Constants.rC, plainEntry)
        setFlagValue(Constants.ha, plainEntry)
        setFlagValue(Constants.Eb, plainEntry)
        setFlagValue(Constants.xb, plainEntry)
        setFlagValue(Constants.Ec, plainEntry)
        setFlagValue(Constants.Qb, plainEntry)
        setFlagValue(Constants.J, plainEntry)
        // Every key normalizeKey rewrites (ca through QA here) and every key it rewrites to (Ad
        // through U below) is set from plainEntry, so before the timer step a key and its
        // normalized form are enabled together.
        setFlagValue(Constants.ca, plainEntry)
        setFlagValue(Constants.Gd, plainEntry)
        setFlagValue(Constants.JA, plainEntry)
        setFlagValue(Constants.zC, plainEntry)
        setFlagValue(Constants.SC, plainEntry)
        setFlagValue(Constants.Tc, plainEntry)
        setFlagValue(Constants.nA, plainEntry)
        setFlagValue(Constants.da, plainEntry)
        setFlagValue(Constants.jA, plainEntry)
        setFlagValue(Constants.Kb, plainEntry)
        setFlagValue(Constants.Tb, plainEntry)
        setFlagValue(Constants.mb, plainEntry)
        setFlagValue(Constants.QA, plainEntry)
        setFlagValue(Constants.b, exprPlain)
        setFlagValue(Constants.Ad, plainEntry)
        setFlagValue(Constants.f, plainEntry)
        setFlagValue(Constants.gA, plainEntry)
        setFlagValue(Constants.DB, plainEntry)
        setFlagValue(Constants.qB, plainEntry)
        setFlagValue(Constants.ga, plainEntry)
        setFlagValue(Constants.wa, plainEntry)
        setFlagValue(Constants.d, plainEntry)
        setFlagValue(Constants.ic, plainEntry)
        setFlagValue(Constants.yc, plainEntry)
        setFlagValue(Constants.Bc, plainEntry)
        setFlagValue(Constants.U, plainEntry)
        setFlagValue(Constants.Qc, plainEntry)
        setFlagValue(Constants.p, canEdit)
        setFlagValue(Constants.FB, canEdit)
        setFlagValue(Constants.va, canEdit)
        setFlagValue(Constants.Pb, canEdit)
        setFlagValue(Constants.xC, canEdit)
        setFlagValue(Constants.pC, canEdit)
        setFlagValue(Constants.Ma, canEdit)
        setFlagValue(Constants.Na, canEdit)
        setFlagValue(Constants.Pc, canEdit)
        setFlagValue(Constants.oa, canEdit)
        setFlagValue(Constants.MA, canEdit)
        setFlagValue(Constants.Ea, canEdit)
        setFlagValue(Constants.T, canEdit)
        setFlagValue(Constants.oc, canEdit)
        setFlagValue(Constants.eA, canEdit)
        setFlagValue(Constants.v, canEdit)
        setFlagValue(Constants.dd, canEdit)
        setFlagValue(Constants.l, isExprMode && allowShiftFlip)
        setFlagValue(Constants.Wc, isExprMode && allowShiftFlip)
        setFlagValue(Constants.RB, isExprMode && allowShiftFlip)
        setFlagValue(Constants.nb, isExprMode && allowShiftFlip)
        setFlagValue(Constants.TB, isExprMode && allowShiftFlip)
        setFlagValue(Constants.Vb, isExprMode && allowShiftFlip)
        setFlagValue(Constants.dB, isExprMode && allowShiftFlip)
        setFlagValue(Constants.rb, isExprMode && allowShiftFlip)
        setFlagValue(Constants.Ba, isExprMode && allowShiftFlip)
        setFlagValue(Constants.pA, isExprMode && allowShiftFlip)
        setFlagValue(Constants.RC, isExprMode && allowShiftFlip)
        setFlagValue(Constants.ad, plainEntry)
        setFlagValue(Constants.OB, isExprMode)
        setFlagValue(Constants.Dc, isExprMode)
        setFlagValue(Constants.P, isExprMode)
        setFlagValue(Constants.Kc, isExprMode)
        setFlagValue(Constants.I, isExprMode)
        setFlagValue(Constants.a, isExprMode)
        setFlagValue(Constants.O, isExprMode)
        setFlagValue(Constants.hd, isExprMode)
        setFlagValue(Constants.yC, isExprMode)
        setFlagValue(Constants.bc, isExprMode)
        setFlagValue(Constants.fb, isExprMode)
        setFlagValue(Constants.sA, isExprMode)
        setFlagValue(Constants.LB, isExprMode)
        setFlagValue(Constants.rB, isExprMode)
        setFlagValue(Constants.ja, isExprMode)
        setFlagValue(Constants.zb, isExprMode)
        setFlagValue(Constants.R, isExprMode)
        setFlagValue(Constants.kB, isExprMode)
        setFlagValue(Constants.F, isExprMode)
        setFlagValue(Constants.fd, isExprMode)
        setFlagValue(Constants.md, isExprMode)
        setFlagValue(Constants.D, isExprMode)
        setFlagValue(Constants.EC, isExprMode)
        setFlagValue(Constants.Dd, isExprMode)
        setFlagValue(Constants.LC, isExprMode)
        setFlagValue(Constants.IA, isExprMode)
        setFlagValue(Constants.sb, isExprMode)
        setFlagValue(Constants.gb, isExprMode)
        setFlagValue(Constants.uc, isExprMode)
        setFlagValue(Constants.HA, isExprMode)
        setFlagValue(Constants.Lb, isExprMode)
        setFlagValue(Constants.Wa, isExprMode)
        setFlagValue(Constants.cA, isExprMode)
        setFlagValue(Constants.WA, isExprMode)
        setFlagValue(Constants.FA, isExprMode)
        setFlagValue(Constants.eC, isExprMode)
        setFlagValue(Constants.h, isExprMode)
        setFlagValue(Constants.Ob, isExprMode)
        setFlagValue(Constants.rd, isExprMode)
        setFlagValue(Constants.zA, isExprMode)
        setFlagValue(Constants.Rc, isExprMode)
        setFlagValue(Constants.JB, isExprMode)
        setFlagValue(Constants.Lc, isExprMode)
        setFlagValue(Constants.cd, isExprMode)
        setFlagValue(Constants.QC, isExprMode)
        setFlagValue(Constants.E, isExprMode)
        setFlagValue(Constants.wA, isExprMode)
        setFlagValue(Constants.aA, isExprMode)
        setFlagValue(Constants.Db, isExprMode)
        setFlagValue(Constants.wC, isExprMode)
        setFlagValue(Constants.jC, isExprMode)
        setFlagValue(Constants.TA, isExprMode)
        setFlagValue(Constants.vb, isExprMode)
        setFlagValue(Constants.Cc, isExprMode)
        setFlagValue(Constants.ka, isExprMode)
        setFlagValue(Constants.Ta, isExprMode)
        setFlagValue(Constants.fa, isExprMode)
        // basicEntry keys need index 0 and Dimension.HiPER; the extendedEntry keys that follow
        // also accept Dimension.d and Dimension.F.
        setFlagValue(Constants.A, basicEntry)
        setFlagValue(Constants.Ja, basicEntry)
        setFlagValue(Constants.Nb, basicEntry)
        setFlagValue(Constants.DC, basicEntry)
        setFlagValue(Constants.Ka, basicEntry)
        setFlagValue(Constants.KA, basicEntry)
        setFlagValue(Constants.CA, extendedEntry)
        setFlagValue(Constants.ab, extendedEntry)
        setFlagValue(Constants.Oa, extendedEntry)
        setFlagValue(Constants.ba, extendedEntry)
        setFlagValue(Constants.EA, extendedEntry)
        setFlagValue(Constants.Wb, extendedEntry)
        setFlagValue(Constants.B, extendedEntry)
        setFlagValue(Constants.mc, extendedEntry)
        setFlagValue(Constants.wb_2, extendedEntry)
        setFlagValue(Constants.H, extendedEntry)
        setFlagValue(Constants.jb, extendedEntry)
        setFlagValue(Constants.WC, extendedEntry)
        setFlagValue(Constants.Sa, extendedEntry)
        setFlagValue(Constants.S, extendedEntry)
        setFlagValue(Constants.bd, extendedEntry)
        setFlagValue(Constants.Z, extendedEntry)
        setFlagValue(Constants.Y, extendedEntry)
        setFlagValue(Constants.JC, isExprMode)
        setFlagValue(Constants.Nc, isExprMode)
        // Runs after every assignment above so it overrides them: each non-null token in the
        // active timer record is forced to false. A record must exist whenever hasActiveSession
        // reports true.
        val manager = TimerManager
        if (manager.hasActiveSession()) {
            val record = manager.getSessionRecord()
            for (key in record!!.tokens) {
                key?.let { setFlagValue(it, false) }
            }
        }
        // The listener refreshes only after the map is complete, so the view reads final values.
        getListener()?.refresh()
    }

    /**
     * Resyncs the session and formatters from settings, updates the state fields that follow the
     * settings, and rebuilds the key flags last. fullRefresh forces onSettingsChanged,
     * skipViewRefresh suppresses refreshView, and resetInput runs resetAll.
     */
    open fun refreshState(
        fullRefresh: Boolean,
        skipViewRefresh: Boolean,
        resetInput: Boolean,
        skipFormatCheck: Boolean
    ) {
        // changed starts from fullRefresh and is raised when the session's exactness or display
        // setting differs from settings and isBusy. Example: fullRefresh false, settings exact,
        // session not exact: setExact(true) runs, changed becomes true and onSettingsChanged runs
        // once.
        var changed = fullRefresh
        syncSessionState()
        val factory = LayoutPanelFactory
        val fallbackEnabled = factory.isFallbackEnabled()
        getCache()!!.getSettings().setMode(fallbackEnabled)
        getStore()!!.getSettings().setMode(fallbackEnabled)
        state!!.reset()
        if (getSession2()!!.isExact() != settings!!.isExact()) {
            getSession2()!!.setExact(settings!!.isExact())
            changed = true
        }
        if (getSession2()!!.isDisplayEnabled() != isBusy()) {
            getSession2()!!.setDisplayEnabled(isBusy())
            changed = true
        }
        if (changed) {
            onSettingsChanged()
        }
        // With the panel closed getDimension returns Dimension.g, so under EditMode.d or
        // EditMode.L this step writes Dimension.g into a non-empty state.
        if (!state.isEmpty() && (getFilter() == EditMode.d || getFilter() == EditMode.L)) {
            state.setDimension(getDimension())
        }
        notifyUpdate(Update.g)
        if (resetInput) {
            resetAll()
        }
        // Input mode InputMode.k forces the state's angle mode to AngleMode.HiPER on each refresh.
        if (settings!!.getInputMode() == InputMode.k) {
            state.setAngleMode(AngleMode.HiPER)
        }
        // When the panel is neither visible nor active for the fallback flag, it gets an eA key
        // press. That goes through applyStateLabel's accepts check, which still sees the flags
        // from the previous refreshFlags, because they are rebuilt only at the end of this method.
        if (getListener() != null && getDimension() != Dimension.g) {
            val panel = factory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)!!
            val fallback = factory.isFallbackEnabled()
            if (!panel.isVisible(fallback) && !panel.isActiveFor(fallback, true)) {
                applyStateLabel(Constants.eA, null)
            }
        }
        if (!skipViewRefresh) {
            getListener()?.refreshView()
        }
        // Runs last so the flags reflect the exactness, display, dimension and angle changes made
        // above.
        refreshFlags()
    }

    /**
     * Switches input mode and layout ident. When the panel's open state or digit value changes,
     * the state's angle mode and ordering are reset first; then the settings are written and the
     * editor refreshed fully, resetting the input only when the filter or the remember flag
     * changed.
     */
    fun applyModeChange(inputMode: InputMode, ident: String?, mode: EditMode, remember: Boolean) {
        // The filter test and onBeforeLoad below go through the registered instance rather than
        // this, so a primary editor must exist before this runs.
        val editor = instance
        synchronized(lock) {
            if (editor!!.getFilter() == EditMode.g && mode != EditMode.g) {
                editor.onBeforeLoad()
            }
            val factory = LayoutPanelFactory
            val oldPanel = factory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)
            val newPanel = factory.createPanel(inputMode, ident, false)
            val openChanged = oldPanel!!.isOpen() != newPanel!!.isOpen()
            val digitsChanged = oldPanel.getDigitsValue() != newPanel.getDigitsValue()
            // Opening or closing the panel needs a reset only when the state's dimension is not
            // Dimension.g, its angle mode is AngleMode.C, or its ordering is not Ordering.L.
            val openNeedsReset = openChanged && (state!!.getDimension() != Dimension.g ||
                state.getAngleMode() == AngleMode.C ||
                state.getOrdering() != Ordering.L)
            // The CalcState cast is evaluated only when openNeedsReset is false, the digit values
            // differ and the filter is EditMode.d or EditMode.L; in that case the state must be a
            // CalcState.
            if (openNeedsReset || (digitsChanged &&
                    (getFilter() == EditMode.d || getFilter() == EditMode.L) &&
                    (state as CalcState).isCurrentNull())
            ) {
                // Before the reset, a state on another dimension is first reset by the subclass if
                // empty, and the eA key is sent through applyStateLabel, subject to its flag.
                if (state!!.getDimension() != Dimension.g) {
                    if (state.isEmpty()) {
                        onReset()
                    }
                    applyStateLabel(Constants.eA, null)
                }
                state.setAngleMode(AngleMode.g)
                state.setOrdering(Ordering.L)
                onReset()
            }
            // Example: same filter and same remember flag give false, so the refresh keeps the
            // input; a different filter, or the same filter with the remember flag flipped, gives
            // true and resets it through resetAll.
            val modeChanged = if (getFilter() == mode) {
                settings!!.isRemembered() != remember
            } else {
                true
            }
            settings!!.setInputMode(inputMode)
            settings!!.setIdent(ident)
            settings!!.setRemembered(remember)
            refreshState(true, false, modeChanged, false)
        }
    }

    /**
     * A closed panel pins the ordering to Ordering.L whatever the state holds; getDimension below
     * follows the same rule with Dimension.g.
     */
    override fun getOrdering(): Ordering? {
        val panel = LayoutPanelFactory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)
        if (panel!!.isOpen()) {
            return state!!.getOrdering()
        }
        return Ordering.L
    }

    /**
     * Any dimension other than Dimension.g forces AngleMode.HiPER; only Dimension.g uses the
     * state's own angle mode.
     */
    override fun getPolicy(): AngleMode? {
        if (getDimension() != Dimension.g) {
            return AngleMode.HiPER
        }
        return state!!.getAngleMode()
    }

    /**
     * AngleMode.g and AngleMode.m select AngleUnit.L; every other mode, including a null from
     * getPolicy, selects AngleUnit.g. Example: an open panel on a dimension other than Dimension.g
     * gives AngleMode.HiPER and so AngleUnit.g; a closed panel lets the state's angle mode decide.
     */
    open fun applyAngleMode(mode: AngleMode?) {
        val current = getSession2()
        val resolved = mode ?: getPolicy()
        if (resolved != AngleMode.g && resolved != AngleMode.m) {
            current!!.setAngleUnit(AngleUnit.g)
        } else {
            current!!.setAngleUnit(AngleUnit.L)
        }
        current.setOptions(Options.g)
    }

    /** The number base results are shown in ([getDimension]), as the result pages name it. */
    fun getDirection(): Direction = getDimension()

    override fun getDimension(): Dimension {
        val panel = LayoutPanelFactory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)
        if (panel!!.isOpen()) {
            return state!!.getDimension()
        }
        return Dimension.g
    }

    override fun isBusy(): Boolean {
        if (!serviceLocator.isEnabled()) {
            return false
        }
        return settings!!.isHasResult()
    }

    fun setFlagValue(key: Constants, value: Boolean) {
        val boolVal = value
        flags[key] = boolVal
    }

    override fun accepts(key: Constants): Boolean {
        val flag = flags[key]
        return flag ?: false
    }

    override fun isFlagged(): Boolean {
        return state!!.isFlagged()
    }

    override fun getMode(): State {
        return state!!.getState()
    }

    /**
     * Returns Options.g for every mode, null included; commitMove, commitMoveReverse and
     * recallResult pass it when forking the session.
     */
    fun optionsFor(mode: AngleMode?): Options {
        return Options.g
    }

    fun sendText(text: String) {
        getListener()?.setText(text)
    }

    /**
     * Returns null when the state has no current node. Unless skipNormalize is set, the node is
     * normalized with a Formatter built on the registered instance, and that same formatter
     * simplifies a result the session reports as reevaluated.
     */
    fun evaluateCurrent(allowExpr: Boolean, skipNormalize: Boolean): GameNode? {
        var expr = state!!.getCurrentNode() ?: return null
        var formatter: Formatter? = null
        if (!skipNormalize) {
            val editor = instance
            formatter = Formatter(editor!!)
            expr = formatter.normalize(expr)
        }
        val eval = getSession2()!!.evaluate(expr, allowExpr, skipNormalize)
        if (eval.isReevaluated()) {
            return formatter!!.simplify(eval.getResult())
        }
        return eval.getResult()
    }

    /**
     * Fills in the state's angle mode and the panel-dependent ordering, leaving the dimension
     * null, before handing the node to the subclass's pushResult.
     */
    fun enterResult(node: GameNode, allowUi: Boolean, deferNotify: Boolean) {
        val angleMode = state!!.getAngleMode()
        val ordering = getOrdering()
        Logger.instance.info("" + node + "")
        pushResult(node, null, angleMode, ordering, allowUi, deferNotify)
    }

    fun clearPending() {
        state!!.setRepeatPending(false)
        state.setLastOperation(null)
        state.setLastOperand(null)
    }

    /**
     * Unlike setErrorCode, this clears the flag and notifies with Update.m without rebuilding the
     * key flags.
     */
    fun dismissFlag() {
        state!!.setFlagged(false)
        notifyUpdate(Update.m)
    }

    /**
     * Returning on an unchanged code keeps a repeated error from notifying the listener and
     * rebuilding the flags again.
     */
    open fun setErrorCode(code: ErrorCode) {
        if (state!!.getErrorCode() == code) {
            return
        }
        state.setErrorCode(code)
        state.setFlagged(false)
        getListener()?.notifyChange(ChangeType.m)
        refreshFlags()
    }

    /**
     * refreshState calls this when resetInput is set; the listener hears Update.g after the
     * subclass's onReset.
     */
    fun resetAll() {
        state!!.resetState()
        onReset()
        notifyUpdate(Update.g)
    }

    fun notifyUpdate(action: Update) {
        getListener()?.update(action)
    }

    fun getPageList(): List<GameNode>? {
        return state!!.getNodeList()
    }

    /**
     * onPageChanged runs only when the subclass hands back a last page; commitMove, recallResult
     * and applyIndex fall back to evaluateCurrent when this returns null.
     */
    private fun takeCurrent(): GameNode? {
        val current = getLastPage() ?: return null
        onPageChanged()
        return current
    }

    /**
     * Returns the first page in list order whose getSatisfied(Side.L) is non-null; recallPrevious
     * then calls onPageChanged instead of recalling.
     */
    fun findPendingPage(): GameNode? {
        val pages = state!!.getNodeList() ?: return null
        for (page in pages) {
            if (page.getSatisfied(Side.L) != null) {
                return page
            }
        }
        return null
    }

    override fun isEmpty(): Boolean {
        return state!!.isEmpty()
    }

    override fun getErrorCode(): ErrorCode? {
        return state!!.getErrorCode()
    }

    /**
     * Writes the current pages to history. An automatic commit is skipped when AppSettings2 is
     * inactive, the filter is EditMode.g, or there are no nodes. Example: a manual commit with
     * zero nodes and a non-failure error code is still recorded; a failure code is never recorded.
     */
    fun commitEntry(automatic: Boolean) {
        if (automatic) {
            if (!AppSettings2.isActive() || getFilter() == EditMode.g) {
                return
            }
        }
        val pages = getPageList()
        val errorCode = getErrorCode()
        val arithmetic = Arithmetic2.instance
        val nodeCount = arithmetic.countNodes(pages)
        // getErrorCode must be non-null here, since isFailure is called on it through !!.
        if ((!automatic || nodeCount != 0) && !errorCode!!.isFailure()) {
            val copies = arithmetic.copyList(pages, true)
            val renderer: ExprHolder?
            if (getFilter() == EditMode.g) {
                val source = (state as Calculator).store
                renderer = ExprHolder(source, true)
                renderer.inverted = true
            } else {
                renderer = null
            }
            if (renderer == null || renderer.root !is Placeholder2) {
                val angleMode = computeMode()
                state!!.addHistory(copies, errorCode, angleMode, renderer, automatic, settings!!.isFlipped())
                getListener()?.setBusy(automatic)
            }
        }
    }

    /**
     * Reads the saved session under the lock and returns true only when reading and closing both
     * succeed. When Storage has no file it returns false before anything is reset.
     */
    open fun loadState(): Boolean {
        synchronized(lock) {
            onBeforeLoad()
            var stream: ObjectInputStream? = null
            var fileIn: FileInputStream? = null
            // Files from too old a format are dropped without reporting an error.
            var reportFailure = true
            var failed = false
            try {
                try {
                    fileIn = Storage.instance.openRead() ?: return false
                    stream = ObjectInputStream(fileIn)
                    // The leading UTF string must match the marker saveState writes first; a
                    // mismatch is reported, since reportFailure is still true at this point.
                    if (stream.readUTF() != "") {
                        throw IOException(AppContext.instance.format(StringPool.get(""), *arrayOf<Any?>()))
                    }
                    val version = StreamOptions()
                    version.readVersion(stream)
                    reportFailure = version.isAtLeastMajor(36)
                    if (!version.isAtLeastMajor(36)) {
                        reportFailure = false
                        throw IOException(
                            AppContext.instance.format(StringTable.get(""), *arrayOf<Any?>(version.formatVersion()))
                        )
                    }
                    // Files at major 36 or above must still pass the compatibility check against
                    // the current version; failing it is reported.
                    if (!LocaleSupport.currentVersion().isCompatible(version)) {
                        throw IOException(
                            AppContext.instance.format(StringPool.get(""), *arrayOf<Any?>(version.formatVersion()))
                        )
                    }
                    Logger.instance.debug("" + version.formatVersion())
                    // The boolean saveState wrote selects a full-state or a session-only read.
                    // Reading into a fresh createState2 object means the live state changes only
                    // at copyFrom, after the read has succeeded.
                    val fullState = stream.readBoolean()
                    val loaded = createState2()
                    if (fullState) {
                        loaded!!.readState(stream, version)
                    } else {
                        loaded!!.readSession(stream, version)
                    }
                    state!!.copyFrom(loaded)
                    // The field is used directly, so a session not yet created by getSession2 is
                    // left alone here.
                    session?.setState(getMode())
                    // Settings follow the state in the stream, the order saveState writes them in.
                    settings!!.readState(stream, version)
                    // The flagged state and the selection are not restored from a file; readExtras
                    // then handles files older than major 66.
                    state.setFlagged(false)
                    state.clearSelection()
                    readExtras(version)
                } catch (e: Exception) {
                    failed = true
                    Logger.instance.debug("" + e.message)
                    // On any exception the subclass resets and the settings' format is reset; the
                    // error is shown through the listener, or printed when there is none, unless
                    // reportFailure was cleared.
                    onReset()
                    settings!!.resetFormat()
                    if (reportFailure) {
                        if (getListener() != null) {
                            getListener()!!.showFailure(StringPool.get(""), e)
                        } else {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Throwable) {
                // Reached only by a Throwable the inner catch does not take, such as an Error: the
                // streams are closed and it is rethrown.
                try {
                    stream?.close()
                    fileIn?.close()
                } catch (closeError: Exception) {
                    if (getListener() != null) {
                        getListener()!!.showFailure(StringPool.get(""), closeError)
                    } else {
                        closeError.printStackTrace()
                    }
                }
                throw e
            }
            if (failed) {
                try {
                    stream?.close()
                    fileIn?.close()
                } catch (closeError: Exception) {
                    if (getListener() != null) {
                        getListener()!!.showFailure(StringTable.get(""), closeError)
                    } else {
                        closeError.printStackTrace()
                    }
                }
                return false
            }
            // A close failure after a successful read is reported and makes the result false even
            // though the state was already copied in.
            try {
                stream!!.close()
                fileIn!!.close()
                return true
            } catch (e: Exception) {
                if (getListener() != null) {
                    getListener()!!.showFailure(StringTable.get(""), e)
                } else {
                    e.printStackTrace()
                }
                return false
            }
        }
    }

    /**
     * Returns null rather than throwing when there is no listener, no saved text, or the text does
     * not parse.
     */
    fun readSavedPage(): GameNode? {
        if (getListener() == null) {
            return null
        }
        val text = getListener()!!.getSavedText() ?: return null
        return try {
            loadPageByName(text)
        } catch (e: Exception) {
            null
        }
    }

    fun exitApp() {
        // The full state, not only the session, is written before the process exits.
        saveState(true)
        System.exit(0)
        throw RuntimeException(StringTable.get(""))
    }

    /**
     * Combines the last page, or else the evaluated current entry, with the previous result: both
     * are evaluated in a session forked for getPolicy's angle mode, and when
     * isSignificantDifference is false for both, tempSession.subtract(start, end) is simplified,
     * normalized and stored as the state's result. With no previous result the start value is
     * zero.
     */
    open fun commitMove() {
        var current = takeCurrent()
        if (current == null) {
            current = evaluateCurrent(true, false)
        }
        if (current == null) {
            getListener()?.showError(StringTable.get(""), true)
            return
        }
        val prev = state!!.getPreviousResult()
        val text = prev?.toString() ?: StringPool.get("")
        Logger.instance.info("" + text)
        val angleMode = getPolicy()
        val tempSession = getSession2()!!.forkWith(resolveDevice(angleMode), optionsFor(angleMode))
        val start: GameNode
        if (prev == null) {
            start = Arithmetic2.instance.makeNumber(BigDecimal.ZERO)
        } else {
            val historyA = History(tempSession, prev.copyNode(false), null)
            // A previous result that evaluates to null raises CalcException with ErrorCode.P,
            // which applyStateLabel turns into the state's error code.
            start = Arithmetic2.instance.evaluateNode(historyA.getRoot()) ?: throw CalcException(ErrorCode.P)
        }
        val formatter = Formatter(this)
        val normB = formatter.normalize(current)
        val historyB = History(tempSession, normB, null)
        val arithmetic = Arithmetic2.instance
        val end = arithmetic.evaluateNode(historyB.getRoot())
        // If either value makes isSignificantDifference true, nothing is stored and the listener
        // shows an error.
        if (!arithmetic.isSignificantDifference(end) && !arithmetic.isSignificantDifference(start)) {
            val diff = formatter.normalize(formatter.simplify(tempSession.subtract(start, end!!)))
            state.setResult(diff)
            setPendingAction(Update.m)
            return
        }
        getListener()?.showError(StringTable.get(""), true)
    }

    fun getPendingAction(): Update {
        val action = pendingAction
        if (action != null) {
            return action
        }
        return Update.g
    }

    /**
     * Same steps as commitMove, but the stored result is tempSession.add(start, end).
     */
    open fun commitMoveReverse() {
        var current = takeCurrent()
        if (current == null) {
            current = evaluateCurrent(true, false)
        }
        if (current == null) {
            getListener()?.showError(StringPool.get(""), true)
            return
        }
        val prev = state!!.getPreviousResult()
        val text = prev?.toString() ?: StringTable.get("")
        Logger.instance.info("" + text)
        val angleMode = getPolicy()
        val tempSession = getSession2()!!.forkWith(resolveDevice(angleMode), optionsFor(angleMode))
        val start: GameNode
        if (prev == null) {
            start = Arithmetic2.instance.makeNumber(BigDecimal.ZERO)
        } else {
            val historyA = History(tempSession, prev.copyNode(false), null)
            start = Arithmetic2.instance.evaluateNode(historyA.getRoot()) ?: throw CalcException(ErrorCode.P)
        }
        val formatter = Formatter(this)
        val normB = formatter.normalize(current)
        val historyB = History(tempSession, normB, null)
        val arithmetic = Arithmetic2.instance
        val end = arithmetic.evaluateNode(historyB.getRoot())
        if (!arithmetic.isSignificantDifference(end) && !arithmetic.isSignificantDifference(start)) {
            val sum = formatter.normalize(formatter.simplify(tempSession.add(start, end!!)))
            state.setResult(sum)
            setPendingAction(Update.m)
            return
        }
        getListener()?.showError(StringPool.get(""), true)
    }

    /**
     * Steps the State by ordinal: 0 gives State.m, 1 gives State.HiPER, 2 gives State.d, and any
     * other ordinal throws. Both the editor state and the session receive the new value; nothing
     * changes while the session is locked.
     */
    open fun cycleMode() {
        if (getSession2()!!.isLocked()) {
            return
        }
        val next = when (getMode()!!.ordinal) {
            0 -> State.m
            1 -> State.HiPER
            2 -> State.d
            else -> throw NoWhenBranchMatchedException()
        }
        state!!.setState(next)
        getSession2()!!.setState(next)
        getListener()?.onStateChanged()
        setPendingAction(Update.m)
    }

    /**
     * For files below major 66, the main buffer's result and the results of slots 0 to 9 go
     * through saveNode; a null slot or result is skipped there.
     */
    open fun readExtras(version: StreamOptions) {
        if (!version.isAtLeastMajor(66)) {
            val mainSlot = state!!.buffer
            saveNode(mainSlot?.result)
            for (i in 0 until 10) {
                val slot = state.getSlot(i)
                saveNode(slot?.result)
            }
        }
    }

    /** Whether the session changed (a graph's view or range) since it was last saved. */
    @set:JvmName("setDirtyFlag")
    var isDirty: Boolean = false

    fun setDirty(dirty: Boolean) {
        isDirty = dirty
    }

    fun markPending(pending: Boolean) = setDirty(pending)

    /** Puts [result] into the editor (pushResult), as the result pages call it. */
    fun apply(result: GameNode, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, allowUi: Boolean, deferNotify: Boolean) =
        pushResult(result, dimension, mode, ordering, allowUi, deferNotify)

    /** A result page's value opened in the editor (pushResult), as MultiSolutionSearch calls it. */
    fun open(result: GameNode, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, allowUi: Boolean, deferNotify: Boolean) =
        pushResult(result, dimension, mode, ordering, allowUi, deferNotify)

    /** A result page's value put into the editor (pushResult), with the page's ordering, form and direction in SolverResultView's order. */
    fun applyNode(result: GameNode, ordering: Ordering?, mode: AngleMode?, dimension: Direction?, allowUi: Boolean, deferNotify: Boolean) =
        pushResult(result, dimension, mode, ordering, allowUi, deferNotify)

    /** Whether the editor holds a page's result as shown, not as typed (SolverResultView sets it). */
    private var readOnly: Boolean = false

    fun setReadOnly(value: Boolean) {
        readOnly = value
    }

    open fun isReadOnly(): Boolean = readOnly

    /** Shows the editor again after a page put a value into it: refreshes it when asked. */
    fun show(refresh: Boolean) {
        if (refresh) refreshAll()
    }

    /** The result of a page's SHOW_RESULT action, put into the editor (pushResult). */
    fun showResult(result: GameNode?, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, allowUi: Boolean, deferNotify: Boolean) =
        pushResult(result!!, dimension, mode, ordering, allowUi, deferNotify)

    /**
     * Writes, under the lock, the marker, the current version, the fullState flag, the state (full
     * or session only) and the settings, the order loadState reads them in. When Storage gives no
     * writable file it returns at once, skipping Storage.clear.
     */
    fun saveState(fullState: Boolean) {
        synchronized(lock) {
            var stream: ObjectOutputStream? = null
            var fileOut: FileOutputStream? = null
            try {
                var writeError: IOException? = null
                try {
                    fileOut = Storage.instance.openWrite() ?: return
                    stream = ObjectOutputStream(fileOut)
                    stream.writeUTF("")
                    LocaleSupport.currentVersion().write(stream)
                    stream.writeBoolean(fullState)
                    if (fullState) {
                        state!!.writeState(stream)
                    } else {
                        state!!.writeSession(stream)
                    }
                    settings!!.writeState(stream)
                } catch (e: IOException) {
                    // An IOException while writing is reported but not rethrown, so closing and
                    // Storage.clear still run.
                    writeError = e
                }
                if (writeError != null) {
                    if (getListener() != null) {
                        getListener()!!.showFailure(StringPool.get(""), writeError)
                    } else {
                        writeError.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                // Only non-IOException throwables reach here: the streams are closed and the
                // throwable is rethrown, skipping Storage.clear.
                try {
                    stream?.close()
                    fileOut?.close()
                } catch (closeError: IOException) {
                    if (getListener() != null) {
                        getListener()!!.showFailure(StringPool.get(""), closeError)
                    } else {
                        closeError.printStackTrace()
                    }
                }
                throw e
            }
            try {
                stream?.close()
                fileOut?.close()
            } catch (e: IOException) {
                if (getListener() != null) {
                    getListener()!!.showFailure(StringTable.get(""), e)
                } else {
                    e.printStackTrace()
                }
            }
            // Runs after the streams are closed, whether or not the write failed.
            try {
                Storage.instance.clear()
            } catch (e: IOException) {
                if (getListener() != null) {
                    getListener()!!.showFailure(StringTable.get(""), e)
                } else {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A null node is ignored; otherwise a DecimalFormatter built from default Labels2 options
     * receives it through setValue.
     */
    fun saveNode(node: GameNode?) {
        if (node == null) {
            return
        }
        val options = Labels2()
        options.applyDefaults(true)
        DecimalFormatter.factory.createInstance(options).setValue(node)
    }

    /**
     * Builds the history list for display. Each entry is rendered under its own origin dimension,
     * or else the current one, and an entry that cannot render all its nodes is dropped whole.
     */
    fun buildItems(reactivate: Boolean, includeHidden: Boolean): List<HistoryEntry> {
        val current = getSession2()
        val formatter = Formatter(current!!, getDimension(), getPolicy(), getOrdering(), OutputStyle.HiPER, getMode())
        val entries = state!!.getEntries()
        val results = ArrayList<HistoryEntry>()
        val entryCount = entries.size
        for (index in 0 until entryCount) {
            val entry = entries[index] as HistoryEntry
            // Without includeHidden, entries whose flag is null or true are skipped; selectHistory
            // passes true so its index addresses this fuller list.
            if (!includeHidden) {
                val dirty = entry.flag
                if (dirty == null || dirty == true) {
                    continue
                }
            }
            var dim = entry.getOrigin()
            if (dim == null) {
                dim = getDimension()
            }
            // Only entries with status ErrorCode.f, or every entry under EditMode.g, produce an
            // item.
            if (entry.status == ErrorCode.f || getFilter() == EditMode.g) {
                val nodes = entry.results
                var renderNodes: List<GameNode> = ArrayList()
                if (nodes != null) {
                    val panel = LayoutPanelFactory.createPanel(settings!!.getInputMode()!!, settings!!.getIdent(), false)
                    formatter.setDimension(dim)
                    formatter.setDetail(entry.type)
                    formatter.setPrecision(state.getOrdering())
                    val renderList = ArrayList<GameNode>()
                    var rejected = false
                    for (node in nodes) {
                        val copy = (node as GameNode).copyNode(false)
                        try {
                            current.setInput(copy)
                            val simplified = formatter.simplify(copy)
                            // A node is kept when the cache neither restricts it nor, outside
                            // Dimension.g, reports it unsupported, and the panel is open or the
                            // dimension is Dimension.g. A blocked node or a CalcException sets
                            // rejected, which drops the whole entry rather than showing a partial
                            // list.
                            var blocked = getCache()!!.isRestricted(simplified, dim)
                            if (dim != Dimension.g) {
                                blocked = blocked or getCache()!!.isUnsupported(simplified, dim)
                            }
                            if (!blocked) {
                                if (panel!!.isOpen() || dim == Dimension.g) {
                                    renderList.add(simplified)
                                    continue
                                }
                            }
                        } catch (e: CalcException) {
                        }
                        rejected = true
                        break
                    }
                    if (rejected) {
                        continue
                    }
                    renderNodes = renderList
                }
                // With reactivate set, an inverted holder is replaced by a new holder built from
                // it with inverted false; otherwise the entry's holder is reused as it is.
                val rendererRef: ExprHolder?
                if (reactivate && entry.detail != null && entry.detail!!.inverted) {
                    if (entry.detail != null) {
                        rendererRef = ExprHolder(entry.detail!!, true)
                        rendererRef.inverted = false
                    } else {
                        rendererRef = null
                    }
                } else {
                    rendererRef = entry.detail
                }
                val item = HistoryEntry(renderNodes, entry.status, entry.type,
                    rendererRef, entry.flag, dim, entry.timestamp)
                // The revision is the index into state.getEntries(), not the position in results,
                // so skipped entries leave gaps; removeEntries relies on it.
                item.setRevision(index)
                results.add(item)
            }
        }
        return results
    }

    /**
     * Back to index 0, which re-enables the keys gated by hasIndex.
     */
    fun resetState() {
        state!!.setIndex(0)
        refreshFlags()
    }

    /**
     * The listener's panel opens only when the state's angle mode is not AngleMode.C.
     */
    open fun showPanel() {
        if (state!!.getAngleMode() != AngleMode.C) {
            getListener()?.openPanel()
        }
    }

    /**
     * Unlike commitMove, a page from takeCurrent is re-evaluated in the forked session and
     * normalized before it is stored; an evaluated current entry is stored as it comes. A null
     * evaluation of the page raises CalcException with ErrorCode.P.
     */
    open fun recallResult() {
        var current = takeCurrent()
        if (current != null) {
            val angleMode = getPolicy()
            val tempSession = getSession2()!!.forkWith(resolveDevice(angleMode), optionsFor(angleMode))
            val history = History(tempSession, current.copyNode(false), null)
            val result = Arithmetic2.instance.evaluateNode(history.getRoot())
                ?: throw CalcException(ErrorCode.P)
            current = Formatter(this).normalize(result)
        }
        if (current == null) {
            current = evaluateCurrent(true, false)
        }
        if (current == null) {
            getListener()?.showError(StringTable.get(""), true)
            return
        }
        state!!.setResult(current)
        setPendingAction(Update.m)
    }

    /**
     * Returns null for an empty state or when countNodes finds no nodes; otherwise each node is
     * normalized and formatted by getStore, in list order. copyFirstPage copies the first of these
     * strings.
     */
    fun buildPageList(): List<String>? {
        if (state!!.isEmpty()) {
            return null
        }
        val nodes = state.getNodeList()
        if (Arithmetic2.instance.countNodes(nodes) == 0) {
            return null
        }
        val pages = ArrayList<String>()
        val formatter = Formatter(this)
        for (node in nodes!!) {
            val normalized = formatter.normalize(node)
            pages.add(getStore()!!.format(normalized))
        }
        return pages
    }

    /** Switches the editor to the angle mode a page converted to (SwapAction): [selectMode]. */
    fun applyState(mode: State) = selectMode(mode)

    /**
     * Same as cycleMode with a chosen State; ignored while the session is locked.
     */
    open fun selectMode(mode: State) {
        if (getSession2()!!.isLocked()) {
            return
        }
        state!!.setState(mode)
        getSession2()!!.setState(mode)
        getListener()?.onStateChanged()
        setPendingAction(Update.m)
    }

    /**
     * Stores the last page, or else the evaluated current entry, in slot index together with the
     * session's angle unit and flags; recallSlot reads slots back.
     */
    open fun applyIndex(index: Int) {
        var page = takeCurrent()
        if (page == null) {
            page = evaluateCurrent(true, false)
        }
        if (page == null) {
            getListener()?.showError(StringPool.get(""), true)
            return
        }
        val current = getSession2()
        val copy = page.copyNode(false)
        state!!.storeSlot(index, copy, current!!.angleUnit, current.flags)
    }

    /**
     * Maps a State change to a key by the source's ordinal; the first test in each branch yields
     * Constants.i, which refreshFlags keeps disabled. Example: ordinal 1 to State.d gives
     * Constants.wc; ordinal 2 to State.m gives Constants.uC, since only State.HiPER and State.d
     * are tested there.
     */
    fun mapTransition(from: State, to: State): Constants {
        when (from.ordinal) {
            0 -> {
                if (to == State.d) {
                    return Constants.i
                }
                if (to == State.m) {
                    return Constants.Ra
                }
                return Constants.jB
            }
            1 -> {
                if (to == State.m) {
                    return Constants.i
                }
                if (to == State.d) {
                    return Constants.wc
                }
                return Constants.pc
            }
            2 -> {
                if (to == State.HiPER) {
                    return Constants.i
                }
                if (to == State.d) {
                    return Constants.KB
                }
                return Constants.uC
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * While the listener is busy the view navigates back instead. Otherwise the index toggles: 0
     * or 1 goes to 2, and 2 goes back to 0 through resetState; goForward does the same with 1.
     */
    open fun goBack() {
        if (getListener() != null) {
            if (getListener()!!.isBusy()) {
                getListener()!!.goBackView()
                return
            }
        }
        if (state!!.getIndex() == 2) {
            resetState()
            return
        }
        setModeValue(2)
    }

    /**
     * Drops each dirty entry from the state's list and from the given list, and shifts the
     * revision of each remaining one down by the number removed before it, which needs the given
     * list in ascending revision order. Example: revisions 1, 3, 4 with 1 and 4 dirty remove item
     * 1, set 3 to 2, then remove item 4 − 1 = 3.
     */
    fun removeEntries(entries: MutableList<HistoryEntry?>) {
        val list = state!!.getEntries()
        var entryCount = entries.size
        var timesRemoved = 0
        var listIdx = 0
        while (listIdx < entryCount) {
            val target = entries[listIdx]!!
            val idx = target.revision
            // A dirty entry with revision -1 has no list item and only leaves the given list;
            // decrementing entryCount and listIdx keeps the loop on the element that moved into
            // its place.
            if (target.isDirty) {
                if (idx != -1) {
                    list.removeAt(target.revision - timesRemoved)
                    timesRemoved++
                }
                entries.removeAt(listIdx)
                entryCount--
                listIdx--
            } else if (idx != -1) {
                target.setRevision(idx - timesRemoved)
            }
            listIdx++
        }
    }

    /**
     * The slot must exist. An empty slot yields zero; otherwise a copy of its value is prepared by
     * the session and evaluated, and the slot's rounding and notation go to pushResult as mode and
     * ordering.
     */
    fun recallSlot(index: Int) {
        onBeforeLoad()
        val slot = state!!.getSlot(index)!!
        val value = slot.value
        val node: GameNode?
        if (value == null) {
            node = Arithmetic2.instance.makeNumber(BigDecimal.ZERO)
        } else {
            val copy = value.copyNode(false)
            val current = getSession2()
            node = Arithmetic2.instance.evaluateNode(current!!.prepare(copy))
        }
        pushResult(node!!, null, slot.rounding, slot.notation, false, false)
    }

    open fun goForward() {
        if (getListener() != null) {
            if (getListener()!!.isBusy()) {
                getListener()!!.goForwardView()
                return
            }
        }
        if (state!!.getIndex() == 1) {
            resetState()
            return
        }
        setModeValue(1)
    }

    /**
     * Folds each of twelve keys onto another key; every other key comes back unchanged.
     */
    fun normalizeKey(key: Constants): Constants {
        return when (key) {
            Constants.ca -> Constants.Ad
            Constants.Gd -> Constants.f
            Constants.JA -> Constants.gA
            Constants.zC -> Constants.DB
            Constants.SC -> Constants.qB
            Constants.Tc -> Constants.ga
            Constants.da -> Constants.wa
            Constants.jA -> Constants.d
            Constants.Kb -> Constants.ic
            Constants.Tb -> Constants.yc
            Constants.mb -> Constants.Bc
            Constants.QA -> Constants.U
            else -> key
        }
    }

    /**
     * Leaving index mode first means the toggle happens with index 0.
     */
    fun toggleFlagged() {
        if (state!!.getIndex() != 0) {
            resetState()
        }
        state.setFlagged(!state.isFlagged())
        setPendingAction(Update.m)
    }

    /**
     * Flips the state's flag that refresh() reports for the long-press repeat.
     */
    open fun goNext() {
        state!!.toggleFlag()
        setPendingAction(Update.m)
    }

    fun copyFirstPage() {
        if (getListener() != null) {
            val pages = buildPageList()
            if (pages != null && pages.size > 0) {
                getListener()!!.copyText(pages[0])
            }
        }
    }

    /**
     * Rounds to the default display limit; a null node throws.
     */
    fun limitNode(node: GameNode?): GameNode? {
        val current = getSession2()
        return current!!.roundTo(node!!, Arithmetic2.instance.makeNumber(DisplayFormat.defaults.limit()))
    }

    /**
     * A page with a satisfied left side only triggers onPageChanged. Otherwise the previous
     * result, or else a copy of Arithmetic2's initial value, is pushed with null dimension, mode
     * and ordering.
     */
    open fun recallPrevious() {
        if (findPendingPage() != null) {
            onPageChanged()
            return
        }
        onBeforeLoad()
        val previous = state!!.getPreviousResult()
        pushResult(
            if (previous == null) Arithmetic2.instance.initialValue().copyNode(true) else previous.copyNode(false),
            null, null, null, false, false
        )
    }

    // Keeps the pending update with the highest priority.
    fun setPendingAction(action: Update) {
        // A pending action of equal or higher priority wins, so of two equal-priority requests the
        // first is kept.
        val current = pendingAction
        if (current != null) {
            if (current.getPriority() >= action.getPriority()) {
                return
            }
        }
        pendingAction = action
    }

    open fun clearAll() {
        state!!.clearAll()
        setPendingAction(Update.m)
    }

    /**
     * Needs a listener; the flagged state is cleared after it resets.
     */
    open fun resetListener() {
        getListener()!!.reset()
        state!!.setFlagged(false)
    }

    fun loadPageByName(name: String?): GameNode? {
        val formatter = getStore()
        return formatter!!.parse(name!!)
    }

    fun pasteSaved() {
        val page = readSavedPage() ?: return
        enterResult(page, false, false)
    }

    open fun refreshAll() {
        getListener()?.refreshAll()
    }

    /**
     * goForward and goBack set 1 and 2, resetState sets 0; each change rebuilds the flags.
     */
    fun setModeValue(index: Int) {
        state!!.setIndex(index)
        refreshFlags()
    }

    /**
     * Entry point for a key press. Disabled keys return at once; Ld exits before the lock is
     * taken, and saveState then takes the lock itself.
     */
    override fun applyStateLabel(key: Constants, text: String?) {
        if (!accepts(key)) {
            return
        }
        if (key == Constants.Ld) {
            exitApp()
            return
        }
        synchronized(lock) {
            // Each key starts with no pending action, so the notification below reflects only this
            // key.
            pendingAction = null
            val logger = Logger.instance
            logger.logKey(key)
            if (key == Constants.Fa) {
                logger.begin()
            }
            // Any key except kC clears a flagged state, and clearing it queues Update.m.
            if (key != Constants.kC) {
                if (state!!.isFlagged()) {
                    setPendingAction(Update.m)
                }
                state.setFlagged(false)
            }
            // A selection swallows non-operator keys: they only clear it and notify with Update.m.
            if (!state!!.isSelected() || key.isOperator()) {
                // Indexes other than 1 and 2 use handleKeyWithText, 1 and 2 use handleKey; a
                // CalcException from either becomes the state's error code.
                if (state.getIndex() != 1 && state.getIndex() != 2) {
                    try {
                        handleKeyWithText(key, text)
                    } catch (e: CalcException) {
                        setErrorCode(e.payload)
                    }
                    if (key == Constants.Fa) {
                        Logger.instance.end()
                    }
                    // A key whose isLocked is true and that queued nothing sends no update;
                    // otherwise getPendingAction supplies Update.g when nothing was queued. The
                    // handleKey path below notifies in every case.
                    if (!key.isLocked() || pendingAction != null) {
                        notifyUpdate(getPendingAction())
                    }
                    return
                }
                try {
                    handleKey(key)
                } catch (e: CalcException) {
                    setErrorCode(e.payload)
                }
                notifyUpdate(getPendingAction())
                return
            }
            state.clearSelection()
            notifyUpdate(Update.m)
        }
    }

    /**
     * Indexes buildItems(false, true), hidden entries included, by the listener's selected index;
     * -1 selects nothing. The item's first result must be non-null.
     */
    fun selectHistory(isLeftSide: Boolean) {
        val idx = getListener()!!.getSelectedIndex(isLeftSide)
        if (idx != -1) {
            val item = buildItems(false, true)[idx]
            val first = item.firstResult
            enterResult(first!!, false, false)
        }
        state!!.setFlagged(false)
    }

    /**
     * Enters the conversion's rate as a number when the listener offers one; the flagged state is
     * cleared either way.
     */
    open fun applyConversion() {
        val conversion = getListener()!!.getConversion()
        if (conversion != null) {
            val rate = conversion.rate
            enterResult(Arithmetic2.instance.makeNumber(rate), false, false)
        }
        state!!.setFlagged(false)
    }

    fun notifyKey(key: Constants) {
        getListener()?.handleKey(key)
    }

    abstract fun createContext(mode: AngleMode?): AngleUnit?

    abstract fun computeMode(): AngleMode?

    abstract fun createState2(): Session?

    abstract fun handleKey(key: Constants)

    /**
     * applyStateLabel calls this for indexes other than 1 and 2, and handleKey for 1 and 2; both
     * may throw CalcException.
     */
    abstract fun handleKeyWithText(key: Constants, text: String?)

    abstract fun getCurrentPage(): GameNode?

    override fun getRenderer(): ExprHolder? {
        return null
    }

    /**
     * Supplies the angle unit passed to forkWith in commitMove, commitMoveReverse and
     * recallResult.
     */
    abstract fun resolveDevice(mode: AngleMode?): AngleUnit?

    /** The angle unit the given mode evaluates in (as the menus ask it). */
    fun unitFor(mode: AngleMode?): AngleUnit? = resolveDevice(mode)

    open fun getActiveSlot(): MemorySlot? = null

    open fun getTitle(): String? {
        return null
    }

    override fun getEntries(): List<Action>? {
        return null
    }

    override fun onNodeChanged(node: GameNode?) {}

    /**
     * The sink for enterResult, recallSlot, recallPrevious and the apply, open, applyNode and
     * showResult aliases; dimension, mode and ordering may be null.
     */
    abstract fun pushResult(
        result: GameNode,
        dimension: Dimension?,
        mode: AngleMode?,
        ordering: Ordering?,
        allowUi: Boolean,
        deferNotify: Boolean
    )

    override fun supports(action: Action): Boolean {
        return false
    }

    /**
     * Runs before loadState reads, before runLocked syncs, before recallSlot and recallPrevious
     * push, and from applyModeChange when leaving EditMode.g.
     */
    open fun onBeforeLoad() {}

    open fun startUp() {}

    /**
     * takeCurrent calls it; a non-null result counts as the current page and triggers
     * onPageChanged.
     */
    abstract fun getLastPage(): GameNode?

    abstract fun getNextPage(): GameNode?

    open fun onPageChanged() {}

    /**
     * Called from the init block during construction; returning true registers the editor as the
     * companion's instance.
     */
    open fun isPrimary(): Boolean {
        return true
    }

    abstract fun isReady2(): Boolean

    /**
     * refreshState calls this when fullRefresh is set or exactness or display changed; by default
     * it asks the listener to redraw everything.
     */
    open fun onSettingsChanged() = refreshAll()

    /**
     * Subclass reset hook, run by runLocked, resetAll, applyModeChange and a failed loadState.
     */
    abstract fun onReset()
}
