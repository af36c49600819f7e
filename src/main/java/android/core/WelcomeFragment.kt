/*
 * Builds the welcome screen in code. A root column holds a weighted scroll view and, in some
 * modes, a pinned bottom button panel. Inside the scroll view a content column gets an icon,
 * title, subtitle, mode-dependent text lines, a button bar and a note, then the suffix card,
 * center text and factory-made items. In split layout the icon sits beside an inner column inside
 * a horizontal row; otherwise the icon is stacked above the text and inner is the content column
 * itself. The kind from RemoteConfigHelper decides text sizes, extra lines and the button
 * arrangement.
 */
package android.core

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cz.syredex.R

class WelcomeFragment : DetailFragment2() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass result is discarded, and this method returns its own root view.
        super.onCreateView(inflater, container, savedInstanceState)

        val ctx = requireContext()
        // isCompact selects the larger title, the four extra text lines and a single centered
        // button, and it drops the note and the bottom panel.
        val isCompact = RemoteConfigHelper.kind == ExpandPolicy.COMPACT
        // Holds the dimension read for the small text appearance, which is later passed as the
        // size argument to RichTextLayout and createItem.
        val orientation = DensityScaler.instance.getAttrDimensionPixels(android.R.attr.textAppearanceSmall)

        // The !! makes this throw if DensityScaler has no style for the default scheme.
        val style = DensityScaler.instance.getScaleStyle(ColorScheme.DEFAULT)!!

        val textColor = style.getInteger("")
        // Base spacing of 15dp in pixels; the margins and paddings below use multiples and halves
        // of it, e.g. pad * 3 gives 45dp above and below the stacked icon.
        val pad = DensityScaler.instance.dpToPx(15f).toInt()

        // Split layout needs a non-compact config and landscape orientation, and it places the
        // icon beside the text instead of above it.
        val isSplitLayout = ConfigHolder.currentConfig != LayoutMode.COMPACT && !DensityScaler.instance.isPortrait
        val root = LinearLayout(ctx)
        DialogStyler.setViewBackground(root)
        root.orientation = LinearLayout.VERTICAL

        val scrollView = MeasuredScrollView2(ctx)
        // MATCH_PARENT (-1) width and zero height with weight 1, so the scroll view takes all the
        // height left after the optional bottom panel.
        root.addView(scrollView, LinearLayout.LayoutParams(-1, 0, 1f))

        val content = LinearLayout(ctx)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(pad, pad, pad, pad)

        // A var because it is replaced at the suffix card and at the storage item; views added
        // after each replacement share the new centered WRAP_CONTENT params.
        var contentParams = LinearLayout.LayoutParams(-1, -2)

        val row: LinearLayout?
        val inner: LinearLayout
        if (isSplitLayout) {
            row = LinearLayout(ctx)
            row.orientation = LinearLayout.HORIZONTAL
            val iconView = ImageView(ctx)
            val bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_icon)
            val h = DensityScaler.instance.dpToPx(120f).toInt()
            // Keeps the bitmap's aspect ratio at a fixed 120dp height, e.g. a 360 px height and a
            // 200x100 bitmap give 360*200/100 = 720 px; integer division truncates.
            val w = h * bmp.width / bmp.height
            iconView.setImageBitmap(bmp)
            val iconParams = LinearLayout.LayoutParams(w, h)
            iconParams.gravity = Gravity.CENTER_VERTICAL
            // Left margin pad*2, right margin pad and bottom margin pad*2, with the icon centered
            // vertically in the row.
            iconParams.setMargins(pad * 2, 0, pad, pad * 2)
            row.addView(iconView, iconParams)
            inner = LinearLayout(ctx)
            inner.orientation = LinearLayout.VERTICAL
            // All text and buttons go into inner, which sits to the right of the icon.
            row.addView(inner, contentParams)
        } else {
            val iconView = ImageView(ctx)
            val bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_icon)
            val h = DensityScaler.instance.dpToPx(120f).toInt()
            val w = h * bmp.width / bmp.height
            iconView.setImageBitmap(bmp)
            val iconParams = LinearLayout.LayoutParams(w, h)
            iconParams.gravity = Gravity.CENTER_HORIZONTAL
            iconParams.setMargins(0, pad * 3, 0, pad * 3)
            content.addView(iconView, iconParams)
            // Stacked mode has no row; inner aliases content, so the same addView calls below work
            // in both layouts.
            row = null
            inner = content
        }

        // Picks one of three title keys: one for compact, one when RemoteConfigHelper.isEnabled is
        // true with a non-PRIMARY scope, and one otherwise. The chosen key then goes through
        // format2.
        val titleKey = if (isCompact) StringDecoder.decodeString("") else if (RemoteConfigHelper.isEnabled && RemoteConfigHelper.scope != DeviceType.PRIMARY) Scope.decodeXor("") else StringDecoder.decodeString("")
        val titleText = AppContext.instance.format2(titleKey)
        val title = TextView(ctx)
        title.text = titleText
        // The compact title is 30sp, and the others are 25sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isCompact) 30f else 25f)
        title.setTypeface(title.typeface, Typeface.BOLD)
        // After this !!, Kotlin smart-casts the local textColor to non-null, so later setTextColor
        // calls need no assertion; a null value throws here.
        title.setTextColor(textColor!!)
        title.gravity = Gravity.CENTER_HORIZONTAL
        title.setPadding(0, 0, 0, pad)
        inner.addView(title, contentParams)

        val subtitleText = AppContext.instance.format2(Scope.decodeXor(""), RemoteConfigHelper.emptyKey)
        val subtitle = TextView(ctx)
        subtitle.text = subtitleText
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        subtitle.setTextColor(textColor)
        subtitle.gravity = Gravity.CENTER_HORIZONTAL
        subtitle.setPadding(0, 0, 0, pad)
        inner.addView(subtitle, contentParams)

        // Compact mode adds four centered lines. The second is bold and is set directly without
        // format2, and the last two are 21sp.
        if (isCompact) {
            val blk1Text = AppContext.instance.format2(StringDecoder.decodeString(""))
            val block1 = TextView(ctx)
            block1.text = blk1Text
            block1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            block1.setTextColor(textColor)
            block1.gravity = Gravity.CENTER_HORIZONTAL
            block1.setPadding(0, 0, 0, 0)
            inner.addView(block1, contentParams)

            val b1sp = Scope.decodeXor("")
            val b1s = TextView(ctx)
            b1s.text = b1sp
            b1s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            b1s.setTextColor(textColor)
            b1s.gravity = Gravity.CENTER_HORIZONTAL
            b1s.setTypeface(b1s.typeface, Typeface.BOLD)
            b1s.setPadding(0, 0, 0, pad)
            inner.addView(b1s, contentParams)

            val b1btext = AppContext.instance.format2(StringDecoder.decodeString(""))
            val b2b = TextView(ctx)
            b2b.text = b1btext
            b2b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
            b2b.setTextColor(textColor)
            b2b.gravity = Gravity.CENTER_HORIZONTAL
            b2b.setTypeface(b1s.typeface, Typeface.BOLD)
            b2b.setPadding(0, 0, 0, 0)
            inner.addView(b2b, contentParams)

            val b1bitext = AppContext.instance.format2(Scope.decodeXor(""))
            val b2bi = TextView(ctx)
            b2bi.text = b1bitext
            b2bi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
            b2bi.setTextColor(textColor)
            b2bi.gravity = Gravity.CENTER_HORIZONTAL
            b2bi.setTypeface(b1s.typeface, Typeface.BOLD)
            b2bi.setPadding(0, 0, 0, pad)
            inner.addView(b2bi, contentParams)
        }

        // The following lines are built from character offsets starting at 'H'
        run { val codes = intArrayOf()
            var code = 72
            var sx = ""
            for (i in 0 until 23) { code += codes[i]; sx += code.toChar() }
            val s1 = TextView(ctx); s1.text = sx; s1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); s1.setTextColor(textColor); s1.gravity = Gravity.CENTER_HORIZONTAL; s1.setPadding(0, 0, 0, 0); inner.addView(s1, contentParams) }

        run { val sc = intArrayOf()
            var c = 72
            val cc = buildString { for (i in 0 until 15) { c += sc[i]; append(c.toChar()) } }
            val cText = TextView(ctx); cText.text = cc; cText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); cText.setTextColor(textColor); cText.gravity = Gravity.CENTER_HORIZONTAL; cText.setTypeface(cText.typeface, Typeface.BOLD); inner.addView(cText, contentParams) }

        if (RemoteConfigHelper.scope == DeviceType.PRIMARY) {
            run { val codes = intArrayOf()
                var code = 72
                var se = ""
                for (i in 0 until 22) { code += codes[i]; se += code.toChar() }
                val s = TextView(ctx); s.text = se; s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); s.setTextColor(textColor); s.gravity = Gravity.CENTER_HORIZONTAL; s.setPadding(0, 0, 0, 0); inner.addView(s, contentParams) }

            run { val codes = intArrayOf()
                var code = 72
                var ebb = ""
                for (i in 0 until 14) { code += codes[i]; ebb += code.toChar() }
                val ec = TextView(ctx); ec.text = ebb; ec.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); ec.setTextColor(textColor); ec.gravity = Gravity.CENTER_HORIZONTAL; ec.setTypeface(ec.typeface, Typeface.BOLD); inner.addView(ec, contentParams) }
        }

        val lastLine = TextView(ctx)
        val lastLineCodes = intArrayOf()
        var lastLineCode = 72
        var lastLineText = ""
        for (i in 0 until 10) { lastLineCode += lastLineCodes[i]; lastLineText += lastLineCode.toChar() }
        lastLine.text = lastLineText
        lastLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        lastLine.setTextColor(textColor)
        lastLine.gravity = Gravity.CENTER_HORIZONTAL
        lastLine.setPadding(0, 0, 0, pad)
        lastLine.setTypeface(lastLine.typeface, Typeface.BOLD)
        inner.addView(lastLine, contentParams)

        val btnBar = LinearLayout(ctx)
        btnBar.setPadding(pad, pad, pad, pad * 2)
        btnBar.orientation = LinearLayout.HORIZONTAL

        // Outside compact mode each button gets zero width and weight 1, so the two buttons split
        // the bar equally. Compact mode uses one WRAP_CONTENT button in a centered bar.
        val btnParams = if (isCompact) {
            LinearLayout.LayoutParams(-2, -2)
        } else {
            LinearLayout.LayoutParams(0, -1, 1f)
        }
        val btnBarParams = if (isCompact) {
            val p = LinearLayout.LayoutParams(-2, -2)
            p.gravity = Gravity.CENTER_HORIZONTAL
            p
        } else {
            LinearLayout.LayoutParams(-1, -2)
        }

        val primaryButton = Button(ctx)
        primaryButton.text = AppContext.instance.format2(StringDecoder.decodeString(""))
        primaryButton.setOnClickListener { showDetail("") }
        if (isCompact) {
            // Horizontal padding of pad*3 widens the single compact button.
            primaryButton.setPadding(pad * 3, 0, pad * 3, 0)
        }

        btnBar.addView(primaryButton, btnParams)
        if (!isCompact) {
            val secondaryButton = Button(ctx)
            secondaryButton.text = AppContext.instance.format2(Scope.decodeXor(""))
            secondaryButton.setOnClickListener { showDetail("") }
            btnBar.addView(secondaryButton, btnParams)
        }
        // The bar uses its own params rather than contentParams, so centering it in compact mode
        // does not affect other views.
        inner.addView(btnBar, btnBarParams)

        if (!isCompact) {
            val noteText = TextView(ctx)
            noteText.text = AppContext.instance.format2(StringDecoder.decodeString(""))
            noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            noteText.setTextColor(textColor)
            noteText.gravity = Gravity.CENTER_HORIZONTAL
            noteText.setPadding(0, 0, 0, pad)
            inner.addView(noteText, contentParams)
        }

        // The row joins content only after inner is filled; in stacked mode inner already is
        // content, so nothing is added.
        if (isSplitLayout) content.addView(row)

        // The same object as content, typed as ViewGroup; the remaining views go here, below the
        // row or the stacked block.
        val cWrapper: ViewGroup = content
        DialogStyler.createLabel(cWrapper, null)

        val suffix = RemoteConfigHelper.suffix
        if (suffix != null) {

            val card = EmailIntentAction(ctx, suffix, ColorScheme.DEFAULT)
            // The suffix text becomes the card's options, sized by the dimension read above.
            card.setOptions(RichTextLayout(ColorScheme.DEFAULT, "" + suffix + "", orientation, "", null, 0))
            // From here on, views added with contentParams are WRAP_CONTENT and centered instead
            // of filling the width.
            contentParams = LinearLayout.LayoutParams(-2, -2)
            contentParams.gravity = Gravity.CENTER_HORIZONTAL
            card.setPadding(0, 0, 0, pad / 2)
            cWrapper.addView(card, contentParams)
            DialogStyler.createLabel(cWrapper, null)
        }

        val centerText = TextView(ctx)
        centerText.text = AppContext.instance.format2(Scope.decodeXor(""))
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        centerText.setTextColor(textColor)
        centerText.gravity = Gravity.CENTER_HORIZONTAL
        centerText.setPadding(0, 0, 0, pad / 2)
        // Uses the full-width params unless a suffix card was added, in which case it reuses the
        // centered ones.
        cWrapper.addView(centerText, contentParams)
        DialogStyler.createLabel(cWrapper, null)

        if (RemoteConfigHelper.storageKey != null) {

            val storageItem = CsvDialogView.itemFactory.createItem(ctx, StringDecoder.decodeString(""), RemoteConfigHelper.storageKey!!, orientation, Scope.decodeXor(""))
            contentParams = LinearLayout.LayoutParams(-2, -2)
            contentParams.gravity = Gravity.CENTER_HORIZONTAL
            storageItem.setPadding(0, 0, 0, pad / 2)
            cWrapper.addView(storageItem, contentParams)
        }

        if (RemoteConfigHelper.scope == DeviceType.PRIMARY) {

            val unitItem = CsvDialogView.itemFactory.createItem(ctx, StringDecoder.decodeString(""), MathSymbols.unitKey, orientation, Scope.decodeXor(""))
            unitItem.setPadding(0, 0, 0, pad / 2)
            // Uses whatever contentParams holds now: centered WRAP_CONTENT if a suffix or a
            // storage key was present, otherwise the initial full-width params.
            cWrapper.addView(unitItem, contentParams)
        }

        // The finished content column becomes the scroll view's only child.
        scrollView.addView(cWrapper)

        // The panel goes below the weighted scroll view, so it stays visible while the content
        // scrolls. It appears only outside compact mode and when RemoteConfigHelper.isEnabled is
        // false.
        if (!isCompact && !RemoteConfigHelper.isEnabled) {
            val buttonPanel = LinearLayout(ctx)
            buttonPanel.setPadding(pad, pad, pad, pad)
            val bottomButton = Button(ctx)
            bottomButton.text = AppContext.instance.format2(StringDecoder.decodeString(""))
            // Delegates to the companion handler, which ignores the view.
            bottomButton.setOnClickListener { onBottomButtonClick(it) }
            buttonPanel.addView(bottomButton, LinearLayout.LayoutParams(-1, -2))

            root.addView(buttonPanel, LinearLayout.LayoutParams(-1, -2))
        }

        return root
    }

    companion object {
        /**
         * Calls SessionHolder.onSwitch with false and uses no fragment state, since it lives in
         * the companion.
         */
        private fun onBottomButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
            SessionHolder.onSwitch(false)
        }
    }
}
