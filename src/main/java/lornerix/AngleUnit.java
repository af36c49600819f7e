/*
 * Names the three angle units: degrees, radians and gradians.
 */
package lornerix;

public enum AngleUnit {
	DEG, RAD, GRAD;
}
