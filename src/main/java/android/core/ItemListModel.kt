package android.core

class ItemListModel(
    source: Node,
    nBase: Direction
) : Formula(source, nBase) {
    override fun parseActions(input: String?): Array<Option> {
        return arrayOf(Option.PRIMARY, Option.SECONDARY)
    }

    override fun buildPage(): Node {
        return baseSource
    }

    override fun buildContentPage(): Node {
        items = ExpressionHelper.collectVariables(baseSource, false)
        return baseSource
    }

    var items: List<*>? = null
        private set

    override fun getResultKind(): EvalMode = EvalMode.DEFAULT

    override fun isAutoReady(): Boolean {
        return false
    }

    override fun computeReady(): Boolean {
        return true
    }
}

/** The listed codes, as the result page builder reads them. */
fun ItemListModel.getItems(): List<*>? = items
