/*
 * Holds one history record: results, status, kind, a detail expression, an origin dimension, a
 * flag, a timestamp, a dirty mark and a revision. isSameAs compares content loosely, while equals
 * and hashCode cover every field. readFields and writeFields give the entry its stream form. The
 * reader branches on stream versions 47 and 55 so older data still loads, while the writer always
 * emits the newest layout. The two must read and write fields in the same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.text.ParseException
import java.util.ArrayList
import java.util.Date

class HistoryEntry : Serializable {
    var results: List<GameNode>? = null
    var detail: ExprHolder? = null
    private var origin: Dimension? = null

    var flag: Boolean? = null
    var revision = 0
        private set

    var status: ErrorCode2
    var type: EntryKind? = null
    var timestamp: Date? = null
        private set
    private var dirty = false


    /**
     * Leaves revision at 0, while the full constructor sets -1.
     */
    constructor() {
        this.status = ErrorCode2.DEFAULT
    }

    constructor(
        results: List<GameNode>?,
        status: ErrorCode2,
        type: EntryKind?,
        detail: ExprHolder?,
        flag: Boolean?,
        origin: Dimension?,
        timestamp: Date?
    ) : super() {
        this.results = results
        this.status = status
        this.type = type
        this.detail = detail
        this.flag = flag
        this.origin = origin
        this.timestamp = timestamp
        this.dirty = false
        // setRevision is the only way to change this later, since the property's setter is
        // private.
        this.revision = -1
    }

    fun getOrigin(): Dimension? {
        return origin
    }

    /**
     * Ignores type, origin, flag, timestamp, dirty and revision. Status must be the same instance,
     * details must both be null or have roots matching under STRICT, and results must match
     * pairwise in order. For example, [a, b] against [a] fails on size.
     */
    fun isSameAs(
        results: List<GameNode?>?,
        status: ErrorCode2?,
        detail: ExprHolder?
    ): Boolean {
        if (this.status !== status) {
            return false
        }
        if ((this.detail == null) != (detail == null)) {
            return false
        }
        if (this.detail != null) {
            // Assumes a present detail always has a root on both sides; !! throws otherwise.
            val root: GameNode = this.detail!!.root!!
            if (!root.canApply(detail!!.root!!, CompareMode.STRICT)) {
                return false
            }
        }
        if ((this.results == null) != (results == null)) {
            return false
        }
        if (results != null) {
            val size = results.size
            if (size != this.results!!.size) {
                return false
            }
            for (i in 0 until size) {
                val node = this.results!!.get(i)
                // canApply is called on this entry's node with the other entry's node as argument,
                // and that node must be non-null.
                if (!node.canApply(results.get(i)!!, CompareMode.STRICT)) {
                    return false
                }
            }
        }
        return true
    }

    fun setRevision(revision: Int) {
        this.revision = revision
    }

    @get:Suppress("unused")
    val firstResult: GameNode?
        get() = ExpressionHelper.instance.firstOfList(results)

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    /**
     * Shares the dirty field with setDirty(Boolean); the JvmName keeps the generated setter from
     * clashing with that method's JVM signature.
     */
    @set:JvmName("setDirtyValue")
    var isDirty: Boolean
        get() = dirty
        set(value) { dirty = value }

    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    fun readFields(
        ois: ObjectInputStream,
        options: StreamOptions
    ) {
        // From version 47 a whole list is read; older streams held one node, which is wrapped in a
        // one-element list, or null when absent.
        if (options.isAtLeastMajor(47)) {
            this.results = GameNode.codec.readState(ois, options)
        } else {
            // Before version 47 a single node was stored
            val node = GameNode.codec.readSingle(ois, options)
            if (node != null) {
                results = ArrayList()
                (results as ArrayList<GameNode>).add(node)
            } else {
                results = null
            }
        }
        // valueOf throws IllegalArgumentException if the stored name matches no EntryKind.
        type = EntryKind.valueOf(ois.readUTF())

        // Origin and detail are each preceded by a presence boolean, matching what writeFields
        // emits.
        if (ois.readBoolean()) {
            origin = Dimension.valueOf(ois.readUTF())
        } else {
            origin = null
        }
        if (ois.readBoolean()) {
            detail = ExprHolder().also { it.readState(ois, options) }
        } else {
            detail = null
        }
        // From version 55 flag and timestamp use the LocaleText nullable helpers; older streams
        // stored them as plain serialized objects.
        if (options.isAtLeastMajor(55)) {
            flag = LocaleText.instance.readNullableBoolean(ois)
            timestamp = LocaleText.instance.readNullableDate(ois)
        } else {
            flag = ois.readObject() as Boolean
            timestamp = ois.readObject() as Date
        }
        // Streams before version 55 carry no status, so DEFAULT is set.
        if (options.isAtLeastMajor(55)) {
            status = ErrorCode2.valueOf(ois.readUTF())
        } else {
            status = ErrorCode2.DEFAULT
        }
    }

    @Throws(IOException::class)
    fun writeFields(oos: ObjectOutputStream) {
        // Writes results, type, origin (flag and name), detail (flag and state), flag, timestamp,
        // then status, which is the order of readFields' version 55 branch.
        GameNode.codec.writeState(this.results, oos)
        oos.writeUTF(if (this.type != null) this.type!!.name else EncodedText.decodeString(""))
        oos.writeBoolean(origin != null)
        if (origin != null) {
            oos.writeUTF(origin!!.name)
        }
        oos.writeBoolean(detail != null)
        if (detail != null) {
            detail!!.writeState(oos)
        }
        LocaleText.instance.writeNullableBoolean(oos, flag)
        LocaleText.instance.writeNullableDate(oos, timestamp)
        // v55
        oos.writeUTF(status.name)
    }

    /**
     * Unlike isSameAs, this covers all nine fields, including dirty and revision. Results use list
     * equality, while status, type and origin use instance identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HistoryEntry) {
            return false
        }
        val that = other
        // Compare while handling null values.
        if (this.results != that.results) {
            return false
        }
        if (status !== that.status) {
            return false
        }
        if (type !== that.type) {
            return false
        }
        if (detail != that.detail) {
            return false
        }
        if (origin !== that.origin) {
            return false
        }
        if (flag != that.flag) {
            return false
        }
        if (timestamp != that.timestamp) {
            return false
        }
        if (dirty != that.dirty) {
            return false
        }
        return revision == that.revision

    }

    /**
     * Mixes the same nine fields equals checks, multiplying by 31 at each step, with 0 standing
     * for each null field.
     */
    override fun hashCode(): Int {
        var result = if (this.results != null) this.results.hashCode() else 0
        result = 31 * result + status.hashCode()
        result = 31 * result + (if (type != null) type.hashCode().toInt() else 0)
        result = 31 * result + (if (detail != null) detail.hashCode().toInt() else 0)
        result = 31 * result + (if (origin != null) origin.hashCode().toInt() else 0)
        result = 31 * result + (if (flag != null) flag.hashCode() else 0)
        result = 31 * result + (if (timestamp != null) timestamp.hashCode().toInt() else 0)
        result = 31 * result + dirty.hashCode()
        result = 31 * result + revision
        return result
    }

    companion object
}
