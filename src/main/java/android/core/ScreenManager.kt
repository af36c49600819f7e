package android.core

/** The screen metrics, scales of the screen parts and running activities, as CalculatorView names them: ScreenUtils. */
typealias ScreenManager = ScreenUtils
