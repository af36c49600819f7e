/*
 * Represents a reference to a named entry in an evaluator's environment, which applyMove resolves
 * and stores as the node's single child. The reference is given by a type, an entry name, a
 * subtype and an optional second name. With the DIRECT subtype the entry's value is copied; with
 * COMBINED it is merged with the second entry through the evaluator. copyNode carries the
 * reference fields across, and equals, hashCode and toString all read those same fields.
 */
package android.core

class CellReference : GroupNode2 {
    /**
     * Set by both parameterized constructors; the no-arg constructor leaves it unassigned, so
     * reading it first, as hashCode and toString do, throws UninitializedPropertyAccessException.
     */
    lateinit var type: ReferenceType
    val prefix: String = ExpressionNodeFactory.placeholder
    var subtype: ReferenceSubtype = ReferenceSubtype.DIRECT
    lateinit var reference: String
    var optional: Boolean = false
    /**
     * Second entry name, read by resolveValue only for COMBINED; a null here adds 0 to hashCode
     * and is left out of toString.
     */
    var subReference: String? = null

    /** The reference's kind and optional flag in the forms the rule matcher reads them. */
    val type2: ReferenceType get() = type

    val isOptional: Boolean get() = optional

    constructor() : super()

    /**
     * The superclass copies the node part with the given convert and norm flags; prefix is not
     * copied but set again from the factory placeholder.
     */
    constructor(source: CellReference, convert: Boolean, norm: Boolean) : super(source, convert, norm) {
        type = source.type
        subtype = source.subtype
        reference = source.reference
        subReference = source.subReference
        optional = source.optional
    }

    constructor(type: ReferenceType, reference: String) : super() {
        this.type = type
        subtype = ReferenceSubtype.DIRECT
        this.reference = reference
        optional = false
    }

    override fun describe(): String = prefix

    override val maxStatus: Int get() {
        Preconditions.fail(ComplexMath.decodeString(""))
        return 0
    }

    override fun canAccept(other: GameNode): Boolean {
        Preconditions.fail(MatchFunctionContext.decodeString(""))
        return false
    }

    // A cell reference has no children.
    override fun getChild(i: Int): GameNode = null!!

    override val childCount: Int get() = 0

    override fun insertChild(i: Int, node: GameNode) {
        Preconditions.fail(ComplexMath.decodeString(""))
    }

    override fun canApply(other: GameNode, mode: CompareMode): Boolean {
        Preconditions.fail(ComplexMath.decodeString(""))
        return false
    }

    /**
     * Fills the node once: under the controller lock it replaces children with a one-element list
     * holding the resolved value, marks nodeType OK and clears enabled, while the isEnabled check
     * returns early for a disabled node.
     */
    override fun applyMove(child: ChildNode?) {
        if (type != ReferenceType.VALUE) {
            Preconditions.fail("Chybný typ: $type")
        }
        if (!isEnabled()) return
        synchronized(BaseController.current.getLock()) {
            val root = child!!.getRoot()
            children = ExpressionHelper.singletonList(resolveValue(root!!)!!).toMutableList()
            nodeType = ErrorCode2.OK
            enabled = false
        }
    }

    fun resolveValue(evaluator: Evaluator): GameNode? {
        val environment = evaluator.getEnvironment()!!
        val entry = environment.lookup(reference)
        if (entry == null) {
            Preconditions.fail("Value $reference not found.")
        }
        // Example: for COMBINED with reference a and subReference b, the result is
        // evaluator.combine(value of b, value of a), with b's value passed first.
        return when (subtype) {
            ReferenceSubtype.DIRECT -> entry!!.getValue().copyNode(false)
            ReferenceSubtype.COMBINED -> {
                val other = environment.lookup(subReference!!)
                val value = other!!.getValue()
                val entryValue = entry!!.getValue()
                evaluator.combine(value, entryValue)
            }
            else -> {
                Preconditions.fail("Chybný podtyp: $subtype")
                null!!
            }
        }
    }

    override fun copyNode(convert: Boolean, norm: Boolean): GameNode {
        return CellReference(this, convert, norm)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellReference) return false
        if (!super.equals(other)) return false
        return type == other.type &&
            subtype == other.subtype &&
            reference == other.reference &&
            subReference == other.subReference &&
            optional == other.optional &&
            describe() == other.describe()
    }

    /**
     * Folds the same fields that equals compares, using multiplier 31, so references that compare
     * equal also hash alike.
     */
    override fun hashCode(): Int {
        var h = super.hashCode()
        h = h * 31 + type.hashCode()
        h = h * 31 + subtype.hashCode()
        h = h * 31 + reference.hashCode()
        h = h * 31 + (subReference?.hashCode() ?: 0)
        h = h * 31 + optional.hashCode()
        h = h * 31 + describe().hashCode()
        return h
    }

    override fun toString(): String {
        var s = ExpressionNodeFactory.placeholder + ""
        s += type.name
        s += "" + reference
        if (subtype != ReferenceSubtype.DIRECT || subReference != null) {
            s += "" + subtype.name
        }
        if (subReference != null) s += "" + subReference
        if (optional) s += ",OPTIONAL"
        s += ""
        return s
    }

    companion object
}
