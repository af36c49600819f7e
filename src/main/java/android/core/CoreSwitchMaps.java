/*
 * Builds two int arrays that turn an enum constant into a small case number: one indexed by
 * Operator ordinal, one by Category ordinal. Both are filled once, in the static initializer, and
 * afterwards only read through the public fields. Each listed constant gets a number from 1 upward
 * in listing order, and every other slot keeps the int default 0. Reading either field triggers
 * that initialization first, so a caller never sees an unfilled array.
 */
package android.core;

// Ordinal lookup tables for switches over Constants and Category.
public abstract class CoreSwitchMaps {
    /**
     * Indexed by Operator ordinal. Operator.T gives 1 and Operator.Uc gives 78, while an Operator
     * absent from the list below, such as Operator.xb, gives 0.
     */
    public static final int[] $SwitchMap$android$core$Constants;
    /**
     * Indexed by Category ordinal. Category F, g, k, L and d give 1 to 5, and any other Category
     * gives 0.
     */
    public static final int[] $SwitchMap$android$core$Category;

    static {
        // Sizing by values().length gives one slot per Operator, so every ordinal is a valid index
        // and no lookup can go out of bounds.
        int[] constantsMap = new int[Operator.values().length];
        // Each assignment sits in its own try. A constant missing from Operator at run time then
        // raises NoSuchFieldError only for that line; the catch leaves its slot at 0, and the
        // remaining entries are still filled.
        try { constantsMap[Operator.T.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.oc.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.eA.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.v.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.kC.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Fa.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.ya.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.cc.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.WB.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.ub.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.QB.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.g.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.x.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Qd.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.eb.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.qa.ordinal()] = 16; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.pb.ordinal()] = 17; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.fc.ordinal()] = 18; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.PB.ordinal()] = 19; } catch (NoSuchFieldError ignored) { }
        // Numbers follow listing order, not ordinal order: Operator.Pa is the twentieth entry and
        // gets 20, wherever it sits in Operator.
        try { constantsMap[Operator.Pa.ordinal()] = 20; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.kd.ordinal()] = 21; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Za.ordinal()] = 22; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.UA.ordinal()] = 23; } catch (NoSuchFieldError ignored) { }
        // Operator.yb_2 (24 here) and Operator.T (1 here) also appear in McSwitchMapAlt with 8 and
        // 4. A number only has meaning together with the table it came from.
        try { constantsMap[Operator.yb_2.ordinal()] = 24; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.rC.ordinal()] = 25; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.ha.ordinal()] = 26; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Xa.ordinal()] = 27; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.ld.ordinal()] = 28; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.gc.ordinal()] = 29; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.AB.ordinal()] = 30; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.CB.ordinal()] = 31; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.aa.ordinal()] = 32; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Qc.ordinal()] = 33; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.i.ordinal()] = 34; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Mc.ordinal()] = 35; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.OA.ordinal()] = 36; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Ub.ordinal()] = 37; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.V.ordinal()] = 38; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.iC.ordinal()] = 39; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Ga.ordinal()] = 40; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.ra.ordinal()] = 41; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Zb.ordinal()] = 42; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.tc.ordinal()] = 43; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.VC.ordinal()] = 44; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.A.ordinal()] = 45; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Ja.ordinal()] = 46; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Nb.ordinal()] = 47; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.DC.ordinal()] = 48; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Ka.ordinal()] = 49; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.KA.ordinal()] = 50; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.tB.ordinal()] = 51; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Cb.ordinal()] = 52; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Cd.ordinal()] = 53; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.la.ordinal()] = 54; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.cC.ordinal()] = 55; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.y.ordinal()] = 56; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.nc.ordinal()] = 57; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.td.ordinal()] = 58; } catch (NoSuchFieldError ignored) { }
        // An Operator listed twice would keep only the number from its last assignment, so each
        // constant appears once.
        try { constantsMap[Operator.HiPER.ordinal()] = 59; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.lB.ordinal()] = 60; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.m.ordinal()] = 61; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.jd.ordinal()] = 62; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.Ia.ordinal()] = 63; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.TC.ordinal()] = 64; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.La.ordinal()] = 65; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.dc.ordinal()] = 66; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.UC.ordinal()] = 67; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.c.ordinal()] = 68; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.X.ordinal()] = 69; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.SA.ordinal()] = 70; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.pC.ordinal()] = 71; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.dd.ordinal()] = 72; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.J.ordinal()] = 73; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.nA.ordinal()] = 74; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.p.ordinal()] = 75; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.u.ordinal()] = 76; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Operator.eB.ordinal()] = 77; } catch (NoSuchFieldError ignored) { }
        // Operator.Uc is the last entry, so 78 is the largest value this array holds.
        try { constantsMap[Operator.Uc.ordinal()] = 78; } catch (NoSuchFieldError ignored) { }
        // The local array reaches the final field only after all of its entries have been written.
        $SwitchMap$android$core$Constants = constantsMap;

        // One slot per Category constant, so every Category ordinal indexes this array without
        // going out of bounds.
        int[] categoryMap = new int[Category.values().length];
        // The Category entries are caught one line at a time, just like the Operator entries.
        try { categoryMap[Category.F.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.g.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.k.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.L.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        // Category.d is listed last and gets 5; no Category entry holds a higher number.
        try { categoryMap[Category.d.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Category = categoryMap;
    }
}
