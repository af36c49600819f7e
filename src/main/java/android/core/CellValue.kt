/*
 * Holds one keypad cell: a primary and a secondary key type, an optional note and label, and an
 * integer mode that the views read as its column span. Both constructors call reset first and then
 * overwrite the keys and mode, so note and label start null. writeFields and readFields stream the
 * fields in one fixed order (first, label, second, note, then mode), with a presence flag before
 * each nullable field, so the two methods must change together.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class CellValue {
    @JvmField var mode: Int = 1
    @JvmField var first: CellType? = null
    @JvmField var second: CellType? = null
    @JvmField var note: String? = null
    @JvmField var label: String? = null

    /**
     * With the defaults this builds an empty one-column cell; a given type becomes the primary
     * key, and the secondary is always EMPTY.
     */
    constructor(type: CellType? = CellType.EMPTY, opacity: Int = 1) {
        reset()
        first = type
        second = CellType.EMPTY
        mode = opacity
    }

    /**
     * Unlike the one-key constructor, this keeps a null secondary as null instead of replacing it
     * with EMPTY.
     */
    constructor(primary: CellType?, secondary: CellType?, opacity: Int = 1) {
        reset()
        first = primary
        second = secondary
        mode = opacity
    }

    fun getFirst(): CellType? = first

    fun getSecond(): CellType? = second

    fun getMode(): Int = mode

    fun getNote(): String? = note

    fun getLabel(): String? = label

    // The cell's keys, note, label and span as the keypad views and the layout editor name them
    val primary: CellType? get() = first

    val secondary: CellType? get() = second

    val colSpan: Int get() = mode

    fun setMode(span: Int) {
        mode = span
    }

    fun setFirst(type: CellType?) {
        first = type
    }

    fun setSecond(type: CellType?) {
        second = type
    }

    fun setNote(text: String?) {
        note = text
    }

    fun setLabel(text: String?) {
        label = text
    }

    /**
     * Leaves note and label untouched, so a reset cell keeps its old text.
     */
    fun reset() {
        first = CellType.EMPTY
        second = CellType.EMPTY
        mode = 1
    }

    companion object {
        // XORs characters from the end with 0x48 and 0x37 in turn
        @JvmStatic
        fun decodeString(token: Any?): String {
            // Throws when the token is null or not a String.
            val value = token as String
            val buffer = CharArray(value.length)
            // Each pass handles two characters, moving down from the last index. For a length of
            // 5, indexes 4, 2 and 0 take 0x48 and indexes 3 and 1 take 0x37; the break ends the
            // loop at index 0 when the length is odd.
            var index = value.length - 1
            while (index >= 0) {
                buffer[index] = (value[index].code xor 0x48).toChar()
                if (index - 1 < 0) {
                    break
                }
                buffer[index - 1] = (value[index - 1].code xor 0x37).toChar()
                index -= 2
            }
            return String(buffer)
        }
    }

    @Throws(IOException::class)
    fun writeFields(output: ObjectOutputStream) {
        // readFields checks each of these flags before it reads the matching field.
        output.writeBoolean(first != null)
        if (first != null) {
            CellType.serializer.writeEnum(first!!, output)
        }
        output.writeBoolean(label != null)
        if (label != null) {
            output.writeUTF(label!!)
        }
        output.writeBoolean(second != null)
        if (second != null) {
            CellType.serializer.writeEnum(second!!, output)
        }
        output.writeBoolean(note != null)
        if (note != null) {
            output.writeUTF(note!!)
        }
        output.writeInt(mode)
    }

    /**
     * The copy shares the same CellType and String references as this cell.
     */
    fun copy(): CellValue {
        val copy = CellValue()
        copy.first = first
        copy.label = label
        copy.second = second
        copy.note = note
        copy.mode = mode
        return copy
    }

    @Throws(IOException::class)
    open fun readFields(input: ObjectInputStream, options: StreamOptions?) {
        // options is dereferenced only when a key type is flagged as present, so a null options
        // works only for streams whose keys were written as absent.
        first = if (input.readBoolean()) {
            CellType.serializer.readEnum(input, options!!)
        } else {
            null
        }
        label = if (input.readBoolean()) {
            input.readUTF()
        } else {
            null
        }
        second = if (input.readBoolean()) {
            CellType.serializer.readEnum(input, options!!)
        } else {
            null
        }
        note = if (input.readBoolean()) {
            input.readUTF()
        } else {
            null
        }
        mode = input.readInt()
    }

    fun copyFrom(other: CellValue) {
        first = other.first
        label = other.label
        second = other.second
        note = other.note
        mode = other.mode
    }
}
