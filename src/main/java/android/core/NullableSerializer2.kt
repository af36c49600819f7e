/*
 * Stores an optional CalcNumber as a boolean presence flag, followed by the number's own fields
 * only when the flag is true. readNullable must read exactly what writeNullable wrote, in the same
 * order.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class NullableSerializer2 {
    fun readNullable(stream: ObjectInputStream, version: Version?): CalcNumber? {
        val exists = stream.readBoolean()
        if (exists) {
            val obj = CalcNumber()
            obj.readFields(stream, version)
            return obj
        }
        return null
    }

    fun writeNullable(value: CalcNumber?, stream: ObjectOutputStream) {
        val exists = value != null
        stream.writeBoolean(exists)
        if (value != null) {
            value.writeFields(stream)
        }
    }
}
