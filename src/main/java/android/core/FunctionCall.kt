package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class FunctionCall : Serializable {
    var name: String? = null
    var expression: GameNode? = null
    var argCount: Int = 0
    var arguments: MutableList<String?>? = null
        private set
    var enabled: Boolean = false

    constructor()

    constructor(name: String?, expression: GameNode?, count: Int) {
        this.name = name
        this.expression = expression
        this.argCount = count
    }

    @set:JvmName("assignFormula")
    var formula: GameNode?
        get() = expression
        set(expression) {
            this.expression = expression
        }

    fun setFormula(node: GameNode?) {
        formula = node
    }

    val identifier: String?
        get() = name

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(stream: ObjectInputStream, version: Version) {
        name = stream.readUTF()
        expression = GameNode.codec.readNode(stream, version)
        if (version.isAtLeastMajor(46)) {
            argCount = stream.readInt()
            for (i in 0..<argCount) {
                val arg = stream.readUTF()
                setArgument(i, if (arg.isEmpty()) null else arg)
            }
        }
    }

    @Throws(IOException::class)
    fun writeState(stream: ObjectOutputStream) {
        stream.writeUTF(name)
        GameNode.codec.writeNode(expression, stream)
        stream.writeInt(argCount)
        for (i in 0..<argCount) {
            val arg = getArgument(i, false)
            stream.writeUTF(arg ?: "")
        }
    }

    fun setArgument(id: Int, arg: String?) {
        if (arguments == null) {
            arguments = ArrayList()
        }
        @Suppress("UNCHECKED_CAST")
        LocaleText.getInstance().padList(arguments as MutableList<Any?>, id + 1, null)
        arguments!![id] = arg
    }

    fun getArgument(id: Int, def: Boolean): String? {
        if (arguments != null && id < arguments!!.size && arguments!![id] != null) {
            return arguments!![id]
        }
        if (def) {
            return ExpressionHelper.getInstance().defaultArgument(id)
        }
        return null
    }

    @get:JvmName("keyword")
    val isKeyword: Boolean
        get() = LocaleText.getInstance().isAllDigits(name)

    @get:JvmName("plain")
    val isPlain: Boolean
        get() = !hasArguments() && !isKeyword

    // The list screens ask these as calls.
    fun isKeyword(): Boolean = isKeyword

    fun isPlain(): Boolean = isPlain

    fun isEnabled(): Boolean = enabled

    /** Whether the function holds no expression yet (ResultState keeps a slot for such a one). */
    fun isEmpty(): Boolean = expression == null

    fun hasArguments(): Boolean {
        return argCount > 0
    }

    /**
     * Returns the name followed by its arguments, if it has any.
     */
    fun toDisplayString(): String {
        val sb = StringBuilder()
        sb.append(name)
        if (hasArguments()) {
            sb.append("")
            for (i in 0..<argCount) {
                sb.append(getArgument(i, true))
                if (i < argCount - 1) sb.append("")
            }
            sb.append("")
        }
        return sb.toString()
    }

    /**
     * Returns the string to insert into an expression; keyword names
     * are formatted through [LocaleText].
     */
    fun toExpressionString(): String {
        val sb = StringBuilder()
        sb.append(name)
        if (hasArguments()) {
            sb.append("")
            sb.append("")
            for (i in 0..<argCount) {
                sb.append(getArgument(i, true))
                if (i < argCount - 1) {
                    sb.append("")
                    sb.append("")
                }
            }
            sb.append("").append("")
        } else if (isKeyword) {
            if (sb.toString() == "") return LocaleText.getInstance().format2(ResourceStringsB.decodeString(""))
            return LocaleText.getInstance().format2(RenderStyle.xorString(""), sb)
        } else {
            return sb.toString()
        }
        return sb.toString()
    }

    fun copy(): FunctionCall {
        val copy = FunctionCall()
        copy.name = name
        copy.expression = if (expression != null) expression!!.copyNode(true) else null
        copy.argCount = argCount
        copy.arguments = if (arguments != null) ArrayList(arguments!!) else null
        copy.enabled = enabled
        return copy
    }

    companion object {
        @JvmStatic
        val emptyPair: Array<String> = arrayOf("", "")

        /**
         * Checks a function name: it is made of letters, digits and underscores (empty only when
         * allowed) and, when it must be unique, no other function of the store (at another index) has it.
         */
        @JvmStatic
        fun validate(name: String?, allowEmpty: Boolean, unique: Boolean, functions: BuiltinFunctions?, index: Int): ErrorCode? {
            if (name.isNullOrEmpty()) {
                return if (allowEmpty) null else ErrorCode.INVALID_NAME
            }
            if (!name.all { it.isLetterOrDigit() || it == '_' }) {
                return ErrorCode.INVALID_NAME
            }
            if (unique && functions != null) {
                val found = functions.functions.indexOfFirst { it.name == name }
                if (found != -1 && found != index) {
                    return ErrorCode.NOT_UNIQUE
                }
            }
            return null
        }

        /**
         * Checks the argument names of a function: each a valid name (else code -7), none twice (else code -8).
         * The answer names the argument at fault (text) and its place (count), as [ParseException2.create] and
         * the argument dialog read it.
         */
        @JvmStatic
        fun validate(arguments: List<String?>?): LabelInfo? {
            val seen = HashSet<String>()
            for ((index, argument) in (arguments ?: return null).withIndex()) {
                if (validate(argument, false, false, null, -1) != null) {
                    return LabelInfo(-7, null, argument, index)
                }
                if (!seen.add(argument!!)) {
                    return LabelInfo(-8, null, argument, index)
                }
            }
            return null
        }
    }
}
