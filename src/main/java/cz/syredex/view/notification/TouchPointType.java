package cz.syredex.view.notification;

/**
 * The places of the screen a touch point can mark. The first commit names none of them.
 */
public enum TouchPointType {
}
