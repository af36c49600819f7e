/*
 * Subclass of ScreenState that adds no members and behaves exactly like it.
 */
package android.core;

public final class DefaultLocaleEntry extends ScreenState {
}
