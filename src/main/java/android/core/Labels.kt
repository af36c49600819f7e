package android.core

/** The shared preset factory ([Defaults4.DEFAULT]) as the layout views name it: it gives a layout's shown name. */
object Labels {
    @JvmField
    val DEFAULT: PresetFactory = Defaults4.DEFAULT
}
