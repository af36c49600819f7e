package android.core

import android.os.Bundle
import android.view.View
import java.util.Locale

class ModeFragment : BaseFragment() {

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

    private fun closeDialog() = finishDialog()

    companion object {
    }
}
