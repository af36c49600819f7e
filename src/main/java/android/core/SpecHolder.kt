package android.core

class SpecHolder {
    fun getStartSpec() = Degree.zero
    fun getEndSpec() = Degree.one
}
