/*
 * Adds a flag and an optional snapshot to CalcState and stores them after the parent's fields.
 * readState must read them in the same order that writeState writes them. Streams older than major
 * version 44 carry no snapshot, so payload stays null for them. reset clears only the flag, while
 * resetState clears both fields.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal class FlaggedRecord : CalcState() {
    var isFlag2 = false
    var payload: CalculationSnapshot? = null
    override fun writeState(out: ObjectOutputStream) {
        super.writeState(out)
        out.writeBoolean(isFlag2)
        CalculationSnapshot.writeState(payload, out)
    }

    override fun readState(input: ObjectInputStream, version: Version) {
        super.readState(input, version)
        isFlag2 = input.readBoolean()
        payload = if (version.isAtLeastMajor(44)) {
            CalculationSnapshot.readState(input, version)
        } else {
            null
        }
    }

    override fun copyFrom(value: Session) {
        Assert.checkPlain(value is FlaggedRecord)
        val cd = value as FlaggedRecord
        super.copyFrom(value)
        isFlag2 = cd.isFlag2
        // The snapshot object is shared with value and is not duplicated here.
        payload = cd.payload
    }

    override fun resetState() {
        super.resetState()
        isFlag2 = false
        payload = null
    }

    override fun reset() {
        isFlag2 = false
        super.reset()
    }
}
