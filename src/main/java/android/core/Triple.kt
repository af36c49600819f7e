package android.core

class Triple {

    /**
     * Returns the first element.
     */
    public var first: GameNode
    /**
     * Returns the second element.
     */
    public var second: GameNode? = null
    /**
     * Returns the third element.
     */
    public var third: GameNode? = null

    constructor(first: GameNode, second: GameNode?, third: GameNode?) {
        this.first = first
        this.second = second
        this.third = third
    }
}
