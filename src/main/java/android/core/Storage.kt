package android.core

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * The file the editor saves its session in (BaseEditor.loadState / saveState), in the app's files folder.
 * A save is written beside the saved state and [clear] then puts it in place of the old one, so that a save
 * broken off halfway leaves the last good state.
 */
class Storage(private val name: String) {

    companion object {
        @JvmField
        val instance = Storage("editor.state")
    }

    private fun file(suffix: String): File = File(lornerix.AppContext.getContext().filesDir, name + suffix)

    /** The saved state, or null when none was saved yet. */
    fun openRead(): FileInputStream? {
        return try {
            FileInputStream(file(""))
        } catch (e: FileNotFoundException) {
            null
        }
    }

    fun openWrite(): FileOutputStream? {
        return FileOutputStream(file(".new"))
    }

    /** Clears the old state away for the one just written. */
    @Throws(IOException::class)
    fun clear() {
        val written = file(".new")
        if (!written.exists()) {
            return
        }
        val saved = file("")
        if (saved.exists() && !saved.delete() || !written.renameTo(saved)) {
            throw IOException(saved.path)
        }
    }
}
