package android.core

class ItemListModel(
    source: Node,
    nBase: Direction
) : Formula(source, nBase) {
    override fun parseActions(input: String): Array<Category?> {
        return arrayOf(Category.PRIMARY, Category.SECONDARY)
    }

    override fun buildPage(): Node {
        return pageNode
    }

    override fun buildContentPage(): Node {
        items = ExpressionHelper.collectVariables(contentPage, false)
        return contentPage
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
