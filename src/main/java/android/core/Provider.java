/*
 * Exposes a single accessor through which implementers hand out their ControllerApi.
 */
package android.core;

public interface Provider {
	ControllerApi getController();
}
