package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cz.syredex.R

class ValueEditDialog : SafeDialogFragment() {

    @JvmField
    var values: MutableList<String?>? = null
    @JvmField
    var inputs: MutableList<EditText>? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        Logger.instance.log(StringCodec.decodeString(""))

        val dp15 = ScreenUtils.instance.dpToPx(15f).toInt()

        val builder = AlertDialog.Builder(context)

        val localeName = LocaleText.instance
        builder.setTitle(localeName.format2(Version.decodeString(""), arrayOf()));

        val layout = DialogHelper.instance.createVerticalLayout(activity)

        val sv = ScrollView(context)
        layout.addView(sv)


        val localeItem = LocaleText.instance
        val vll = LinearLayout(context)
        vll.orientation = LinearLayout.VERTICAL

        if (savedInstanceState != null) {
            @Suppress("UNCHECKED_CAST")
            values = savedInstanceState.getSerializable("") as MutableList<String?>?
        }
        inputs = ArrayList()
        var i = 0
        for (value in values!!) {
            val hr = RelativeLayout(context)

            val tv = TextView(context)
            tv.id = R.id.c1
            tv.text = (++i).toString()
            tv.setTextAppearance(context, android.R.style.TextAppearance_Medium)
            val clp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            clp.addRule(RelativeLayout.CENTER_VERTICAL)
            clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            clp.setMargins(0, 0, dp15, 0)
            hr.addView(tv, clp)

            val et = EditText(context)
            et.setText(value)
            et.hint = localeItem.format2(StringCodec.decodeString(""), arrayOf()) + (i)
            et.inputType = InputType.TYPE_CLASS_TEXT
            DialogHelper.instance.setMaxLength(et, 30)
            inputs!!.add(et)

            val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.c1)
            hr.addView(et, lp)

            vll.addView(
                hr,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        sv.addView(vll)

        builder.setView(layout)

        val localePrompt = LocaleText.instance
        builder.setPositiveButton(
            localePrompt.format2(StringCodec.decodeString(""), arrayOf()),
            null
        )

        val localeCurrent = LocaleText.instance
        builder.setNegativeButton(
            localeCurrent.format2(Version.decodeString(""), arrayOf()),
            null
        )

        val dialog = builder.create()

        val owner = this
        dialog.setOnShowListener { di ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { owner.submit() }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { owner.clearValues() }
            DialogHelper.instance.tintDialogBackground(dialog)
        }

        return dialog
    }


    private fun readInputs() {
        val cnt: Int = values!!.size
        values!!.clear()
        for (i in 0 until cnt) {
            var item: String? = inputs!![i].editableText.toString()
            if (item!!.length == 0) item = null
            values!!.add(item)
        }
    }


    private fun clearValues() {
        Logger.instance.log(Version.decodeString(""))
        values = null
        dismissSafely()
    }


    private fun submit() {
        Logger.instance.log(StringCodec.decodeString(""))
        readInputs()
        val error = FunctionCall.validate(values)
        if (error != null) {
            if (error.code == -7) showError(Version.decodeString(""), error.text)
            else if (error.code == -8) showError(StringCodec.decodeString(""), error.text)
            else if (error.code == -10) showError(Version.decodeString(""), error.text)
            else if (error.code == -12) showError(StringCodec.decodeString(""), error.text)
            return
        }
        val fragment = requireFragmentManager().findFragmentById(R.id.value_edit_fragment) as ValueEditFragment?
        fragment?.setValues(values)
        dismissSafely()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        readInputs()
        outState.putSerializable("", values as ArrayList<String?>?)
        super.onSaveInstanceState(outState)
    }


    private fun showError(title: String, msg: String) {
        val activity = ScreenUtils.instance.getCurrentActivity()!!
        val localeBody = LocaleText.instance
        DialogHelper.instance.showMessage(activity, localeBody.format2(title, arrayOf(msg)))
    }


    fun setValues(values: List<String?>?) {
        this.values = values as MutableList<String?>?
    }

    companion object
}
