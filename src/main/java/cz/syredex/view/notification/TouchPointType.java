package cz.syredex.view.notification;

/**
 * The places of the screen a touch point can mark.
 */
public enum TouchPointType {
}
