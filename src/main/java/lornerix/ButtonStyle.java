/*
 * Visual categories for keys; ButtonDefinition defaults to CBS_DEFAULT.
 */
package lornerix;

public enum ButtonStyle
{
	CBS_DEFAULT,CBS_MAIN,CBS_EXTENDED,CBS_OPERATION,CBS_AC,CBS_2NDF,CBS_MEMORY,CBS_NBASE
}
