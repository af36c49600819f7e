package android.core

/** A node that a rule matched or set, under its name in the rule's matched values. */
class NamedValue2(val name: String, val value: Node) {

    companion object {
        /** Its decoder is not among the sources: it hands its input back. */
        @JvmStatic
        fun decodeText(text: String): String = text
    }
}
