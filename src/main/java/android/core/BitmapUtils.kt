/*
 * Clipboard and image helpers: text and bitmaps go onto the system clipboard through the current
 * calculator activity, and clipboard text can be read back and loaded as a page through the shared
 * BaseEditor. Bitmaps are first stored in MediaStore so the clipboard can carry their content URI.
 * Every clipboard method needs DensityScaler to hold a calculator activity, and the page methods
 * need a BaseEditor instance; if either is missing, the !! call throws.
 */
package android.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.ByteArrayOutputStream

object BitmapUtils {
    /**
     * Returns the object itself so Java callers can reach it as a static property.
     */
    @JvmStatic
    val instance: BitmapUtils get() = this

    fun copyText(text: String) {
        val clipboard =
            DensityScaler.instance.getCalculatorActivity()!!
                .getSystemService(ReflectKeys.decodeString("")) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(MathSymbols.getKeyPrefix(), text))
    }

    fun saveBitmapToUri(
        context: Context,
        bitmap: Bitmap,
    ): Uri? {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        // MediaStore stores the bitmap and returns its URL as a string, or null when the insert
        // fails; both null and a URL that fails to parse give a null result.
        val url =
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                ReflectKeys.decodeString(""),
                null,
            )
        if (url == null) return null
        return try {
            Uri.parse(url)
        } catch (e: Exception) {
            null
        }
    }

    fun getClipboardText(): String? {
        val clipboard =
            DensityScaler.instance.getCalculatorActivity()!!
                .getSystemService(TextKeys.decodeXor(""))
                as android.content.ClipboardManager
        // Only the first clip item is read, and the result is null when there is no primary clip
        // or that item has no text.
        val item = clipboard.primaryClip?.getItemAt(0)
        val toggleValue = item?.text
        return if (toggleValue != null) toggleValue.toString() else null
    }

    fun getClipboardNode(): Node? {
        val value = getClipboardText() ?: return null
        Logger.instance.debug("" + value + "")
        return BaseEditor.getInstance()!!.loadPageByName(value)
    }

    fun getTitle(): String? =
        try {
            BaseEditor.getInstance()!!.getTitle()
        } catch (e: CalcException) {
            null
        }

    fun copyBitmap(bitmap: Bitmap): Boolean {
        val activity = DensityScaler.instance.getCalculatorActivity()!!
        val clipboard =
            activity.getSystemService(ReflectKeys.decodeString(""))
                as android.content.ClipboardManager
        // A failed save returns false before the clipboard is touched, so its previous content
        // stays.
        val uri = saveBitmapToUri(activity, bitmap) ?: return false
        clipboard.setPrimaryClip(
            android.content.ClipData.newUri(activity.contentResolver, ReflectKeys.decodeString(""), uri),
        )
        return true
    }

    fun getPageList() =
        try {
            BaseEditor.getInstance()!!.buildPageList()
        } catch (e: CalcException) {
            null
        }
}
