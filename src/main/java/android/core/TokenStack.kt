/*
 * Holds an ordered deque of ValueHolder2 entries and serialises them by hand. writeItems writes a
 * count, then for each entry a flag followed by either a CalculationSnapshot state or the
 * operator's enum name. readItems reads the same layout back and replaces the current contents.
 * Equality compares the item deques element by element, and toString joins the entries in order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class TokenStack : Serializable {
    val items = ArrayDeque<ValueHolder2>()

    override fun toString(): String {
        var string = ValuePair.decodeValue("")
        var first = true
        // Entries are appended in deque order, with a separator added before every entry but the
        // first.
        for (holder in items) {
            if (first) {
                first = false
            } else {
                string += ""
            }
            string += holder
        }
        string += ""
        return string
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readItems(stream: ObjectInputStream, version: Version?) {
        // Must mirror writeItems exactly: count first, then per item a boolean and its payload. A
        // short stream or an unknown operator name throws.
        val total = stream.readInt()
        // Clearing first makes reading replace the contents rather than append to them.
        items.clear()
        for (i in 0 until total) {
            val holder = ValueHolder2()
            holder.hasObject = stream.readBoolean()
            if (holder.hasObject) {
                holder.objectValue = CalculationSnapshot.readState(stream, version)
            } else {
                val s = stream.readUTF()
                holder.kind = Operator.valueOf(s)
            }
            items.add(holder)
        }
    }

    /**
     * Two stacks are equal only when they share the exact class and their deques hold equal
     * entries in the same order.
     */
    override fun equals(aObject: Any?): Boolean {
        if (this === aObject) return true
        if (aObject == null) return false
        if (javaClass != aObject.javaClass) return false
        val other = aObject as TokenStack
        if (items != other.items) return false
        return true
    }

    @Throws(IOException::class)
    fun writeItems(stream: ObjectOutputStream) {
        stream.writeInt(items.size)
        for (holder in items) {
            stream.writeBoolean(holder.hasObject)
            if (holder.hasObject) {
                val snapshot = holder.objectValue
                CalculationSnapshot.writeState(snapshot, stream)
            } else {
                // The enum name is written so readItems can restore it with valueOf; renaming an
                // Operator constant makes older streams unreadable.
                stream.writeUTF(holder.kind.name)
            }
        }
    }

    fun size(): Int {
        return items.size
    }

    fun clear() {
        items.clear()
    }

    companion object
}
