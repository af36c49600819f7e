/*
 * Fills a container with two mutually exclusive radio buttons, each followed by an indented
 * explanation view. addRadioPair and addRadioPairAlt optionally add a label, then call
 * addLabeledRadio once per button, so views are added as label, first button, its explanation,
 * second button, its explanation. Each callback unchecks the other button and checks its own,
 * running when its button becomes checked or its explanation is pressed.
 */
package android.core

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RadioButton

/**
 * Builder helpers that create consistent radio button pairs with labels
 * and explanation views.
 */
object RadioGroupHelper {
    val instance: RadioGroupHelper
        get() = this

    /**
     * Adds a radio button and its explanation view; checking the button or touching the explanation runs [cb].
     */
    fun addLabeledRadio(
        context: Context?,
        container: ViewGroup,
        radio: RadioButton,
        text: String,
        explain: String,
        cb: () -> Unit
    ) {
        with(radio) {
            this.text = AppContext.instance.format2(text)
            setTextAppearance(context, android.R.style.TextAppearance_Medium)
            // Runs cb only on becoming checked, so when the other button's callback unchecks this
            // one, isChecked is false and the two callbacks do not trigger each other.
            setOnCheckedChangeListener { _, isChecked -> if (isChecked) cb() }
            container.addView(this)
        }
        // 35 dp is converted once and used as the explanation's left padding, indenting it under
        // its button.
        val indentPx = DensityScaler.instance.dpToPx(35f).toInt()
        DialogStyler.instance.createCsvView(
            context,
            AppContext.instance.format2(explain),
            true
        ).let {
            // Touching the explanation runs the callback
            it.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN runs the callback and consumes the event by returning true;
                    // other actions return false.
                    cb()
                    true
                } else false
            }
            // Use pixel values for padding
            it.setPadding(indentPx, 0, 0, 0)
            container.addView(it)
        }
    }

    fun addRadioPair(
        context: Context?,
        container: ViewGroup,
        decode: RadioButton,
        verify: RadioButton,
        label: Boolean
    ) {
        val instance = DialogStyler.instance
        if (label) instance.createLabel(container, StringCipher.decode(""))

        addLabeledRadio(context, container, decode, TextCipher.decode(""), StringCipher.decode("")) {
            // Clears the partner before checking this button, leaving only this one of the pair
            // checked.
            verify.isChecked = false
            decode.isChecked = true
            }
            addLabeledRadio(context, container, verify, TextCipher.decode(""), StringCipher.decode("")) {
            decode.isChecked = false
            verify.isChecked = true
            }
    }

    /**
     * Builds the same layout and callbacks as addRadioPair, with the buttons named first and
     * second.
     */
    fun addRadioPairAlt(
        context: Context?,
        container: ViewGroup,
        first: RadioButton,
        second: RadioButton,
        label: Boolean
    ) {
        val instance = DialogStyler.instance
        if (label) instance.createLabel(container, StringCipher.decode(""))
        addLabeledRadio(context, container, first, TextCipher.decode(""), StringCipher.decode("")) {
            second.isChecked = false
            first.isChecked = true
        }
        addLabeledRadio(context, container, second, TextCipher.decode(""), StringCipher.decode("")) {
            first.isChecked = false
            second.isChecked = true
        }
    }
}
