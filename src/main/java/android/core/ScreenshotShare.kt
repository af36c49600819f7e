/*
 * Renders a view into a bitmap, with padding and a themed background, and either shares it as a
 * PNG through a content URI or copies it through AppTitles. Both paths call renderBitmap, which
 * measures the full content width recursively so that wide content is not cut to the visible
 * width. Failures show a dialog or message and return false.
 */
package android.core

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

class ScreenshotShare(private var targetView: View) : StateQuery, Exportable {
	override fun isReady(): Boolean {
		val activity = ScreenUtils.instance.currentActivity!!
		var bitmap = renderBitmap()
		// Save bitmap to cache and get a content URI
		var uri: Uri
		try {
			val cacheDir = activity.cacheDir
			// Without a cache directory there is nowhere to write, so a dialog is shown and the
			// export stops.
			if (cacheDir == null) {
				DialogHelper.instance.showScrollDialog(activity, StringPair.unscramble(""),
					LocaleText.instance.format2(StringDecoder.decode(""), arrayOf<Any>()), false)
				return false
			}
			val shareDir = File(cacheDir.path + File.separator + "")
			// A plain file at the folder path is deleted so the directory can be created in its
			// place.
			if (!shareDir.exists()) shareDir.mkdirs()
			else if (!shareDir.isDirectory) {
				shareDir.delete()
				shareDir.mkdirs()
			}
			val file = File(shareDir, StringPair.unscramble(""))
			file.createNewFile()
			val fos = FileOutputStream(file) // Open the file for writing
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
			fos.flush()
			fos.close()
			// FileProvider wraps the file in a content URI that the receiving app can read once it
			// is granted permission below.
			uri = FileProvider.getUriForFile(activity, "", file)
		} catch (e: Exception) {
			DialogHelper.instance.showMessage(activity, LocaleText.instance.format2(StringDecoder.decode(""), arrayOf(e.message)))
			return false
		}
		// Create and launch share intent
		try {
			Intent(StringPair.unscramble("")).run {
				type = StringDecoder.decode("")
				putExtra(StringPair.unscramble(""), uri)
				addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				activity.startActivity(Intent.createChooser(this, LocaleText.instance.format2(StringDecoder.decode(""), arrayOf<Any>())))
			}
		} catch (e: Exception) {
			DialogHelper.instance.showMessage(activity, LocaleText.instance.format2(StringPair.unscramble(""), arrayOf(e.message)))
			return false
		}
		return false
	}

	override val isActive: Boolean
		get() {
			var bitmap = renderBitmap()
			if (!AppTitles.copyBitmap(bitmap)) ScreenUtils.instance.showToast(StringDecoder.decode(""), true)
			return false
		}

	// A result page runs its export actions through Exportable: isExported shares the picture, canExport copies it.
	override fun isExported(): Boolean = isReady()

	override fun canExport(): Boolean = isActive

	private fun renderBitmap(): Bitmap {
		val screenUtils = ScreenUtils.instance
		val padding = screenUtils.dpToPx(10f)
		// Padding is added on both sides. For example, 10dp at density 2 is 20px, which adds 40 to
		// each dimension.
		val totalWidth = measureWidth() + 2 * padding.toInt()
		val totalHeight = targetView.height + 2 * padding.toInt()
		// Create a bitmap with the view's dimensions, giving space for the padding on both sides
		val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		// Fill the background with the theme color
		val paint = Paint().apply {
			color = screenUtils.getScaleStyle(Theme.DEFAULT)!!.getInteger("")!!
		}
		canvas.drawRect(0f, 0f, totalWidth.toFloat(), totalHeight.toFloat(), paint)
		canvas.translate(padding, padding)
		try {
			// Detail state stays on only while drawing and is reset in finally, even if draw
			// throws.
			screenUtils.applyDetailState(true)
			targetView.draw(canvas)
		} finally {
			screenUtils.applyDetailState(false)
		}
		return bitmap
	}

	private fun measureWidth(view: View = targetView): Int {
		if (view is ViewGroup) {
			// Children of a horizontal LinearLayout sit side by side, so their widths are summed.
			// Other groups take the furthest right edge (child x plus width), so children at x 0
			// width 50 and x 30 width 40 give 70.
			val isInMiddleBox = view is LinearLayout && view.orientation == LinearLayout.HORIZONTAL
			return (0 until view.childCount).fold(0) { acc, i ->
				val child = view.getChildAt(i)!!
				val childWidth = measureWidth(child)
				if (isInMiddleBox) acc + childWidth
				else maxOf(acc, child.x.toInt() + childWidth)
			} + view.paddingLeft + view.paddingRight
		}
		// GestureScrollView2 reports its viewport width instead of its on-screen width.
		return if (view is GestureScrollView2) view.viewportWidth.toInt() + view.paddingLeft + view.paddingRight
		else view.width
	}

	companion object {
	}
}
