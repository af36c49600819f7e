package android.core

/**
 * The state of a result page whose value a background service still works out; [NodeViewFactory.isEligible]
 * treats a page in it like one with a pending unit. No state of [LoadState] is one.
 */
interface BackgroundServiceStub
