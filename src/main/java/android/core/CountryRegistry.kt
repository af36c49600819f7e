/*
 * Builds and searches a list of ComputeArgs entries that is held in the static SharedList.items,
 * so every CountryRegistry instance reads and fills the same list. getCountries fills the list
 * lazily through registerCountries the first time it finds it null. findCountry goes through
 * getCountries, so a lookup made before any registration still sees a filled list.
 */
package android.core

import cz.syredex.R

class CountryRegistry {
    constructor()

    /** The Java holder (SharedList.registry) creates it as `new CountryRegistry(null)` (the Kotlin default-constructor marker). */
    constructor(marker: Any?)

    /**
     * Assigns a new list on every call, so calling it again throws away any entries already
     * present; it then adds exactly one entry, PORTUGAL with its flag drawable, the operator and
     * mode arrays and a false flag.
     */
    fun registerCountries() {
        SharedList.items = ArrayList<ComputeArgs>()
        val operators = arrayOf(Operator.vA, Operator.Ua, Operator.sa, Operator.hA, Operator.Q, Operator.Aa, Operator.uc, Operator.HA, Operator.Lb, Operator.Wa, Operator.cA, Operator.WA, Operator.FA, Operator.eC, Operator.h, Operator.Ob, Operator.rd, Operator.zA, Operator.Rc, Operator.JB, Operator.Lc, Operator.cd, Operator.QC, Operator.E, Operator.wA, Operator.aA, Operator.Db, Operator.wC, Operator.jC, Operator.TA, Operator.vb, Operator.Cc, Operator.ka, Operator.Ta, Operator.fa, Operator.pa, Operator.HB, Operator.fC, Operator.t, Operator.Bb, Operator.l, Operator.VARIABLE, Operator.lB, Operator.m, Operator.TC, Operator.La, Operator.Ia, Operator.jd, Operator.fc, Operator.pb, Operator.y, Operator.xb, Operator.Ec, Operator.Qb, Operator.Eb)
        val modes = arrayOf(EvalMode.E, EvalMode.B, EvalMode.p, EvalMode.x, EvalMode.o)
        SharedList.items!!.add(ComputeArgs(Country.PORTUGAL, R.drawable.portugal_flag, operators, modes, false))
    }

    /**
     * Scans linearly and returns the first entry whose type equals the argument; when nothing
     * matches, the last statement throws a NullPointerException rather than returning a value.
     */
    fun findCountry(country: Country): ComputeArgs {
        for (entry in getCountries()) {
            if (entry.type == country) {
                return entry
            }
        }
        return null!!
    }

    fun getCountries(): List<ComputeArgs> {
        // Registration runs only while the list is null, so a list that is empty but non-null is
        // returned unchanged.
        if (SharedList.items == null) {
            registerCountries()
        }
        return SharedList.items as List<ComputeArgs>
    }
}
