/*
 * Callback type whose single method receives a CheckableListItem and an expanding flag.
 */
package android.core;

public abstract class EventHandler {
    public abstract void onEvent(CheckableListItem eventData, boolean isExpanding);
}
