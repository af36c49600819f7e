package android.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lornerix.Settings2;

/**
 * Rows shown by the settings screen, one list per section (precision, formatting, number bases,
 * miscellaneous, in SettingsDialog's order): a message key and the value read from Settings2. Each
 * section is read once and kept until clear(), which a reset of the settings calls.
 */
public final class SettingsCache {
	public static final int SECTION_COUNT = 4;

	private static final String[] sectionKeys = new String[] {
			"settings.precisionTab", "settings.formattingTab", "settings.nBaseTab", "settings.miscelaneousTab"};

	private static final Map<Integer, List<Object[]>> sections = new HashMap<Integer, List<Object[]>>();

	private SettingsCache() {
	}

	public static String getSectionKey(int section) {
		return sectionKeys[section];
	}

	public static synchronized List<Object[]> getSection(int section) {
		List<Object[]> rows = sections.get(section);
		if (rows == null) {
			rows = readSection(section);
			sections.put(section, rows);
		}
		return rows;
	}

	public static synchronized void clear() {
		sections.clear();
	}

	private static List<Object[]> readSection(int section) {
		Settings2 s = Settings2.getInstance();
		List<Object[]> rows = new ArrayList<Object[]>();
		switch (section) {
		case 0:
			rows.add(new Object[] {"settings.portraitDigits", s.getPortraitSignificandDigits() + " / " + s.getPortraitExponentDigits()});
			rows.add(new Object[] {"settings.landscapeDigits", s.getLandscapeSignificandDigits() + " / " + s.getLandscapeExponentDigits()});
			rows.add(new Object[] {"settings.expandedDigits", s.getExpandedSignificandDigits() + " / " + s.getExpandedExponentDigits()});
			rows.add(new Object[] {"settings.fixPrecision", String.valueOf(s.getFixDigits())});
			rows.add(new Object[] {"settings.sciPrecision", s.getSciDigits() != -1 ? String.valueOf(s.getSciDigits()) : ""});
			rows.add(new Object[] {"settings.engPrecision", s.getEngDigits() != -1 ? String.valueOf(s.getEngDigits()) : ""});
			break;
		case 1:
			rows.add(new Object[] {"settings.repeatingDecimals.show", s.isRepeatingDecimalsShown()});
			rows.add(new Object[] {"settings.decimalSep", charText(s.getDecimalChar())});
			rows.add(new Object[] {"settings.thousandSep", charText(s.getGroupChar())});
			rows.add(new Object[] {"settings.thousandthSep", charText(s.getSpaceChar())});
			break;
		case 2:
			rows.add(new Object[] {"settings.bin", s.getBinDigits() + " / " + s.getBinPad()});
			rows.add(new Object[] {"settings.oct", s.getOctDigits() + " / " + s.getOctPad()});
			rows.add(new Object[] {"settings.hex", s.getHexDigits() + " / " + s.getHexPad()});
			break;
		case 3:
			rows.add(new Object[] {"settings.fullScreen.portrait", s.isFullScreenPortrait()});
			rows.add(new Object[] {"settings.fullScreen.landscape", s.isFullScreenLandscape()});
			rows.add(new Object[] {"settings.hapticFeedback", s.getHapticFeedback().name()});
			rows.add(new Object[] {"settings.longClick.shift", s.getModifier() == lornerix.KeyModifier.SHIFT});
			rows.add(new Object[] {"settings.maxResultHistorySize", s.getHistorySize() != -1 ? String.valueOf(s.getHistorySize()) : ""});
			rows.add(new Object[] {"settings.storePartialResults", s.isStorePartialResults()});
			rows.add(new Object[] {"settings.removeDuplicates", s.isRemoveDuplicates()});
			break;
		}
		return rows;
	}

	/** '\0' stands for no separator, as in SettingsDialog. */
	private static String charText(char c) {
		return c == '\0' ? lornerix.Messages.getMessage("settings.thousandSep.none") : "'" + c + "'";
	}
}
