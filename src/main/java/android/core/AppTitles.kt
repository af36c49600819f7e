package android.core

/** The clipboard helper (copy a text or a picture, the current title) under the name its callers use: [BitmapUtils]. */
typealias AppTitles = BitmapUtils
