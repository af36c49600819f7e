package android.core;

/**
 * Sort orders named by the switch table SortOrderSwitchMaps.
 */
public enum SortOrder {
    ASCENDING,
    DESCENDING,
    NONE
}
