package android.core;

public final class DefaultLocaleEntry extends LocaleEntry {
}
