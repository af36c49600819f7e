/*
 * Creates bold, vertically centred labels and styles their text from the scheme's style.
 * createLabel names each label with labelFor, pads it, and calls styleText for its colour and
 * size. It then gives the label zero-weight, wrap-content layout params, so the label takes no
 * share of spare space in a LinearLayout.
 */
package android.core

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

class ResultLabelFactory {

    fun styleText(
        view: ScalableTextView2,
        scheme: ColorScheme?,
        scale: Float
    ) {
        val scaler = DensityScaler
        // Both style lookups must succeed, or the !! throws.
        val style = scaler.styleFor(scaler.resolveScheme(scheme))!!
        val textColor = style.getInteger("")!!
        view.setTextColor(textColor)

        val sizeSpec = style.getDimension(
            "",
            AppContainer.getTextSize()
        )!!

        // Size is 80% of the style dimension times scale, e.g. 20 × 0.8 × 1.5 = 24.
        view.setScaledTextSize(
            sizeSpec.getValue() * 0.8f * scale
        )
    }

    fun labelFor(position: Int): String =
        when (position) {
            0 -> StringDecoder2.decode("")
            1 -> TextKeys.decode("")
            2 -> StringDecoder2.decode("")
            else -> (position + 1).toString()
        }

    fun createLabel(
        position: Int,
        scheme: ColorScheme?,
        scale: Float
    ): ScalableTextView2 {
        val scaler = DensityScaler

        val labelView = ScalableTextView2(
            scaler.getActivity()!!,
            scheme
        )

        // Only the right padding is converted from dp; the other sides are zero.
        val horizontalPadding = scaler.dpToPx(
            PADDING_HORIZONTAL_DP
        ).toInt()

        labelView.text = labelFor(position)
        labelView.setPadding(
            PADDING_LEFT_DP,
            PADDING_TOP_DP,
            horizontalPadding,
            PADDING_BOTTOM_DP
        )
        labelView.setTypeface(
            null,
            Typeface.BOLD
        )

        styleText(
            view = labelView,
            scheme = scheme,
            scale = scale
        )

        labelView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            0f
        )
        labelView.gravity = Gravity.CENTER_VERTICAL

        return labelView
    }

    private companion object {
        const val PADDING_LEFT_DP = 0
        const val PADDING_TOP_DP = 0
        const val PADDING_BOTTOM_DP = 0
        const val PADDING_HORIZONTAL_DP = 20f
    }
}
