package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The functions a session defines (the session's history of named definitions): each is a
 * FunctionCall with its name, arguments and expression. The session looks them up by name,
 * stores them with its state, and the record parser reads and writes them as text.
 */
class BuiltinFunctions : Serializable {

    @JvmField
    val functions: MutableList<FunctionCall> = ArrayList()

    /** The function stored under the name, null when there is none. */
    fun lookup(name: String?): FunctionCall? = functions.firstOrNull { matches(it.name, name, false) }

    /** Stores the expression under the name, replacing the expression of a function already there. */
    fun put(name: String?, expression: GameNode?) {
        val existing = lookup(name)
        if (existing != null) {
            existing.expression = expression
        } else {
            functions.add(FunctionCall(name, expression, 0))
        }
    }

    /** Adds the function, taking the place of one of the same name. */
    fun addFunction(call: FunctionCall) {
        val existing = lookup(call.name)
        if (existing != null) {
            functions[functions.indexOf(existing)] = call
        } else {
            functions.add(call)
        }
    }

    fun remove(call: FunctionCall?) {
        functions.remove(call)
    }

    fun items(): List<FunctionCall> = functions

    fun itemAt(index: Int): FunctionCall = functions[index]

    /** The position of the function of that name, -1 when there is none. */
    fun indexOf(name: String?): Int = functions.indexOfFirst { matches(it.name, name, false) }

    fun getList(): MutableList<FunctionCall> = functions

    fun getFunction(index: Int): FunctionCall = functions[index]

    fun getEntry(index: Int): FunctionCall = functions[index]

    fun getEntries(): List<FunctionCall> = functions

    fun findFunction(name: String?): FunctionCall? = lookup(name)

    fun reset() {
        functions.clear()
    }

    /** Marks every function enabled or not; the initial refresh starts from an empty store. */
    fun refresh(enabled: Boolean, e: Boolean, isInitial: Boolean) {
        if (isInitial) {
            functions.clear()
        }
        for (call in functions) {
            call.enabled = enabled
        }
    }

    /**
     * Takes the functions of another store: with clear the own ones go first; a function of a
     * name already here is replaced only with overwrite.
     */
    fun mergeFrom(source: BuiltinFunctions, prompt: Boolean, clear: Boolean, overwrite: Boolean, mode: Int) {
        if (clear) {
            functions.clear()
        }
        for (call in source.functions) {
            if (lookup(call.name) == null || overwrite) {
                addFunction(call.copy())
            }
        }
    }

    fun copy(): BuiltinFunctions {
        val copy = BuiltinFunctions()
        for (call in functions) {
            copy.functions.add(call.copy())
        }
        return copy
    }

    /** True when a function of the name is stored. */
    fun isBuiltin(name: String?): Boolean = lookup(name) != null

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(stream: ObjectInputStream, version: Version) {
        functions.clear()
        val count = stream.readInt()
        for (i in 0 until count) {
            val call = FunctionCall()
            call.readState(stream, version)
            functions.add(call)
        }
    }

    @Throws(IOException::class)
    fun writeState(stream: ObjectOutputStream) {
        stream.writeInt(functions.size)
        for (call in functions) {
            call.writeState(stream)
        }
    }

    companion object {
        private val shared = BuiltinFunctions()

        /** The store shared by the whole program. */
        @JvmStatic
        fun getInstance(): BuiltinFunctions = shared

        /** True when the two function names are the same (ignoring case when asked). */
        @JvmStatic
        fun matches(name: String?, other: String?, ignoreCase: Boolean): Boolean = name.equals(other, ignoreCase)

        /** The later of the names in [StringOrdering]'s order (a graph's x variable among two). */
        @JvmStatic
        fun maxString(names: List<*>, reverse: Boolean): String? = StringOrdering().maxString(names.map { it as String }, reverse)

        /** The first of the names in [StringOrdering]'s order (a graph's y axis among two). */
        @JvmStatic
        fun minString(names: List<*>, reverse: Boolean): String? = StringOrdering().minString(names.map { it as String }, reverse)

        /** The leading name of the list (MultiSolutionSearch keeps it and solves for the others): [minString]. */
        @JvmStatic
        fun pick(names: List<*>, reverse: Boolean): String? = minString(names, reverse)
    }
}
