/*
 * Keeps a Session's expression store together with a list of result nodes and an error mode, and
 * saves, restores, copies and resets all three. writeState and readState handle the same fields in
 * the same order: the base session, the store, the node list, then the mode name. An error mode
 * other than NONE drops the result list. resetState puts a fresh placeholder in the store as its
 * root.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// Session that also keeps a list of result nodes next to its expression store
class Calculator : Session() {

    /**
     * Assigned in initialize and replaced with a copy in copyFrom; being lateinit, reading it
     * before either runs throws.
     */
    lateinit var store: ExprHolder

    /**
     * Null means there are no results. setMode with an error and resetState both clear it.
     */
    private var items: MutableList<Node>? = null
    private var mode: ErrorCode = ErrorCode.NONE

    override fun initialize() {
        // Set before super.initialize() so the store exists before the base class's setup runs.
        store = ExprHolder()
        super.initialize()
    }

    /**
     * The order here must match readState exactly, because the stream has no field markers.
     */
    override fun writeState(stream: ObjectOutputStream) {
        super.writeState(stream)
        store.writeState(stream)
        Node.codec.writeNodes(getPieces(), stream)
        stream.writeUTF(mode.name)
    }

    fun applyStore() {
        // Needs a non-null root; otherwise the !! throws.
        store.root!!.refresh(false)
    }

    /** The view-only controller's restart: the stored expression is built again ([applyStore]). */
    fun rebuild() = applyStore()

    /**
     * A null result list leaves items null. Otherwise each node is simplified, and setItems then
     * resets the mode to NONE.
     */
    fun convertItems(
        result: List<Node>?, a: Direction?, b: AngleMode, c: Ordering
    ) {
        // Each node is passed through a Formatter built from the current editor state
        val converted = result?.mapTo(ArrayList()) {
            // The editor instance, its session and its cursor must all be non-null here.
            val editor = BaseEditor.instance!!
            Formatter(editor.session!!, a, b, c, DefaultFlags.instance, editor.cursor!!.status).simplifyExpanded(it)
        }
        setItems(converted, b, c)
    }

    override fun readState(stream: ObjectInputStream, version: Version) {
        super.readState(stream, version)
        store.readState(stream, version)
        // Older versions stored a single node instead of a list
        items = if (version.isAtLeastMajor(47)) {
            Node.codec.readNodes(stream, version)
        } else {
            val node = Node.codec.readNode(stream, version)
            if (node != null) {
                ExpressionHelper.singletonList(node).toMutableList()
            } else {
                null
            }
        }

        val modeName = stream.readUTF()
        // valueOf throws if the stored name matches no ErrorCode constant.
        mode = ErrorCode.valueOf(modeName)
    }

    override fun getPieces(): List<Node>? {
        return items
    }

    override fun getDefaultPiece(): Node? {
        return ExpressionHelper.firstOfList(items)
    }

    override fun copyFrom(other: Session) {
        // The cast on the next line throws if other is not a Calculator.
        Assert.checkPlain(other is Calculator)
        val source = other as Calculator
        super.copyFrom(other)
        store = ExprHolder(source.store, false)
        // Each node is copied with copyNode(false), so the two sessions do not share list entries;
        // a null list stays null.
        if (source.items != null) {
            items = ArrayList()
            val sourceItems = source.items!!
            for (node in sourceItems) {
                val copy = node.copyNode(false)
                val target = items!!
                target.add(copy)
            }
        } else {
            items = null
        }
        mode = source.mode
    }

    override fun setMode(newMode: ErrorCode) {
        this.mode = newMode
        if (newMode != ErrorCode.NONE) {
            items = null
        }
    }

    override fun getMode(): ErrorCode {
        return mode
    }

    fun setItems(
        expressions: MutableList<Node>?, dual: AngleMode?, c: Ordering?
    ) {
        items = expressions
        mode = ErrorCode.NONE
    }

    /**
     * The base reset runs first. Then the store gets a new placeholder root and the results and
     * mode are cleared.
     */
    override fun resetState() {
        super.resetState()
        saveToStore()
        items = null
        mode = ErrorCode.NONE
    }

    fun saveToStore() {
        // The new placeholder becomes the root and is marked upward, the cursor steps to its
        // rightmost position, and the store is set back to not inverted.
        val placeholder: Node = PlaceholderNode()
        store.root = placeholder
        placeholder.markUpward()
        placeholder.stepRightmost()
        store.inverted = false
    }
}
