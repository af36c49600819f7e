/*
 * Builds a table from ResultNumberInfo$Type ordinals to case numbers 1 to 3, filled once when the
 * class initializes.
 */
package cz.syredex.model;

public final class ResultNumberInfo$1 {
	/**
	 * Sized to the constant count; any slot not set below stays 0.
	 */
	public static final int[] $SwitchMap$cz$syredex$model$ResultNumberInfo$Type = new int[ResultNumberInfo$Type.values().length];

	static {
		// Each entry has its own guard, so a constant missing at run time leaves only its slot at
		// 0.
		try {
			$SwitchMap$cz$syredex$model$ResultNumberInfo$Type[ResultNumberInfo$Type.HiPER.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$cz$syredex$model$ResultNumberInfo$Type[ResultNumberInfo$Type.i.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$cz$syredex$model$ResultNumberInfo$Type[ResultNumberInfo$Type.b.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
