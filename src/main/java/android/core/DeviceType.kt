package android.core

/**
 * The variant and platform the program runs as (RemoteConfigHelper.scope, the remote
 * configuration's or the build's): the menus, dialogs, texts and reports choose their parts by it.
 * NONE is the plain app; SMALL is the platform of a small screen (RemoteConfigHelper.getPlatform).
 */
enum class DeviceType {
    NONE, DEFAULT, PRIMARY, COMPACT, DISABLED, REMOTE,
    m, PHONE, SMALL, TABLET, LIMITED, PRO, RESTORE_SUPPORTED, IOS, UNSUPPORTED
}
