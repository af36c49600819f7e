package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class StreamOptions (var major: Int = 0, var minor: Int = 0, var patch: Int = 0) {

    companion object {
        // XOR-decodes from the end: the last char with 0x21, the one before it with 0xb, alternating
        fun decodeString(input: Any): String {
            val str = input as String
            val len = str.length
            val chars = CharArray(len)
            var i = len - 1

            while (i >= 0) {
                if (i - 1 >= 0) {
                    chars[i - 1] = (str[i - 1].code xor 11).toChar()
                }
                chars[i] = (str[i].code xor 33).toChar()

                i -= 2
            }

            return String(chars)
        }
    }

    fun readVersion(`in`: ObjectInputStream) {
        this.major = `in`.readInt()
        this.minor = `in`.readInt()
        this.patch = `in`.readInt()
    }

    // Writes the version held in the shared settings, not the fields of this instance
    @Throws(IOException::class)
    fun writeVersion(out: ObjectOutputStream) {
        val holder = LocaleSupport.settingsHolder
        out.writeInt(holder.settings.major)
        out.writeInt(holder.settings.minor)
        out.writeInt(holder.settings.patch)
    }

    @Throws(IOException::class)
    fun write(out: ObjectOutputStream) = writeVersion(out)

    /** A saved state can be read by this version unless it was written by a newer one. */
    fun isCompatible(saved: StreamOptions): Boolean = isAtLeast(saved)

    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        return isAtLeast(StreamOptions(major, minor, patch))
    }

    fun isAtLeastMajor(major: Int): Boolean {
        return isAtLeast(StreamOptions(major, 0, 0))
    }

    fun formatVersion(): String {
        var version = major.toString() + "" + minor

        if (patch != 0) {
            version = version + "" + patch
        }

        return version
    }

    fun isAtLeast(o: StreamOptions): Boolean {
        if (major > o.major) {
            return true
        } else if (major < o.major) {
            return false
        } else if (minor > o.minor) {
            return true
        } else if (minor < o.minor) {
            return false
        } else if (patch >= o.patch) {
            return true
        }
        return false
    }

    override fun toString(): String {
        return formatVersion()
    }

}
