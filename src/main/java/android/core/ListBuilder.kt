package android.core

/**
 * The detail pages of a result (the list the detail screen shows): one page of each kind for the
 * expression; each page works out itself whether it has something to show (computeReady).
 */
object ListBuilder {
    /** Whether an expression has details to show: anything but an empty field. */
    @JvmStatic
    fun canBuild(mode: CalcMode2, node: GameNode): Boolean = !ExpressionHelper.isPlaceholderNode(node)

    /** The pages of [node] in the number base, entry kind and angle unit the calculator shows it in. */
    @JvmStatic
    fun build(mode: CalcMode2, node: GameNode, base: Direction, kind: EntryKind, unit: Alignment): List<Formula> {
        if (!canBuild(mode, node)) return emptyList()
        val pages = ArrayList<Formula>()
        pages.add(ExpressionCalculation(node, base, kind))
        pages.add(SimplifiableExpression(node, base))
        pages.add(ResultCalculator(node, base))
        pages.add(FractionNode(node, base))
        pages.add(RootValue(node, base))
        pages.add(AngularValue(node, base, unit))
        pages.add(ResultResolver(node, base))
        pages.add(MultiSolutionSearch(node, base))
        for (ruleMode in RuleMode.values()) pages.add(SelectionRule(ruleMode, node, base))
        for (operation in DerivativeMode.values()) pages.add(DerivativeOperation(operation, node, base))
        for (other in arrayOf(Direction.BINARY, Direction.OCTAL, Direction.DECIMAL, Direction.HEXADECIMAL)) {
            if (other != base) pages.add(NBaseCondition(node, base, other))
        }
        pages.add(ItemListModel(node, base))
        pages.add(ExpressionNode(node))
        pages.add(FunctionPlot(node))
        pages.add(PointsFunction(node))
        pages.add(RangeFunction(node))
        for (page in pages) page.setSiblings(pages)
        return pages
    }

    /** The pages of [pages] whose result is of [type]. */
    @JvmStatic
    fun filterByType(pages: List<Formula>?, type: EvalMode): List<Formula> =
        pages.orEmpty().filter { it.getResultKind() == type }
}
