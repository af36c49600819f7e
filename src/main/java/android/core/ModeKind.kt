package android.core

/** The editor's mode ([CalcMode2]) as the calculator screen reads it from the current state (`modeKind`). */
typealias ModeKind = CalcMode2
