package android.core;

/**
 * Input states named by the switch tables InputStateSwitchMap and OperationInputStateSwitchMaps.
 */
public enum InputState {
    IDLE,
    ACTIVE,
    DONE
}
