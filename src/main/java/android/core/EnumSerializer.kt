package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class EnumSerializer {
    @Throws(IOException::class)
    fun readEnum(stream: ObjectInputStream, version: Version): KeyCode {
        var name: String? = stream.readUTF()
        if (name != null) {
            when (name) {
                NamedValue.decodeString("") -> name = ViewHelper.decodeText("")
                ViewHelper.decodeText(""),
                ViewHelper.decodeText("") -> name = NamedValue.decodeString("")
            }
        }
        return KeyCode.valueOf(name!!)
    }

    @Throws(IOException::class)
    fun writeEnum(value: KeyCode, stream: ObjectOutputStream) {
        stream.writeUTF(value.name)
    }
}
