package android.core

/** The controller whose mode ([ControllerApi.getMode]) and track a keypad's overlay toggles follow: [ControllerApi]. */
typealias ViewSection = ControllerApi
