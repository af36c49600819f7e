package android.core;

// Ordinal lookup tables for switches over Constants and Category.
public abstract class CoreSwitchMaps {
    /**
     * Maps each Constants ordinal to its case number; constants not listed stay 0, which no case
     * uses.
     */
    public static final int[] $SwitchMap$android$core$Constants;
    public static final int[] $SwitchMap$android$core$Category;

    static {
        // Sized from values() so every ordinal has a slot, whatever order the constants are
        // declared in.
        int[] constantsMap = new int[Constants.values().length];
        // Each entry sits in its own try, so a constant that is missing at run time leaves its
        // slot 0 instead of failing class initialization and losing the whole table.
        try { constantsMap[Constants.T.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.oc.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.eA.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.v.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.kC.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Fa.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.ya.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.cc.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.WB.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.ub.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.QB.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.g.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.x.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Qd.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.eb.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.qa.ordinal()] = 16; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.pb.ordinal()] = 17; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.fc.ordinal()] = 18; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.PB.ordinal()] = 19; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Pa.ordinal()] = 20; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.kd.ordinal()] = 21; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Za.ordinal()] = 22; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.UA.ordinal()] = 23; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.yb_2.ordinal()] = 24; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.rC.ordinal()] = 25; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.ha.ordinal()] = 26; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Xa.ordinal()] = 27; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.ld.ordinal()] = 28; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.gc.ordinal()] = 29; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.AB.ordinal()] = 30; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.CB.ordinal()] = 31; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.aa.ordinal()] = 32; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Qc.ordinal()] = 33; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.i.ordinal()] = 34; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Mc.ordinal()] = 35; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.OA.ordinal()] = 36; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Ub.ordinal()] = 37; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.V.ordinal()] = 38; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.iC.ordinal()] = 39; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Ga.ordinal()] = 40; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.ra.ordinal()] = 41; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Zb.ordinal()] = 42; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.tc.ordinal()] = 43; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.VC.ordinal()] = 44; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.A.ordinal()] = 45; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Ja.ordinal()] = 46; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Nb.ordinal()] = 47; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.DC.ordinal()] = 48; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Ka.ordinal()] = 49; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.KA.ordinal()] = 50; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.tB.ordinal()] = 51; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Cb.ordinal()] = 52; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Cd.ordinal()] = 53; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.la.ordinal()] = 54; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.cC.ordinal()] = 55; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.y.ordinal()] = 56; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.nc.ordinal()] = 57; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.td.ordinal()] = 58; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.HiPER.ordinal()] = 59; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.lB.ordinal()] = 60; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.m.ordinal()] = 61; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.jd.ordinal()] = 62; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Ia.ordinal()] = 63; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.TC.ordinal()] = 64; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.La.ordinal()] = 65; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.dc.ordinal()] = 66; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.UC.ordinal()] = 67; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.c.ordinal()] = 68; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.X.ordinal()] = 69; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.SA.ordinal()] = 70; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.pC.ordinal()] = 71; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.dd.ordinal()] = 72; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.J.ordinal()] = 73; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.nA.ordinal()] = 74; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.p.ordinal()] = 75; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.u.ordinal()] = 76; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.eB.ordinal()] = 77; } catch (NoSuchFieldError ignored) { }
        try { constantsMap[Constants.Uc.ordinal()] = 78; } catch (NoSuchFieldError ignored) { }
        // Published only after every entry is set, so readers never see a half-filled array
        // through the final field.
        $SwitchMap$android$core$Constants = constantsMap;

        // Same scheme as above; the case numbers restart at 1 because this table is independent of
        // the Constants table.
        int[] categoryMap = new int[Category.values().length];
        try { categoryMap[Category.F.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.g.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.k.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.L.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { categoryMap[Category.d.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Category = categoryMap;
    }
}
