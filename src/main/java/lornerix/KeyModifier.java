package lornerix;

/***
 * An enumeration that is used to represent the different key modifiers.
 *
 */
public enum KeyModifier {
	/**
	 * Modifier states for a key; SHIFT goes with the second-function flag on Value.
	 */
	NONE, SHIFT, CONTEXT_HELP;
}
