package android.core

/** The styled text of an item, as the item builders name it: RichTextLayout. */
typealias CsvOptions = RichTextLayout
