package android.core

/** The screen's size class (Configuration.screenLayout), as [DisplayInfo] gives it; the master-detail and conversion screens lay out by it. */
enum class ScreenSize {
    SMALL,
    NORMAL,
    LARGE,
    XLARGE
}
