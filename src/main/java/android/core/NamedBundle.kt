package android.core

/** The user's own keypad layout, named by its title: [SettingsImpl] (LayoutPanelFactory makes it for CUSTOM). */
typealias NamedBundle = SettingsImpl
