package android.core

import cz.syredex.CalculatorActivity

// The names the ADVANCED dialogs use for the shell's settings record (AppSettings) and the activity that holds it.
fun AppSettings.loadSettings() = load()

fun AppSettings.saveSettings() = save()

/** The rating appeal is done with (rated, or "never"): it is not shown again. */
fun AppSettings.setRatingDone(done: Boolean) = setRatingShown(done)

fun AppSettings.setLastRateAppeal(time: Long) = setRatingReminderTime(time)

/** The confirm dialog's "don't show again" box. */
fun AppSettings.setOptionChecked(checked: Boolean) = setNoticeDismissed(checked)

val CalculatorActivity.appSettings: AppSettings?
    get() = settings

fun CalculatorActivity.settingsStore(): AppSettings? = settings

/** The activity can show a dialog now: it is in front and has not saved its state. */
fun CalculatorActivity.isInForeground(): Boolean = isForeground()

fun CalculatorActivity.isBusy(): Boolean = isStateSaved()
