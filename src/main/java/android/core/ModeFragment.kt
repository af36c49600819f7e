package android.core

import android.os.Bundle
import android.view.View
import java.util.Locale

class ModeFragment : BaseFragment() {

    /**
     * The editor's three angle modes as this dialog names them: degrees, radians, gradians (the editor's
     * State d, m and HiPER, in their cycle order).
     */
    enum class State {
        Cartesian, Polar, Cylindrical;

        /** The editor's mode this one is. */
        val editorMode: android.core.State
            get() = when (this) {
                Cartesian -> android.core.State.d
                Polar -> android.core.State.m
                Cylindrical -> android.core.State.HiPER
            }
    }

    var mode: State? = null

    init {
        this.setLabels(LabelCodec.decode(""), TextCodec.decode(""), LabelCodec.decode(""))
    }

    override fun createContentView(): View {
        val editor: BaseEditor = currentEditor()!!
        val modeLabel = modeLabel(editor.mode)
        val selectedModeLabel = modeLabel(mode!!)

        val layout = LayoutHelper.createVerticalLayout(getActivity())

        val appContext = AppContext.instance

        var label = modeLabel
        if (appContext.format2(LabelCodec.decode(""), arrayOf())[0] == '%') {
            label = modeLabel[0].toString().uppercase(Locale.ROOT) + modeLabel.substring(1)
        }

        addLabelRow(layout, appContext.format2(TextCodec.decode(""), arrayOf(label, selectedModeLabel)))
        addLabelRow(layout, appContext.format2(LabelCodec.decode(""), arrayOf(selectedModeLabel)))
        addLabelRow(layout, TextCodec.decode(""))

        return layout
    }

    override fun onNegativeAction() {
        EventLog.log("" + mode)

        val editor: BaseEditor = BaseEditor.instance!!
        editor.setMode(mode!!)
        editor.setEnabled(true)

        closeDialog()
    }

    override fun onRestoreState(data: Bundle?) {
        if (data == null) return

        val mode = data.getString("")
        this.mode = State.valueOf(mode!!)
    }

    override fun onSaveInstanceState(data: Bundle) {
        data.putString("", mode!!.name)

        super.onSaveInstanceState(data)
    }

    fun modeLabel(mode: State): String {
        val value = when (mode) {
            State.Cartesian -> TextCodec.decode("")
            State.Polar -> LabelCodec.decode("")
            State.Cylindrical -> TextCodec.decode("")
        }
        return AppContext.instance.format2(value, arrayOf())
    }

    private fun currentEditor(): BaseEditor? = BaseEditor.currentEditor

    /** The label of the editor's angle mode (d, m, HiPER are degrees, radians, gradians). */
    fun modeLabel(mode: android.core.State?): String = modeLabel(
        when (mode) {
            android.core.State.m -> State.Polar
            android.core.State.HiPER -> State.Cylindrical
            else -> State.Cartesian
        }
    )

    /** The mode to switch to, given as an angle unit (ExportDispatcher). */
    fun setMode(unit: Alignment) {
        mode = when (unit) {
            Alignment.RADIAN, Alignment.RADIANS -> State.Polar
            Alignment.GRADIAN, Alignment.GRADIANS -> State.Cylindrical
            else -> State.Cartesian
        }
    }

    private fun closeDialog() = finishDialog()

    companion object {
    }
}

/** Switches the editor to the angle mode the dialog confirmed. */
private fun BaseEditor.setMode(mode: ModeFragment.State) = selectMode(mode.editorMode)
