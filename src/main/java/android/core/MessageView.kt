package android.core

/** A text view of styled paragraphs that a subclass may act on (reset), as the dialogs name it: RichTextView. */
typealias MessageView = RichTextView
