package android.core

/** The diagnostic report's timing records as the expression view names them: [DiagnosticReport]. */
typealias Diagnostics = DiagnosticReport
