package android.core

/** The list page [NodeViewFactory.buildOptionList] shows (its values, one field each): [ResultCalculator], as [MultiField]. */
typealias HistoryResultProvider = ResultCalculator
