package android.core

/**
 * The platform and store build the program runs as (RemoteConfigHelper.scope): the menus, the
 * dialogs and the reports choose their parts by it.
 */
enum class DeviceType {
    DEFAULT, m, PHONE, SMALL, TABLET, LIMITED, PRO, RESTORE_SUPPORTED, IOS, UNSUPPORTED
}
