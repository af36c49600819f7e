/*
 * Empty abstract class with no members of its own beyond those inherited from Object.
 */
package android.core;

public abstract class MbSwitchMap {
}
