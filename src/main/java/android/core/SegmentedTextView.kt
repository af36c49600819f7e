package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * SegmentedTextView - Custom Text View for Multi-Segment Labels
 *
 * This class renders labels that consist of multiple segments, each with an optional
 * key and callback.
 *
 * Text Format:
 * - Plain text: a single segment using the default weight
 * - "#Nkey": a segment with weight N (one digit) whose key runs to the next '#'
 * - "##N": a segment with weight N and no key
 */
class SegmentedTextView(
        context: Context?,
        private var styleConfig: ColorScheme
) : AppCompatTextView(context!!) {
    var label: String? = null                // Full label text
    var segments: MutableList<Slot>? = null // Parsed segment list
    var defaultWeight = 0             // Weight of a plain-text segment

    /**
     * Parses the label text into segments.
     * Format: "#Nkey" for a segment with a key, "##N" for one without.
     * Plain text without the # prefix is treated as a single segment.
     *
     * @param text The raw label text
     */
    fun parseText(text: String?) {
        this.label = text
        this.segments = mutableListOf<Slot>()

        val weight = this.defaultWeight

        if (text != null && text.length > 0 && text[0] == '#') {
            var order = 0
            var index = 0
            val length: Int = text.length
            while (index < length) {
                val slot: Slot
                val kind: Int
                if (text[index + 1] == '#') {
                    kind = text[index + 2].code - 48
                    slot = Slot(this, null, null, order, kind)
                    index += 3
                } else {
                    kind = text[index + 1].code - 48
                    var indexOf = text.indexOf('#', index + 1)
                    if (indexOf == -1) {
                        indexOf = length
                    }
                    slot = Slot(this, text.substring(index + 2, indexOf), null, order, kind)
                    index = indexOf
                }
                this.segments!!.add(slot)

                order += kind
            }
            return
        }
        this.segments!!.add(Slot(this, text, null, 0, weight))
    }

    /**
     * Measures the view based on the scaling style.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val scaleStyle = ScreenUtils.instance.getScaleStyle(this.styleConfig)!!
        val pointF: PointF = scaleStyle.measure(this, false)!!
        this.setMeasuredDimension(
                View.MeasureSpec.makeMeasureSpec(pointF.x.toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pointF.y.toInt(), View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * Draws each segment that has a key with the scaling style.
     */
    override fun onDraw(canvas: Canvas) {
        val scaleStyle = ScreenUtils.instance.getScaleStyle(this.styleConfig)

        val iterator = this.segments!!.iterator()
        var order = 0
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key != null) {
                scaleStyle!!.drawSelection(canvas, this, order, next.kind, next.order)
            }
            order++
        }
    }

    fun getSegmentText(index: Int): String? = this.segments!![index].key

    /**
     * @param callback Callback for the segment
     * @param index    Segment index within the label
     */
    fun setSegmentCallback(callback: RichTextLayout?, index: Int) {
        val slot = this.segments!![index]
        slot.value = callback
    }

    fun getSegmentCallback(index: Int): RichTextLayout? = this.segments!![index].value
}
