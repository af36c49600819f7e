/*
 * Builds a dark theme on TickedSeparatorRenderer: the constructor passes identifiers, an image
 * resource and a base colour to the superclass, calls initDefaults, then fills a key table with
 * opaque colour ints from Color.rgb. putValue sets one value per key, while put adds more values
 * to the same keys, qualified by a boolean flag, a ButtonRole, a ColorRole or a mix of these. One
 * shared ConfigHolder is created when the class loads.
 */
package android.core;

import android.graphics.Color;

import cz.syredex.R;

public final class ModernDarkTheme extends TickedSeparatorRenderer {
	public static final ConfigHolder factory;

	public ModernDarkTheme() {
		// The base colour given here is the same rgb(70, 70, 72) later stored under keys 2, 5 and
		// 3.
		super("modernDark", "dark", TextDecoder.decode(""), R.drawable.theme_modern_dark_image,
			Color.rgb(70, 70, 72), true, true);
		// initDefaults runs before any put, so every entry below is written after whatever it
		// sets.
		initDefaults();
		int keyColor = Color.rgb(70, 70, 72);
		putValue("2", Integer.valueOf(keyColor));
		putValue("5", Integer.valueOf(keyColor));
		putValue("3", Integer.valueOf(keyColor));
		int nearBlack = Color.rgb(28, 28, 28);
		int lightGray = Color.rgb(237, 241, 247);
		int pressedGray = Color.rgb(139, 143, 151);
		int dimmedGray = Color.rgb(134, 136, 139);
		putValue("21", Integer.valueOf(lightGray));
		putValue("22", Integer.valueOf(nearBlack));
		putValue("23", Integer.valueOf(nearBlack));
		ColorRole secondary = ColorRole.SECONDARY;
		// These entries reuse keys 22 and 21 with a null second argument, so only the ColorRole
		// sets them apart from the plain values stored above.
		put("22", null, secondary, Integer.valueOf(dimmedGray));
		ColorRole pressed = ColorRole.PRESSED;
		put("21", null, pressed, Integer.valueOf(pressedGray));
		int darkGray = Color.rgb(47, 47, 49);
		int paleGray = Color.rgb(188, 194, 205);
		int paleBlue = Color.rgb(225, 232, 244);
		// Zero packs alpha 0 into the ARGB int, so keys 109 and 111 get a fully transparent
		// colour.
		Integer transparent = 0;
		put("21", false, null, Integer.valueOf(darkGray));
		put("22", false, null, Integer.valueOf(paleGray));
		put("23", false, null, Integer.valueOf(paleGray));
		ColorRole inverted = ColorRole.INVERTED;
		put("22", null, inverted, Integer.valueOf(paleBlue));
		put("23", null, inverted, Integer.valueOf(paleBlue));
		put("21", null, inverted, Integer.valueOf(darkGray));
		put("21", false, pressed, Integer.valueOf(pressedGray));
		put("22", false, secondary, Integer.valueOf(Color.rgb(227, 232, 239)));
		int orange = Color.rgb(237, 165, 71);
		ButtonRole accent = ButtonRole.ACCENT;
		put("22", accent, null, Integer.valueOf(orange));
		put("23", accent, null, Integer.valueOf(orange));
		put("21", accent, null, Integer.valueOf(darkGray));
		put("22", accent, secondary, Integer.valueOf(Color.rgb(237, 211, 177)));
		ButtonRole success = ButtonRole.SUCCESS;
		// The literal -16777216 is 0xFF000000, which is opaque black in the ARGB packing that
		// Color.rgb uses.
		put("21", success, null, Integer.valueOf(-16777216));
		int green = Color.rgb(83, 195, 150);
		put("22", success, null, Integer.valueOf(green));
		put("23", success, null, Integer.valueOf(green));
		put("22", success, secondary, Integer.valueOf(Color.rgb(175, 223, 208)));
		int blue = Color.rgb(0, 130, 219);
		put("21", ButtonRole.INFO, null, Integer.valueOf(blue));
		int purple = Color.rgb(128, 84, 153);
		int mutedPurple = Color.rgb(149, 128, 160);
		ButtonRole special = ButtonRole.SPECIAL;
		put("21", special, null, Integer.valueOf(purple));
		put("47", special, null, Integer.valueOf(mutedPurple));
		ButtonRole dark = ButtonRole.DARK;
		put("22", dark, null, Integer.valueOf(paleGray));
		put("23", dark, null, Integer.valueOf(paleGray));
		put("21", dark, null, Integer.valueOf(nearBlack));
		put("21", dark, inverted, Integer.valueOf(nearBlack));
		int midGray = Color.rgb(111, 111, 113);
		ButtonRole alternate = ButtonRole.ALTERNATE;
		// The five-argument overload takes the boolean flag and the ButtonRole together, here true
		// with ALTERNATE.
		put("22", true, alternate, null, Integer.valueOf(midGray));
		put("23", true, alternate, null, Integer.valueOf(midGray));
		put("21", true, alternate, null, Integer.valueOf(lightGray));
		put("21", true, alternate, pressed, Integer.valueOf(pressedGray));
		put("22", true, alternate, secondary, Integer.valueOf(Color.rgb(174, 176, 180)));
		int silver = Color.rgb(186, 190, 200);
		int steelGray = Color.rgb(157, 161, 168);
		// shadedSilver comes from silver through ColorMath.shade with argument 1 and is reused for
		// the pressed variants of keys 47 and 48.
		int shadedSilver = ColorMath.INSTANCE.shade(silver, 1);
		putValue("47", Integer.valueOf(steelGray));
		put("47", null, pressed, Integer.valueOf(shadedSilver));
		put("47", dark, null, Integer.valueOf(Color.rgb(30, 30, 31)));
		put("48", dark, null, Integer.valueOf(silver));
		put("47", dark, pressed, Integer.valueOf(nearBlack));
		put("48", dark, pressed, Integer.valueOf(shadedSilver));
		putValue("54", Integer.valueOf(Color.rgb(135, 135, 137)));
		// charcoal holds the same rgb(28, 28, 28) as nearBlack, and offWhite differs from
		// lightGray only in green, 242 against 241.
		int charcoal = Color.rgb(28, 28, 28);
		int offWhite = Color.rgb(237, 242, 247);
		putValue("82", Integer.valueOf(offWhite));
		putValue("83", Integer.valueOf(offWhite));
		putValue("86", Integer.valueOf(charcoal));
		putValue("87", Integer.valueOf(Color.rgb(102, 130, 255)));
		putValue("88", Integer.valueOf(Color.rgb(255, 0, 0)));
		putValue("93", Integer.valueOf(charcoal));
		putValue("91", Integer.valueOf(Color.rgb(128, 128, 128)));
		putValue("89", Integer.valueOf(Color.rgb(196, 196, 196)));
		putValue("108", Integer.valueOf(Color.rgb(160, 160, 160)));
		putValue("109", transparent);
		putValue("110", Integer.valueOf(Color.rgb(96, 96, 96)));
		putValue("111", transparent);
	}

	static {
		// Runs once at class load, so every user of factory shares one ConfigHolder.
		factory = new ConfigHolder(null);
	}
}
