package android.core

/** The engine request (Evaluator) under the name the reduce pages use. */
typealias KernelRequest = Evaluator
