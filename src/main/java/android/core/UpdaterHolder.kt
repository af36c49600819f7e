package android.core

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.SoundEffectConstants
import android.view.View

/**
 * The touch sound of keys and sliders (called where the settings switch the sound on): a touched view plays the
 * click, a disabled one stays silent; [launch] opens the system's sound settings.
 */
class UpdaterHolder {

    fun update(view: View, disabled: Boolean) {
        if (!disabled) view.playSoundEffect(SoundEffectConstants.CLICK)
    }

    fun launch(context: Context) {
        val intent = Intent(Settings.ACTION_SOUND_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @JvmStatic
        val updater = UpdaterHolder()

        @JvmStatic
        fun getInstance(): UpdaterHolder = updater
    }
}
