/*
 * Returns 0 when NumberConverter2.parseDouble accepts the looked-up matched value, otherwise -1.
 * Missing values throw through !!.
 */
package android.core

class ValueMatchCheck : Comparator2() {
    override fun evaluate(realm: Node, match: Context3): Int {
        val numbers =  match.matchedValues!!
        val numberTape = numbers.lookup("")!!
        if(NumberConverter2.parseDouble(DecimalMath.EMPTY_LISTENER,numberTape.value)) {
            return 0
        }
        return -1
    }
}
