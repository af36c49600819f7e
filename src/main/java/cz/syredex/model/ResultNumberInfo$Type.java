package cz.syredex.model;

/**
 * The kinds of a result number's details (ResultNumberInfo$1 switches on them); the constants are the ones
 * that switch map names.
 */
public enum ResultNumberInfo$Type {
	HiPER, i, b
}
