/*
 * Builds plain-text diagnostic reports by reading shared app state from DensityScaler.instance,
 * AppContainer.preferences, BaseController's editor and RemoteConfigHelper. Every line passes
 * through appendLine and appendSeparator into one StringBuilder. buildReport covers layout,
 * display and haptic details and embeds buildStateReport, which sendReport also logs on its own.
 * Several values are read with !!, so the activity and calculator views must exist before either
 * report is built. The companion holds the shared instance and three timestamps written by the
 * record methods.
 */
package android.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.os.VibratorManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import java.lang.reflect.Method

class DiagnosticReport {
    /**
     * Each section ends with an extra separator, so sections appear split by a blank line. A null
     * current activity, calculator activity, calculator state, keypad, input mode, editor, editor
     * mode or control panel throws NullPointerException, and the partly built text is lost.
     */
    fun buildReport(): String {
        val keypadController = AppContainer.preferences
        val result = StringBuilder()
        val scaler = DensityScaler.instance
        val calculatorView = scaler.calculatorState

        val firstCodes = intArrayOf()
        var firstChar = 72
        var firstText = ""
        for (index in 0 until 43) {
            firstChar += firstCodes[index]
            firstText += firstChar.toChar()
        }
        appendLine(result, firstText)
        appendSeparator(result)

        val secondCodes = intArrayOf()
        var secondChar = 72
        var secondText = ""
        for (index in 0 until 51) {
            secondChar += secondCodes[index]
            secondText += secondChar.toChar()
        }
        appendLine(result, secondText)
        // The extra platform line is added only when RemoteConfigHelper.scope is DeviceType.IOS.
        if (RemoteConfigHelper.scope == DeviceType.IOS) {
            val platformCodes = intArrayOf()
            var platformChar = 72
            var platformText = ""
            for (index in 0 until 49) {
                platformChar += platformCodes[index]
                platformText += platformChar.toChar()
            }
            appendLine(result, platformText)
        }
        appendSeparator(result)

        // Any exception from the reflective lookups or invocations is swallowed, so that section
        // is skipped and the report goes on.
        try {
            val identityMethod: Method = Activity::class.java.getMethod(ResourceStringsB.decode(""))
            // The mismatch section is added only when the first call's result differs from the
            // first name and the second call's result differs from the second name.
            if (identityMethod.invoke(scaler.currentActivity) != "com.example.calculator"
                && Activity::class.java.getMethod(TextCodecC.decode("")).invoke(scaler.currentActivity) != "com.example.calculator.pro") {
                val mismatchCodes = intArrayOf()
                var mismatchChar = 72
                var mismatchText = ""
                for (index in 0 until 56) {
                    mismatchChar += mismatchCodes[index]
                    mismatchText += mismatchChar.toChar()
                }
                appendLine(result, mismatchText)
                appendSeparator(result)
            }
        } catch (e: Exception) {
            // the check is skipped when the reflective call fails
        }

        val activity = scaler.currentActivity!!
        // The logger info comes first, then the whole state report, so buildReport contains
        // everything sendReport logs.
        appendLine(result, Logger.instance.getInfo())
        appendSeparator(result)
        appendLine(result, buildStateReport())

        appendSeparator(result)
        appendLine(result, ResourceStringsB.decode(""))

        appendSeparator(result)
        appendLine(result, TextCodecC.decode(""))

        appendSeparator(result)
        appendLine(result, "Device memory size: ${totalMemory()}")
        val density = scaler.screenDiagonalInches
        // Rounds to two decimals. For example, 5.678 becomes rint(567.8) = 568.0, which divided by
        // 100 gives 5.68.
        val xInches = Math.rint((density * 100).toDouble()).toFloat() / 100
        appendLine(result, "Device diagonal size: $xInches''")
        val displayMetrics = DisplayMetrics()
        // Fills displayMetrics with the default display's pixel size. The Point only carries width
        // and height into the two lines below.
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val point = Point(width, height)
        appendLine(result, "Device display width: ${point.x}")
        appendLine(result, "Device display height: ${point.y}")
        
        val resourceId = activity.resources.getIdentifier(ResourceStringsB.decode(""), TextCodecC.decode(""), ResourceStringsB.decode(""))
        // getIdentifier returns 0 when no resource matches, so the height falls back to 0f instead
        // of throwing.
        val statusBarHeight = if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId).toFloat() else 0f
        appendLine(result, "Status bar height: $statusBarHeight")
        
