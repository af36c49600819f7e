package android.core

/** The statistic a [ConversionResult] page computes over a data row (FuzzyNumberOps' compute functions). */
enum class ConversionType { SUM, MEAN, COUNT, MOMENT, SCALED, FRACTION }
