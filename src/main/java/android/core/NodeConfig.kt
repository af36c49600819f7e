package android.core

/** An interval node (see Valve, Bound). */
typealias NodeConfig = Valve
