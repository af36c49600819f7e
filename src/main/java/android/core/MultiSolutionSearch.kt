package android.core

/** Evaluator that solves the parsed expression for each of its variables and collects the
 *  non-zero numeric solutions. */
class MultiSolutionSearch(base: Node, resultForm: Direction) : BaseEvaluator(base, resultForm) {

    /** Solutions found by [buildPage]; null while none were found. */
    var results: MutableList<Node>? = null
        private set

    /** Solver, built on first use. */
    private var searchEngine: CacheSolver? = null

    override fun getResultKind(): EvalMode = EvalMode.MULTI_SOLUTION

    override fun isAutoReady(): Boolean = true

    override fun buildPage(): Node? {
        results = null
        val parsed = fetchPage(0, false, false) ?: return null
        if (loader != Direction.NUMERIC) return null
        if (!Arithmetic2.isNumberNode(parsed)) return null
        val vars = Arithmetic2.collectVariables(parsed, false).toMutableList()
        if (vars.size == 1) return null

        vars.remove(Functions.pick(vars, true))
        val numerator: Node
        val denominator: Node
        if (Arithmetic2.isBaseSource(baseSource)) {
            numerator = getRequest().numerator(Cell(parsed, 0))
            denominator = getRequest().denominator(Cell(parsed, 0))
        } else {
            // Use the base source when it is numeric, else the parsed result.
            val sourceExpr = if (Arithmetic2.isNumberNode(baseSource)) baseSource else parsed
            numerator = Arithmetic2.firstOfList(
                loadPageWithMode(
                    getRequest().numerator(Cell(sourceExpr, 0)),
                    NumberMode.DEFAULT,
                )
            ) ?: return null
            denominator = Arithmetic2.firstOfList(
                loadPageWithMode(
                    getRequest().denominator(Cell(sourceExpr, 0)),
                    NumberMode.DEFAULT,
                )
            ) ?: return null
        }
        buildLazySolver()
        for (variable in vars) {
            val cache = ExpressionState(numerator.copyNode(true), denominator.copyNode(true))
            try {
                for (solution in searchEngine!!.solveTerm(cache, variable, baseSource)) {
                    val numeric = convertPage(solution)
                    if (!Arithmetic2.isZeroValued(numeric)) (results ?: ArrayList<Node>().also { results = it }).add(numeric)
                }
            } catch (_: CalcException) {
                // Skip a variable the solver cannot handle.
            }
        }
        return null
    }

    override fun handleAction(option: Option, mode: AngleMode?, scope: Ordering?, s: String?): Boolean {
        val index = Integer.parseInt(s!!)
        if (option == Option.OPEN) {
            val value = results!![index]
            val editor = BaseEditor.mode
            editor!!.onReset()
            editor.open(value, loader, AngleMode.STANDARD, Dictionary.DEFAULT, true, false)
            editor.show(true)
            return true
        }
        if (option == Option.INSERT) {
            val value = results!![index]
            val text = Formatter2.blankSpacer!!.formatAny(value)
            val editor = BaseEditor.mode
            val layout = editor!!.layout
            layout!!.show(text)
            return false
        }
        if (option == Option.DEFAULT) return super.handleAction(option, mode, scope, s)
        return false
    }

    /** True when the page parses to a numeric value and solutions were found. */
    override fun computeReady(): Boolean {
        val parsed = fetchPage(0, false, false) ?: return false
        if (loader != Direction.NUMERIC) return false
        if (!Arithmetic2.isNumberNode(parsed)) return false
        return results != null
    }

    private fun buildLazySolver() {
        if (searchEngine == null) {
            val evaluator = Evaluator.instance.create(AngleUnit.DEFAULT, EvalFlags.DEFAULT)
            searchEngine = CacheSolver(null, evaluator)
        }
    }

    /** Simplifies a solution with this evaluator's request. */
    fun convertPage(value: Node): Node = ExpressionSimplifier(request, Direction.NUMERIC, EntryKind.DEFAULT, Dictionary.DEFAULT, DefaultFlags.NONE, Alignment.DEFAULT).simplifyExpanded(value)

    override fun parseActions(s: String?): Array<Option> = arrayOf(Option.OPEN, Option.INSERT, Option.DEFAULT)
    override fun buildContentPage(): Node? = null
}

/** The solutions found, one chip each (an action names a solution by its index). */
fun MultiSolutionSearch.getItems(): MutableList<Node>? = results
