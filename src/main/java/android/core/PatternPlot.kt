package android.core

/** The graph page of the kind [NodeViewFactory] names PatternPlot (a plotted figure): a [PatternRule]. */
typealias PatternPlot = PatternRule