        appendSeparator(result)
        val inputStrategy = keypadController.inputMode!!
        appendLine(result, "Layout: ${inputStrategy.name}")
        appendLine(result, "Orientation: ${if (scaler.isPortrait) TextCodecC.decode("") else ResourceStringsB.decode("")}")
        appendLine(result, "Multiline: ${keypadController.isUseAlt}")
        
        val calculatorMode = BaseController.getEditor()!!.mode!!
        appendLine(result, "Mode: ${calculatorMode.name}")
        
        appendSeparator(result)
        appendLine(result, "Fullscreen setting: ${scaler.isLightNavigationBar}")
        val calculatorActivity = scaler.calculatorActivity!!
        val window = calculatorActivity.window
        // Tests the FLAG_FULLSCREEN bit of the live window. This can differ from the value printed
        // as the setting on the line above.
        val isFullscreen = (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
        appendLine(result, "Fullscreen window: $isFullscreen")
        
        appendSeparator(result)
        val swipeManager = Theme.current
        // Both ratios are computed for the current Theme, so they change when the theme changes.
        appendLine(result, "Ratio X: ${scaler.getScaleFactor(swipeManager)}")
        appendLine(result, "Ratio Y: ${scaler.getScaleFactorY(swipeManager)}")
        val buttonPanel = calculatorView!!.keypad!!
        val size = buttonPanel.measureBaseSize()
        appendLine(result, "Base width: ${size.x}")
        appendLine(result, "Base height: ${size.y}")
        appendSeparator(result)
        appendLine(result, "Calculator width: ${calculatorView.width}")
        appendLine(result, "Calculator height: ${calculatorView.height}")
        val displayPanel = calculatorView.display
        // RectF is given (x, y, width, height), so its right and bottom fields hold sizes, not
        // edges. For example, a view at x = 10 with width 100 prints right = 100.
        appendLine(result, "Display panel rect: ${RectF(displayPanel.x, displayPanel.y, 
            displayPanel.width.toFloat(), displayPanel.height.toFloat())}")
        appendLine(result, "Display panel padding: ${RectF(displayPanel.paddingLeft.toFloat(), 
            displayPanel.paddingTop.toFloat(), displayPanel.paddingRight.toFloat(), 
            displayPanel.paddingBottom.toFloat())}")

        val resultsList = displayPanel.historyList
        // A missing history list, scroll view or tape view is replaced by a fixed decoded line
        // instead of failing.
        if (resultsList != null) {
            appendLine(result, "Result list rect: ${RectF(resultsList.x, resultsList.y, resultsList.width.toFloat(), resultsList.height.toFloat())}")
            appendLine(result, "Result list item size: ${resultsList.itemCount}")
        } else {
            appendLine(result, TextCodecC.decode(""))
        }

        val scrollView = displayPanel.scrollView
        if (scrollView != null) {
            appendLine(result, "Scroll view rect: ${RectF(scrollView.x, scrollView.y, scrollView.width.toFloat(), 
                scrollView.height.toFloat())}")
        } else {
            appendLine(result, ResourceStringsB.decode(""))
        }

        val expressionView = displayPanel.tapeView
        if (expressionView != null) {
            appendLine(result, "Expression line rect: ${RectF(expressionView.x, expressionView.y, 
                expressionView.width.toFloat(), expressionView.height.toFloat())}")
        } else {
            appendLine(result, TextCodecC.decode(""))
        }

        val resultLineGroup = displayPanel.controlPanel!!
        appendLine(result, "Result line group rect: ${RectF(resultLineGroup.x, resultLineGroup.y, 
            resultLineGroup.width.toFloat(), resultLineGroup.height.toFloat())}")
        // rows is read with !!. Each row is printed with its zero-based index from withIndex.
        for ((i, resultLine) in resultLineGroup.rows!!.withIndex()) {
            appendLine(result, "Result line $i" + "rect: ${RectF(resultLine.x, resultLine.y, 
                resultLine.width.toFloat(), resultLine.height.toFloat())}")
        }
        appendLine(result, "Button panel rect: ${RectF(buttonPanel.x, buttonPanel.y, 
            buttonPanel.width.toFloat(), buttonPanel.height.toFloat())}")
        appendLine(result, "Button panel padding: ${RectF(buttonPanel.paddingLeft.toFloat(), 
            buttonPanel.paddingTop.toFloat(), buttonPanel.paddingRight.toFloat(), buttonPanel.paddingBottom.toFloat())}")
        
        appendSeparator(result)
        // The haptic section comes last and catches its own failures.
        appendHapticInfo(result)
        
        return result.toString()
    }

    /**
     * Every Throwable inside, including a null current activity, is caught and written as an
     * exception line instead of escaping to the caller.
     */
    fun appendHapticInfo(result: StringBuilder) {
        try {
            // VibratorManager exists only from API 31, so older versions get one fixed line.
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                val context = DensityScaler.instance.currentActivity!!
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                if (vibratorManager != null) {
                    val defaultVibrator = vibratorManager.defaultVibrator
                    if (defaultVibrator.hasVibrator()) {
                        // areEffectsSupported returns one support code per queried effect, so the
                        // printed list holds a single entry for EFFECT_TICK.
                        val areEffectsSupported = defaultVibrator.areEffectsSupported(android.os.VibrationEffect.EFFECT_TICK)
                        appendLine(result, "Haptic feedback: tick supported: ${areEffectsSupported.toList()}")
                        // Settings.System.getInt returns the default 1 when the setting is not
                        // defined.
                        val systemHapticEnabled = Settings.System.getInt(context.contentResolver, TextCodecC.decode(""), 1)
                        appendLine(result, "Haptic feedback: system haptic enabled: $systemHapticEnabled")
                    } else {
                        appendLine(result, TextCodecC.decode(""))
                    }
                } else {
                    appendLine(result, TextCodecC.decode(""))
                }
            } else {
                appendLine(result, ResourceStringsB.decode(""))
            }
        } catch (e: Throwable) {
            appendLine(result, "Haptic feedback: exception ${e.message}")
        }
    }

    /**
     * Returns total device memory in bytes from ActivityManager.MemoryInfo.totalMem. The plain as
     * cast throws when the returned service is null or not an ActivityManager.
     */
    fun totalMemory(): Long {
        val activity = DensityScaler.instance.currentActivity!!
        val activityManager = activity.getSystemService(ResourceStringsB.decode("")) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * Each appended text is followed by the separator, so every call yields exactly one line.
     */
    fun appendLine(result: StringBuilder, text: String) {
        result.append(text)
        appendSeparator(result)
    }

    fun appendSeparator(result: StringBuilder) {
        // The separator comes from a system property. If the property is missing, StringBuilder
        // appends the text null.
        result.append(System.getProperty(TextCodecC.decode("")))
    }

    /**
     * Builds the engine, input, graph, activity, platform, trial and device sections. The editor,
     * session, calculator activity and settings are null-checked, while the cursor and
     * distribution use !!.
     */
    fun buildStateReport(): String {
        val result = StringBuilder()
        val service = BaseController.getEditor()
        if (service != null) {
            // The engine lines and their leading separators appear only when both the editor and
            // its session exist.
            val engine = service.getSession2()
            if (engine != null) {
                appendSeparator(result)
                appendSeparator(result)
                appendLine(result, "EE Reduce mode: ${engine.getReduceMode()}")
                appendLine(result, "EE Real reduce mode: ${engine.getRealReduceMode(false)}")
                appendLine(result, "EE Result complexity: ${engine.getResultComplexity()}")
                appendLine(result, "EE Power exponent: ${engine.getPowerExponent()}")
                appendLine(result, "EE Complex numbers: ${engine.getComplexNumbers()}")
                appendLine(result, "EE Reduce results: ${engine.getReduceResults()}")
            }
        }
        appendSeparator(result)
        appendSeparator(result)
        appendLine(result, TextCodecC.decode(""))
        if(service != null) {
            val inputArea = service.cursor
            // RecordParser is given a line separator from a system property before it prints the
            // cursor history through stripBrackets. A null cursor throws.
            val printer = RecordParser()
            printer.setLineSeparator(System.getProperty(ResourceStringsB.decode("")))
            appendLine(result, printer.stripBrackets(inputArea!!.history))
            appendSeparator(result)
            appendSeparator(result)

        }

        val preferences = AppContainer.preferences
        // The two flags only choose between fixed labels.
        appendLine(result, "Graph type: ${if (preferences.isReversed) "polar" else TextCodecC.decode("")}")
        appendLine(result, "X-axis scale type: ${if (preferences.isRemembered) ResourceStringsB.decode("") else "decimal"}")
        // The eight preference values are printed raw, with no formatting or unit conversion.
        appendLine(result, "Rect graph center X: ${preferences.xOffset}")
        appendLine(result, "Rect graph center Y: ${preferences.yOffset}")
        appendLine(result, "Rect graph scale X: ${preferences.minValue}")
        appendLine(result, "Rect graph scale Y: ${preferences.maxValue}")
        appendLine(result, "Polar graph center X: ${preferences.thetaMin}")
        appendLine(result, "Polar graph center Y: ${preferences.thetaMax}")
        appendLine(result, "Polar graph scale X: ${preferences.xDelta}")
        appendLine(result, "Polar graph scale Y: ${preferences.yDelta}")

        appendSeparator(result)
        val scaler = DensityScaler.instance
        val activity = scaler.calculatorActivity
        // With no calculator activity, the elvis operator prints fallback text instead of
        // throwing.
        appendLine(result, "Activity visible: ${activity?.isForeground() ?: TextCodecC.decode("")}")
        appendLine(result, "Activity after save: ${activity?.isStateSaved() ?: ResourceStringsB.decode("")}")

        appendSeparator(result)
        val platform = RemoteConfigHelper
        appendLine(result, "Operation system: ${platform.scope.name}")
        appendLine(result, "Platform: ${platform.kind.name}")
        // distribution is read with !!, so an unset value throws here.
        appendLine(result, "Distribution: ${platform.distribution!!.name}")

        appendLine(result, "Application version: ${platform.emptyKey} (${LocaleRegistry.getVersionCode()})")

        appendLine(result, "Download source: ${FeatureFlags.source.downloadSource()}")

        appendSeparator(result)
        // The trial lines appear only when the calculator activity and its settings exist.
        val settings: AppSettings? = scaler.calculatorActivity?.settings
        if(settings != null) {
            val localeText = LocaleText.instance
            // Every timestamp, including the current time, goes through the same LocaleText
            // conversion, so the printed values can be compared directly.
            appendLine(result, "First run (minutes): ${localeText.toSeconds(settings.firstLaunchTime)}")
            appendLine(result, "Last demoversion start (minutes): ${localeText.toSeconds(settings.trialStartTime)}")
            appendLine(result, "Current time (minutes): ${localeText.toSeconds(System.currentTimeMillis())}")
            appendLine(result, "Demo on previous run: ${settings.isDemoRunning}")
            appendSeparator(result)
        }

        appendLine(result, TextCodecC.decode(""))
        appendSeparator(result)
        appendLine(result, "Manufacturer: ${android.os.Build.MANUFACTURER}")
        appendLine(result, "Brand: ${android.os.Build.BRAND}")
        appendLine(result, "Model: ${android.os.Build.MODEL}")
        appendLine(result, "Device type: ${ConfigHolder.currentConfig.name}")

        // Only the label follows RemoteConfigHelper.scope. Both branches print android.os.Build
        // values.
        if (platform.scope == DeviceType.IOS) {
            appendLine(result, "iOS version: ${android.os.Build.VERSION.RELEASE} (${android.os.Build.VERSION.CODENAME} )")
        } else {
            appendLine(result, "Android version: ${android.os.Build.VERSION.RELEASE} (${android.os.Build.VERSION.CODENAME} )")
        }

        // totalMemory needs a current activity, so this line throws without one, which also
        // affects sendReport.
        appendLine(result, "Device memory size: ${totalMemory()}")
        appendSeparator(result)

        return result.toString()
    }


    /**
     * Shares one instance and three millisecond timestamps. Each record call overwrites the
     * previous value.
     */
    companion object {
        val instance = DiagnosticReport()

        var launchTime: Long = 0
        var resumeTime: Long = 0
        var pauseTime: Long = 0
    }


    fun recordPause() {
        pauseTime = System.currentTimeMillis()
    }

    fun recordLaunch() {
        launchTime = System.currentTimeMillis()
    }

    fun recordResume() {
        resumeTime = System.currentTimeMillis()
    }

    /**
     * Logs only the state report, without the layout, display and haptic sections that buildReport
     * adds.
     */
    fun sendReport() {
        val message = buildStateReport()
        Logger.instance.log(message)
    }

}
