package android.core

/** Groups of the keys that the menus list; each group is a submenu named after it. */
enum class MenuGroup {
    D, E, G, J, M, Q, d, f, k, l
}
