package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class NullableSerializer {

    fun writeNullable(out: ObjectOutputStream, n: ExpressionGroups?) {
        out.writeBoolean(n != null)
        n?.writeTo(out)
    }


    fun readNullable(input: ObjectInputStream, placeholder: Version?): ExpressionGroups? {
        return if (input.readBoolean()) {
            val n = ExpressionGroups()
            n.readFrom(input, placeholder!!)
            n
        } else {
            null
        }
    }

}
