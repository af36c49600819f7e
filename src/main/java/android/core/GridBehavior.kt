package android.core

/** The layout whose keys stand in a plain grid, as its view ([GridPanelView]) names it: [ButtonLayoutProvider]. */
typealias GridBehavior = ButtonLayoutProvider
