package android.core

/** An action of the selection's popup menu (copy, select all, insert, evaluate, convert...): [Action]. */
typealias ColorRole2 = Action
