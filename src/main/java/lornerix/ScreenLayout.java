/*
 * Names the four screen layout modes: pocket, portrait, landscape and expanded.
 */
package lornerix;

public enum ScreenLayout {
	POCKET,
	PORTRAIT,
	LANDSCAPE,
	EXPANDED;
}
