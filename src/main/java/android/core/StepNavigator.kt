package android.core

class StepNavigator {
    private var pageFragment: BubbleView? = null
    val steps: MutableList<Page> = ArrayList()
    private var index = 0

    fun hideOverlay() {
        val state = ScreenUtils.getInstance().calculatorState!!
        state.display.setOverlayActive(false)
    }

    private fun isStepAvailable(page: Page): Boolean {
        if (page.anchorType == TargetType.HiPER) {
            val current = BaseController.getInstance().mode!!
            return current.filter == CalcMode2.g
        } else if (page.anchorType == TargetType.d) {
            val current = BaseController.getInstance().mode!!
            return current.filter == CalcMode2.d || current.filter == CalcMode2.g
        } else if (page.anchorType == TargetType.g) {
            val current = BaseController.getInstance().mode!!
            return current.filter == CalcMode2.L
        } else if (page.anchorType == TargetType.F) {
            val current = BaseController.getInstance().mode!!
            return current.filter == CalcMode2.g
        }
        val state = ScreenUtils.getInstance().calculatorState
        return state?.keypad?.getSlotEntry(page.command) != null && BaseController.getInstance().mode!!.accepts(
            page.command
        )
    }

    fun start() {
        refreshSteps()
        if (steps.size == 0) {
            return
        }
        AnalyticsHelper.logDefaultEvent()
        val state = ScreenUtils.getInstance().calculatorState!!
        state.display.setOverlayActive(true)
        index = 0
        createStepPage(index)
        ActionOverlayView.showDialog(pageFragment!!, ReceiverFunction(this))
    }

    private fun createStepPage(index: Int) {
        pageFragment = BubbleView(ScreenUtils.getInstance().currentActivity!!, steps[index])
        pageFragment?.setPredicate(ReceiverPredicate(this))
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
        pageFragment!!.setCurrentIndex(index)
        pageFragment!!.count = steps.size
        pageFragment!!.setTarget(steps[index])
    }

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
        private val stepTable = arrayOf(
            Page(
                TargetType.k,
                Operator.kC
            ),
            Page(
                TargetType.k,
                Operator.ya
            ),
            Page(TargetType.HiPER),
            Page(TargetType.d),
            Page(TargetType.g),
            Page(TargetType.F),
            Page(
                TargetType.k,
                Operator.Xa
            ),
            Page(
                TargetType.k,
                Operator.Za
            ),
            Page(
                TargetType.k,
                Operator.OB
            ),
            Page(
                TargetType.k,
                Operator.JC
            ),
            Page(
                TargetType.k,
                Operator.tC
            ),
            Page(
                TargetType.k,
                Operator.e
            ),
            Page(
                TargetType.k,
                Operator.uc
            ),
            Page(
                TargetType.k,
                Operator.UC
            ),
            Page(
                TargetType.k,
                Operator.nb
            ),
            Page(
                TargetType.k,
                Operator.lB
            ),
            Page(
                TargetType.k,
                Operator.m
            ),
            Page(
                TargetType.k,
                Operator.qa
            ),
            Page(
                TargetType.k,
                Operator.pa
            ),
            Page(
                TargetType.k,
                Operator.la
            ),
            Page(
                TargetType.k,
                Operator.pb
            ),
            Page(
                TargetType.k,
                Operator.fc
            ),
            Page(
                TargetType.k,
                Operator.eB
            ),
            Page(
                TargetType.k,
                Operator.cC
            ),
            Page(
                TargetType.k,
                Operator.y
            ),
            Page(
                TargetType.k,
                Operator.Aa
            ),
            Page(
                TargetType.k,
                Operator.eb
            )
        )
    }
}
