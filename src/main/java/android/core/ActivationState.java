package android.core;

/**
 * How the running install is activated.
 */
public enum ActivationState {
    /** Not decided yet for this start. */
    NEW,
    /** Trial of the full calculator. */
    TRIAL,
    /** Free, ad-supported. */
    FREE,
    /** Bought. */
    PURCHASED
}
