package android.core

import android.graphics.Color
import android.graphics.Paint

/** The paints of the crop screen: the frame and corner handles, and the shade outside the chosen part. */
object SelectionHolder {
    @JvmStatic
    val framePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    @JvmStatic
    val handlePaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.argb(128, 0, 0, 0)
    }
}
