/*
 * Writes a nullable CalculationSnapshot as a presence flag followed by its state when present. The
 * reader reverses this, returning null when the flag is false, so the two methods must keep the
 * same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class OptionalStreamIo {

    @Throws(IOException::class)
    fun writeOptional(value: CalculationSnapshot?, out: ObjectOutputStream) {
        out.writeBoolean(value != null)
        if (value != null) value.writeState(out)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readOptional(input: ObjectInputStream, version: Version?): CalculationSnapshot? {
        if (!input.readBoolean()) return null
        val state = CalculationSnapshot()
        state.readState(input, version)
        return state
    }
}
