package android.core;

/**
 * Gives the engine that currently drives the calculator.
 */
public interface EngineProvider {
    Engine getEngine();
}
