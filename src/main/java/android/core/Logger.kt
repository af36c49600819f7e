package android.core

import android.util.Log
import java.util.ArrayDeque

/**
 * The program's log: each logger writes to the Android log under its tag and keeps the latest
 * lines of all loggers, which the diagnostic report takes (getInfo). begin/end time a key's
 * handling in the editor.
 */
class Logger(private val tag: String) {

    private var started = 0L

    fun log(text: String) = add(Log.INFO, text)

    fun info(text: String) = add(Log.INFO, text)

    fun debug(text: String) = add(Log.DEBUG, text)

    fun v(text: String) = add(Log.VERBOSE, text)

    fun buildLog(text: String) = add(Log.DEBUG, text)

    fun logKey(key: Any?) = add(Log.DEBUG, "key " + key)

    fun printHeader() = add(Log.INFO, "----- " + tag + " -----")

    fun begin() {
        started = System.nanoTime()
    }

    fun end() {
        if (started != 0L) add(Log.DEBUG, "took " + (System.nanoTime() - started) / 1000000 + " ms")
        started = 0L
    }

    fun close() {
        started = 0L
    }

    /** The kept lines, oldest first. */
    fun getInfo(): String = synchronized(lines) { lines.joinToString("\n") }

    private fun add(priority: Int, text: String) {
        Log.println(priority, tag, text)
        synchronized(lines) {
            if (lines.size == MAX_LINES) lines.removeFirst()
            lines.addLast(tag + ": " + text)
        }
    }

    companion object {
        private const val MAX_LINES = 200
        private val lines = ArrayDeque<String>()

        @JvmStatic
        val instance = Logger("Calc")

        @JvmStatic
        val debug = Logger("Debug")

        @JvmStatic
        val d = debug

        @JvmStatic
        val console = Logger("Console")

        @JvmStatic
        val main = Logger("Main")

        fun log(text: String) = instance.log(text)

        fun debug(text: String) = instance.debug(text)
    }
}
