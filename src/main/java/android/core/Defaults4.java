/*
 * Exposes one shared PresetFactory, created when the class is first used.
 */
package android.core;

public abstract class Defaults4 {
    public static final PresetFactory DEFAULT = new PresetFactory();
}
