package android.core

data class FactorInfo(
    var factor: List<HaskellRatio>,
    var ultimateFactor: Boolean,
    var ultimateRemainder: Boolean
)
