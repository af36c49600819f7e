package android.core

// The screen part a view is styled as (ColorScheme); the value editor's screens name it FlavorTheme.
typealias FlavorTheme = ColorScheme
