/*
 * Runs a guided tour of the calculator's screen. start() filters a fixed table of Pages down to
 * those usable in the current mode and keypad, turns the display overlay on, builds one BubbleView
 * for the first step and shows it through DialogPresenter. navigate then moves the shared index
 * back or forward and retargets that same bubble rather than building a new one. hideOverlay turns
 * the overlay off again. showStep and navigate both rely on start() having set pageFragment first.
 */
package android.core

class StepNavigator {
    private var pageFragment: BubbleView? = null
    /**
     * Rebuilt from stepTable on every start(), keeping the table's order.
     */
    val steps: MutableList<Page> = ArrayList()
    /**
     * Position of the visible step. navigate keeps it within 0 to steps.size-1.
     */
    private var index = 0

    fun hideOverlay() {
        val state = ScreenUtils.getInstance().calculatorState!!
        state.display.setOverlayActive(false)
    }

    /**
     * TITLE and PANEL pages show only in mode g, DISPLAY in d or g, and ROWS in L. COMMAND pages
     * need both a keypad slot for the command and a mode that accepts it. With no calculator
     * state, the safe call yields null and command pages are dropped. BaseController.mode must be
     * set, or the !! throws.
     */
    private fun isStepAvailable(page: Page): Boolean {
        if (page.anchorType == TargetType.TITLE) {
            val current = BaseController.mode!!
            return current.filter == CalcMode2.g
        } else if (page.anchorType == TargetType.DISPLAY) {
            val current = BaseController.mode!!
            return current.filter == CalcMode2.d || current.filter == CalcMode2.g
        } else if (page.anchorType == TargetType.ROWS) {
            val current = BaseController.mode!!
            return current.filter == CalcMode2.L
        } else if (page.anchorType == TargetType.PANEL) {
            val current = BaseController.mode!!
            return current.filter == CalcMode2.g
        }
        val state = ScreenUtils.getInstance().calculatorState
        return state?.keypad?.getSlotEntry(page.command!!) != null && BaseController.mode!!.accepts(
            page.command!!
        )
    }

    fun start() {
        refreshSteps()
        // When no step qualifies, nothing is shown and the overlay is left as it was.
        if (steps.size == 0) {
            return
        }
        FeatureToggles.logDefaultEvent()
        val state = ScreenUtils.getInstance().calculatorState!!
        state.display.setOverlayActive(true)
        // Reset so that a repeated start() begins again at the first page.
        index = 0
        createStepPage(index)
        DialogPresenter().showDialog(pageFragment!!, ReceiverFunction(this))
    }

    private fun createStepPage(index: Int) {
        // Requires a current activity. The bubble starts on the page at this index, and showStep
        // then fills in its position and total.
        pageFragment = BubbleView(ScreenUtils.getInstance().currentActivity!!, steps[index])
        pageFragment?.callback = ReceiverPredicate(this)
        showStep(index)
    }

    private fun refreshSteps() {
        steps.clear()
        for (page in stepTable) {
            if (isStepAvailable(page)) {
                steps.add(page)
            }
        }
    }

    private fun showStep(index: Int) {
        pageFragment!!.currentIndex = index
        pageFragment!!.count = steps.size
        pageFragment!!.setTarget(steps[index])
    }

    /**
     * 0 steps back, 1 steps forward and 2 returns true; every other case returns false. Moves past
     * either end are ignored: with 3 steps and index 2, navigate(1) changes nothing and returns
     * false.
     */
    fun navigate(i: Int): Boolean {
        if (i == 0 && index > 0) {
            showStep(--index)
        } else if (i == 1 && index < steps.size - 1) {
            showStep(++index)
        } else if (i == 2) {
            return true
        }
        return false
    }

    companion object {
        /**
         * The order here is the order of the tour. refreshSteps keeps it while skipping pages that
         * are unavailable.
         */
        private val stepTable = arrayOf(
            Page(
                TargetType.COMMAND,
                Operator.kC
            ),
            Page(
                TargetType.COMMAND,
                Operator.ya
            ),
            Page(TargetType.TITLE),
            Page(TargetType.DISPLAY),
            Page(TargetType.ROWS),
            Page(TargetType.PANEL),
            Page(
                TargetType.COMMAND,
                Operator.Xa
            ),
            Page(
                TargetType.COMMAND,
                Operator.Za
            ),
            Page(
                TargetType.COMMAND,
                Operator.OB
            ),
            Page(
                TargetType.COMMAND,
                Operator.JC
            ),
            Page(
                TargetType.COMMAND,
                Operator.tC
            ),
            Page(
                TargetType.COMMAND,
                Operator.e
            ),
            Page(
                TargetType.COMMAND,
                Operator.uc
            ),
            Page(
                TargetType.COMMAND,
                Operator.UC
            ),
            Page(
                TargetType.COMMAND,
                Operator.nb
            ),
            Page(
                TargetType.COMMAND,
                Operator.lB
            ),
            Page(
                TargetType.COMMAND,
                Operator.m
            ),
            Page(
                TargetType.COMMAND,
                Operator.qa
            ),
            Page(
                TargetType.COMMAND,
                Operator.pa
            ),
            Page(
                TargetType.COMMAND,
                Operator.la
            ),
            Page(
                TargetType.COMMAND,
                Operator.pb
            ),
            Page(
                TargetType.COMMAND,
                Operator.fc
            ),
            Page(
                TargetType.COMMAND,
                Operator.eB
            ),
            Page(
                TargetType.COMMAND,
                Operator.cC
            ),
            Page(
                TargetType.COMMAND,
                Operator.y
            ),
            Page(
                TargetType.COMMAND,
                Operator.Aa
            ),
            Page(
                TargetType.COMMAND,
                Operator.eb
            )
        )
    }
}
