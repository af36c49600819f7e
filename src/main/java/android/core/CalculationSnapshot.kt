/*
 * Holds one calculation's state as two groups of nullable fields: the input side (value, mode,
 * unit) and the result side (result, rounding, notation). Each three-argument constructor fills
 * one group and leaves the other null. writeState and readState stream the six fields in a fixed
 * order, with nodes going through GameNode.codec and enums written by name behind a presence flag.
 * The companion functions add one more leading flag so that a whole snapshot may be absent. equals
 * and hashCode cover the same six fields, and the formatted node stays outside all of them.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Snapshot of a calculation: input, result and settings.
 */
class CalculationSnapshot {

    companion object {
        // A snapshot that may be missing is saved with a flag before it.
        @JvmStatic
        @Throws(IOException::class)
        fun writeState(snapshot: CalculationSnapshot?, stream: ObjectOutputStream) {
            stream.writeBoolean(snapshot != null)
            snapshot?.writeState(stream)
        }

        @JvmStatic
        @Throws(IOException::class, ClassNotFoundException::class)
        fun readState(stream: ObjectInputStream, version: Version?): CalculationSnapshot? {
            // A false flag means nothing else was written for this snapshot, so the stream is left
            // positioned at the next item.
            if (!stream.readBoolean()) return null
            val snapshot = CalculationSnapshot()
            snapshot.readState(stream, version)
            return snapshot
        }
    }

    var value: GameNode? = null
    var mode: AngleUnit? = null
    var unit: EvalFlags? = null
    var result: GameNode? = null
    var rounding: AngleMode? = null
    var notation: Ordering? = null

    // The value in the form the display writes it, set when the stack editor formats the entry.
    private var formatted: GameNode? = null

    fun setFormatted(node: GameNode?) {
        formatted = node
    }

    fun getFormatted(): GameNode? = formatted

    /**
     * Input-side constructor: result, rounding and notation start null.
     */
    constructor(value: GameNode?, mode: AngleUnit?, unit: EvalFlags?) {
        this.value = value
        this.mode = mode
        this.unit = unit
        result = null
        rounding = null
        notation = null
    }

    /**
     * Result-side constructor: value, mode and unit start null.
     */
    constructor(result: GameNode?, rounding: AngleMode?, notation: Ordering?) {
        value = null
        mode = null
        unit = null
        this.result = result
        this.rounding = rounding
        this.notation = notation
    }

    /**
     * Copies the six fields from source, while formatted starts null.
     */
    constructor(source: CalculationSnapshot) {
        copyFrom(source)
    }

    constructor()

    /**
     * Fields are assigned rather than cloned, so both snapshots refer to the same node objects
     * afterwards. A null source throws at the !!, and formatted is left as it was.
     */
    fun copyFrom(source: CalculationSnapshot?) {
        val from = source!!
        value    = from.value
        mode     = from.mode
        unit     = from.unit
        result   = from.result
        rounding = from.rounding
        notation = from.notation
    }

    /**
     * Reads in exactly the order writeState writes: value, mode, unit, result, rounding, notation.
     * Changing the order on either side misreads every later field.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(stream: ObjectInputStream, version: Version?) {
        val codec = GameNode.codec
        value    = codec.readNode(stream, version)
        // Each enum is a presence flag followed, only when true, by its name. valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        mode     = if (stream.readBoolean()) AngleUnit.valueOf(stream.readUTF()) else null
        unit     = if (stream.readBoolean()) EvalFlags.valueOf(stream.readUTF()) else null
        result   = codec.readNode(stream, version)
        rounding = if (stream.readBoolean()) AngleMode.valueOf(stream.readUTF()) else null
        notation = if (stream.readBoolean()) Ordering.valueOf(stream.readUTF()) else null
    }

    @Throws(IOException::class)
    fun writeState(stream: ObjectOutputStream) {
        val codec = GameNode.codec
        codec.writeNode(value, stream)
        // Writing false with no name marks a null enum, matching the flag check in readState.
        stream.writeBoolean(mode != null)
        mode?.let { stream.writeUTF(it.name) }
        stream.writeBoolean(unit != null)
        unit?.let { stream.writeUTF(it.name) }
        codec.writeNode(result, stream)
        stream.writeBoolean(rounding != null)
        rounding?.let { stream.writeUTF(it.name) }
        stream.writeBoolean(notation != null)
        notation?.let { stream.writeUTF(it.name) }
    }

    /**
     * formatted takes no part in equality, which keeps it consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalculationSnapshot) return false
        if (value    != other.value)    return false
        if (mode     != other.mode)     return false
        if (unit     != other.unit)     return false
        if (result   != other.result)   return false
        if (rounding != other.rounding) return false
        return notation == other.notation
    }

    /**
     * Base-31 polynomial hash where null fields count as 0. With only value set and its hash 1,
     * the result is 1*31^5 = 28629151; with all fields null it is 0. Overflow wraps as ordinary
     * Int arithmetic.
     */
    override fun hashCode(): Int {
        var i = (value?.hashCode() ?: 0) * 31
        i = (i + (mode?.hashCode() ?: 0)) * 31
        i = (i + (unit?.hashCode() ?: 0)) * 31
        i = (i + (result?.hashCode() ?: 0)) * 31
        i = (i + (rounding?.hashCode() ?: 0)) * 31
        i += (notation?.hashCode() ?: 0)
        return i
    }

    override fun toString(): String {
        var str = value?.toString() ?: gd.HiPER("")
        str += mode?.name ?: sb.HiPER("")
        str += unit?.name ?: gd.HiPER("")
        str += ""
        str += result?.toString() ?: sb.HiPER("")
        str += rounding?.name ?: gd.HiPER("")
        str += notation?.name ?: sb.HiPER("")
        return str
    }
}
