package android.core

/** The quick-tour overlay as the dialog presenter takes it: [BaseOverlay] (the tour's [BubbleView] is one). */
typealias ActionOverlayView = BaseOverlay
