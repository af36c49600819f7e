package android.core

import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

// The members of ScreenUtils that reach the themes and the ADVANCED calculator's views. They stand
// apart from ScreenUtils.kt so that the screen metrics build before the themes and views do.

/** The theme registered under [name], or null. */
fun ScreenUtils.findStyle(name: String?): BaseRenderer? = ProviderRegistry.instance.findProvider(name)

fun ScreenUtils.styleFor(name: String?): BaseRenderer? = findStyle(name)

/** The name of the theme the user chose (AppContainer keeps it); every screen part draws in it. */
fun ScreenUtils.getScaleLabel(scheme: ColorScheme?): String? = AppContainer.instance.getThemeName()

fun ScreenUtils.resolveScheme(scheme: ColorScheme?): String? = getScaleLabel(scheme)

/** The palette of the screen part: the chosen theme's, else the default theme's (as CalculatorView resolves it). */
fun ScreenUtils.getScaleStyle(scheme: ColorScheme?): BaseRenderer? =
    findStyle(getScaleLabel(scheme)) ?: findStyle(AppSession.defaultLabel)

fun ScreenUtils.getColorPalette(scheme: ColorScheme?): BaseRenderer? = getScaleStyle(scheme)

/** The ADVANCED calculator's screen in the calculator activity, or null when it shows none. */
@get:JvmName("calculatorStateValue")
val ScreenUtils.calculatorState: CalculatorView?
    get() = getCalculatorState()

fun ScreenUtils.getCalculatorState(): CalculatorView? {
    val root: View = getCalculatorActivity()?.window?.decorView ?: return null
    return findCalculatorView(root)
}

private fun findCalculatorView(view: View): CalculatorView? {
    if (view is CalculatorView) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findCalculatorView(view.getChildAt(i))?.let { return it }
    return null
}

/**
 * The editor a view of the keypad or of a display line works for: its keypad's (BaseCalcView) or
 * its line's (MeasuredLayout), else the current editor.
 */
fun ScreenUtils.findStateOwner(view: View): ControllerApi? {
    var v: Any? = view
    while (v is View) {
        if (v is BaseCalcView) return v.getOrDefaultLocale
        if (v is MeasuredLayout) v.eventListener?.let { return it }
        v = v.parent
    }
    return BaseEditor.getMode()
}

/** Makes [screen] (the calculator's screen, [view]) the one the current editor talks to. */
fun ScreenUtils.attachView(view: View, screen: CalculatorCallbacks) {
    BaseEditor.getMode()?.setListener(screen)
}

/** Lets the current editor stop talking to [view] when that screen goes. */
fun ScreenUtils.detachView(view: View) {
    val editor = BaseEditor.getMode() ?: return
    if (editor.getListener() === view) editor.setListener(null)
}

/** The calculator display ([DisplayView]) that holds [view], or null when the view is not in one. */
fun ScreenUtils.findParentOfType(view: View): DisplayView? {
    var v: Any? = view.parent
    while (v is View) {
        if (v is DisplayView) return v
        v = v.parent
    }
    return null
}

/** Shows the calculator over the whole screen or below the status bar, as the ADVANCED settings ask. */
fun ScreenUtils.applyWindowMode(window: Window) {
    if (AppSettings2.getInstance().isFullscreen) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
