package lornerix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/** 
 * NumberFormatter pøevádí výsledek NumericEngine na øetìzec a vkládá mezery, teèky atd.
 */
public class NumberFormatter {
	private Settings2 settings;
	private NumericEngine context;
	private static NumberFormatter instance = null;

	private NumberFormatter() {
		settings = Settings2.getInstance();
	}

	/* getInstance
	 * 
	 * singleton pattern - pozor!!!
	 * 
	 */
	public static NumberFormatter getInstance() {
		if (instance == null) {
			instance = new NumberFormatter();
		}

		return instance;
	}

	/* setContext
	 * 
	 * Nastaví numeric context.
	 * 
	 */
	public void setContext(NumericEngine context) {
		this.context = context;
	}

	/* isValid
	 * 
	 * Zjistí, zda øetìzec je pøípustný v numerické soustavì.
	 * 
	 */
	public boolean isValid(String mantissa, Radix radix) {
		boolean result = false;

		// Decimal input is checked by parsing with BigDecimal, so an empty string is invalid. For
		// other radixes an empty string matches and is valid, and lowercase hex digits are
		// rejected.
		if (radix == Radix.DEC) {
			try {
				BigDecimal bd = new BigDecimal(mantissa);
				result = true;
			}
			catch (Exception ex) {
				result = false;
			}
		} else {
			String set = null;
			switch (radix) {
				case BIN:
					set = "01";
					break;

				case OCT:
					set = "01234567";
					break;

				case HEX:
					set = "0123456789ABCDEF";
					break;
			}

			result = mantissa.matches("[" + set + "]*");
		}

		return result;
	}

	/* hasDecimalPoint
	 * 
	 * Zjistí, zda je v øetìzci obsažena jedna nebo více teèek.
	 * 
	 */
	public boolean hasDecimalPoint(String val) {
		return val.indexOf(".") != -1;
	}

	/* countDigits
	 * 
	 * Spoèítá, kolik má øetìzec cifer. Teèka a znaménko mínus se nepoèítají.
	 * 
	 */
	public int countDigits(String numberString) {
		// The sign and one point are not counted: "-12.5" gives 5-1-1 = 3 digits.
		boolean signed = numberString.length() > 0 && numberString.charAt(0) == '-';
		int signedDigit = signed ? 1 : 0;

		boolean cond = hasDecimalPoint(numberString);
		int decimalDigit = cond ? 1 : 0;

		return numberString.length() - decimalDigit - signedDigit;
	}

	/* reachesDigitLimit
	 * 
	 * Zjistí, zda øetìzec v zadané soustavì dosáhl maximálního poètu cifer.
	 * 
	 * fill - poèítá se s jednou cifrou navíc
	 * 
	 */
	public boolean reachesDigitLimit(String numberString, Radix radix, boolean fill) {
		// This returns true once the digit count has reached the limit for the radix, plus one
		// more when fill is set.
		return countDigits(numberString) >= (fill ? 1 : 0) + settings.getDigitsFor(radix);
	}

	public boolean reachesExponentDigitLimit(String numberString, Radix radix, boolean fill) {
		return countDigits(numberString) >= (fill ? 1 : 0) + settings.getExponentDigits(radix);
	}

	/* parseDecimal
	 * 
	 * Pøevede desetinný øetìzec na BigDecimal. Prázdný øetìzec nebo samotná teèka
	 * dává nulu.
	 * 
	 */
	private BigDecimal parseDecimal(String mantissa) {
		BigDecimal result;

		// An empty string or a lone point stands for zero, since BigDecimal cannot parse them.
		if ( (mantissa.length() == 0) || (mantissa.length() == 1 && mantissa.charAt(0) == '.') ) {
			result = BigDecimal.ZERO;
		} else {
			BigDecimal number = new BigDecimal(mantissa);
			result = number;
		}

		return result;
	}

	/* parseBase
	 * 
	 * Pøevede øetìzec v numerické soustavì na BigDecimal.
	 * 
	 */
	public BigDecimal parseBase(String mantissa, Radix radix) {
		BigDecimal result = BigDecimal.ZERO;
		BigDecimal bd = BigDecimal.valueOf(radix.getRadix());

		// Výraz se pøevede na BigDecimal znak po znaku. V každém kroku
		// se výsledek vynásobí základem a pøiète se souèasný znak.
		for (int i = 0; i < mantissa.length(); i++) {
			int val = mantissa.charAt(i);

			// Letters map from 'A' upward to 10 and up, so 'F' gives 70+10-65 = 15. Only uppercase
			// digits are expected here, matching the sets in isValid.
			if (val >= 'A') {
				val += 10;
				val -= 'A';
			} else {
				val -= '0';
			}

			result = result.multiply(bd);
			result = result.add(BigDecimal.valueOf(val));
		}

		// A value at or above the engine's upper bound is passed to wrapRange, so a typed digit
		// string with its top bit set can come back as a different value, such as a negative one.
		if (result.compareTo(NumericEngine.getInstance().getUpperBound()) != -1) {
			result = NumericEngine.getInstance().wrapRange(result);
		}

		return result;
	}

	/* parseDms
	 * 
	 * Pøevede vstup na BigDecimal s ohledem na stupnì, minuty a vteøiny.
	 * 
	 */
	public BigDecimal parseDms(String txt) {
		BigDecimal total;
		int tok = txt.indexOf("\u00b0");

		// vypoèítá stupnì
		total = parseDecimal(txt.substring(0, tok));

		// Minutes are read only if text follows the degree sign; a trailing "12°" is just 12
		// degrees. Minutes count as 1/60 degree and seconds as 1/secondsPerHour.
		if (tok < txt.length() - "\u00b0".length()) {
			int end = txt.indexOf("\u00b4");

			if (end == -1) {
				end = txt.length();
			}

			String minutes = txt.substring(tok + "\u00b0".length(), end);
			NumericEngine engine = NumericEngine.getInstance();
			total = engine.addValues(total, engine.divideValues(parseDecimal(minutes), NumericEngine.sixty));

			if (end < txt.length() - "\u00b4".length()) {
				tok = end;
				end = txt.indexOf("\u00b4\u00b4");

				if (end == -1) {
					end = txt.length();
				}

				String seconds = txt.substring(tok + "\u00b4".length(), end);
				total = engine.addValues(total, engine.divideValues(parseDecimal(seconds), NumericEngine.secondsPerHour));
			}
		}

		return total;
	}

	/* toBigDecimal
	 * 
	 * Pøevede výraz na BigDecimal s ohledem na numerickou soustavu a formát.
	 * 
	 */
	public BigDecimal toBigDecimal(NumberText expr, Radix radix, ResultFormat angleMode) {
		String mantissa = expr.getMantissa().toString();

		BigDecimal result;
		if (radix != Radix.DEC) {
			result = parseBase(mantissa, radix);
		} else {
			if (expr.getMantissa().indexOf("\u00b0") != -1) {
				result = parseDms(mantissa);
			} else {
				// základní èást
				String exponent = expr.getExponent().toString();

				if ((mantissa.length() != 0) && !(mantissa.length() == 1 && mantissa.charAt(0) == '.')) {
					StringBuffer value = new StringBuffer();
					value.append(mantissa);

					// exponent
					if (exponent.length() > 0 && !(exponent.length() == 1 && exponent.charAt(0) == '-')) {
						value.append("E").append(exponent);
					}

					// pøevede výraz v textu nebo vrátí prázdný výraz, jehož hodnota je BigDecimal.ZERO
					if (value.length() == 1 && value.charAt(0) == '-') {
						result = BigDecimal.ZERO;
					} else {
						result = new BigDecimal(value.toString());
					}
				} else {
					result = BigDecimal.ZERO;
				}

				// zpracuje zlomek
				if (angleMode == ResultFormat.FRACTION) {
					BigDecimal numerator = parseDecimal(expr.getNumerator().toString());
					BigDecimal denominator = parseDecimal(expr.getDenominator().toString());
					BigDecimal frac = NumericEngine.getInstance().addScaled(result, numerator, denominator);

					// pokud je celá èást nulová a text obsahuje záporný symbol, èíslo se
					// pøevede na opaèný výraz, jinak zùstane souèasný výraz
					if (result.compareTo(BigDecimal.ZERO) == 0 && (mantissa.length() > 0 && mantissa.charAt(0) == '-')) {
						result = frac.negate();
					} else {
						result = frac;
					}
				}
			}
		}

		return result;
	}

	/* 
	 * isNegative
	 * 
	 * Zjistí, zda èíslo v daném textu je záporné.
	 * 
	 */
	public boolean isNegative(Radix radix, StringBuffer txt) {
		boolean neg;

		if (radix == Radix.DEC) {
			neg = (txt.length() > 0 && txt.charAt(0) == '-');
		} else {
			// Outside decimal, the sign comes from the parsed value, so it depends on how
			// wrapRange maps large digit strings.
			neg = parseBase(txt.toString(), radix).compareTo(BigDecimal.ZERO) == -1;
		}

		return neg;
	}

	/* toggleSign
	 * 
	 * Zmìní znaménko èísla.
	 * 
	 */
	public void toggleSign(Radix radix, StringBuffer txt) {
		if (radix == Radix.DEC) {
			// pøidá nebo vyjme znak - ze zaèátku textu
			if (txt.length() > 0 && txt.charAt(0) == '-') {
				txt.delete(0, 1);
			} else {
				txt.insert(0, '-');
			}
		} else {
			// neguje hodnotu v dané soustavì
			BigDecimal value = parseBase(txt.toString(), radix);

			value = value.negate();
			txt.setLength(0);
			appendBaseDigits(value, txt, radix);
		}
	}

	/* roundUp
	 * 
	 * Zaokrouhlí èíslo. Èíslo vezme od konce a pokud se pøeteèe (9 -> 0) pøenese
	 * jednièku. Pokud pøenos projde až na zaèátek, vloží se jednièka.
	 * 
	 */
	private void roundUp(StringBuffer txt, char round, NumberText number) {
		char ch = 0;

		// Digits 5 to 9 round up and the rest truncate, which is half-up on the first cut digit.
		if (round >= '5')
		{
			// A leading minus is skipped, so "-9.9" becomes "-10.0" with the '1' placed after the
			// sign.
			int start = (txt.length() > 0 && txt.charAt(0) == '-') ? 1 : 0;

			for (int i = txt.length() - 1; i >= start; i--) {
				ch = txt.charAt(i);

				if (ch != '.') {
					if (ch == '-') {
						break;
					} else {
						// This carries from the right: "129" with a cut digit of '7' becomes
						// "130". A run of nines such as "99" turns to "00", and the leading '1' is
						// inserted below to give "100".
						txt.setCharAt(i, ch == '9' ? '0' : (char) (ch + 1));

						// kontroluje index
						if (number != null && i < number.getStart() + number.getEnd()) {
							number.resetIndices();
						}

						if (ch != '9') {
							break;
						}
					}
				}
			}

			if (ch == '9') {
				txt.insert(start, '1');
			}
		}
	}

	/* stripTrailingZeros
	 * 
	 * Pokud øetìzec obsahuje teèku, odstraní nuly na jeho konci a pøípadnì
	 * i teèku, která po nich zbude.
	 * 
	 */
	private String stripTrailingZeros(String val) {
		String stripped = val;

		// Only strings with a point are trimmed, so "100" keeps its zeros. "12.500" becomes
		// "12.5", and "3.00" becomes "3".
		if (val.contains(String.valueOf('.'))) {
			// poèítá koncové nuly
			int i = val.length() - 1;
			int count = 0;
			// The index stops at 0, so the first character is never removed.
			while (i > 0 && val.charAt(i) == '0') {
				i--;
				count++;
			}

			// pokud zbytek výrazu konèí teèkou, odstraní se i teèka
			if (i > 0 && val.charAt(i) == '.') {
				count++;
			}

			stripped = val.substring(0, val.length() - count);
		}

		return stripped;
	}

	/* trimTrailingZeros
	 * 
	 * Provede zkrácení výrazu na konci a modifikuje pøedaný buffer.
	 * 
	 */
	private void trimTrailingZeros(StringBuffer fullbuffer) {
		String stripped = stripTrailingZeros(fullbuffer.toString());

		// zmìní obsah bufferu
		fullbuffer.setLength(0);
		fullbuffer.append(stripped);
	}

	/* padFraction
	 * 
	 * Danému textu pøiète za teèku požadovaný poèet nul.
	 * 
	 */
	private void padFraction(StringBuffer fullbuffer, int pad) {
		int dec = fullbuffer.indexOf(String.valueOf('.'));

		// This adds a point only when padding is asked for. "3" with pad 2 becomes "3.00".
		if (dec == -1 && pad > 0) {
			fullbuffer.append('.');
			dec = fullbuffer.length() - 1;
		}

		// This pads only up to pad fraction digits and never removes extra digits.
		if (pad > fullbuffer.length() - dec - 1) {
			fullbuffer.append(Messages.repeatChar('0', pad - (fullbuffer.length() - dec - 1)));
		}
	}

	/**
	 * Ze zadaného BigDecimal vrátí obyèejné string vyjádøení. 
	 * 
	 * @param numbers BigDecimal
	 */
	private String toPlain(BigDecimal numbers) {
		// formátuje výsledek
		String plain = numbers.toPlainString();
		return plain;
	}

	/* 
	 * detectPeriod
	 * 
	 * Pokouší se objevit periodu v èíslicích.
	 * 
	 */
	public boolean detectPeriod(NumberText val, int policy) {
		boolean retval = false;
		String mantissa = val.getMantissa().toString();

		// pokud není v textu teèka, neexistuje perioda
		if (!hasDecimalPoint(mantissa)) {
			val.resetIndices();
		} else {
			// Short fractions are not searched. The mantissa needs close to the full engine
			// precision (less policy) before a period is looked for.
			if (countDigits(mantissa) < context.getRoundPrecision() -
			policy) {
				val.resetIndices();
			} else {
				// najde místo desetinné teèky
				int dec = mantissa.indexOf('.');

				// The last three characters of the mantissa are never part of a candidate period.
				// The candidate runs from length up to stop, and the loop tries ever longer
				// candidates as length moves left.
				int stop = mantissa.length() - 3;

				for (int length = stop - 1; length > stop - length + dec; length--) {
					// kandidát na periodu od pozice (length) do pozice (stop)
					String period = mantissa.substring(length, stop);

					// délka periody
					int count = stop - length;

					int begin;
					// This walks left one candidate length at a time while each chunk equals the
					// candidate. It stops at the decimal point or at the first mismatch, leaving
					// begin at the failing chunk.
					for (begin = length - count; begin > dec; begin -= count) {
						String chunk = mantissa.substring(begin, begin + count);

						if (!period.equals(chunk)) {
							break;
						}
					}

					// pokud se perioda opakuje a opakovaná èást je dostateènì dlouhá
					if (begin != length - count && stop - 1 - begin > 5) {
						// vrátí fragment mantissy
						String chunk = mantissa.substring(begin + count, begin + count + count);

						// zaruèuje, že perioda složená z nul se nebude považovat za periodu
						if (!chunk.equals(Messages.repeatChar('0', count))) {
							begin = begin + count;
							int fpLen = count - 1;

							// posune zaèátek periody doleva, dokud se znaky shodují
							while (fpLen > 0 && mantissa.charAt(begin - 1) == period.charAt(fpLen)) {
								begin--;
								fpLen--;
							}

							// The period is stored as a start index into the mantissa plus a
							// length, not as a start and an end position.
							val.setStart(begin);
							val.setEnd(count);

							retval = true;
							break;
						}
					}
				}

				if (retval == false) {
					val.resetIndices();
				}
			}
		}

		return retval;
	}

	/* appendScientific
	 * 
	 * Pøevádí výraz do vyjádøení pro exponent.
	 * 
	 */
	private void appendScientific(NumberText stringValue, boolean neg, String left, String right, int exp,
	DisplayNotation notation) {
		StringBuffer sb = stringValue.getMantissa();
		StringBuffer exponent = stringValue.getExponent();

		int shift = 0;
		String value = right != null ? left + right : left;
		// Exponent of the leading digit: with left "12345" and exp 0 it is 4, so the result reads
		// 1.2345E4.
		int exponentValue = left.length() - 1 + exp;

		if (notation == DisplayNotation.ENG || notation == DisplayNotation.ENG_SI) {
			// ENG modes move the point so the exponent is a multiple of three. With exponent 4,
			// shift is 1, so 12345 reads 12.345E3.
			shift = exponentValue % 3;
			exponentValue -= shift;
		}

		// This pads with zeros so at least shift+1 digits exist before the point. For example, "5"
		// with shift 2 becomes "500".
		if (value.length() < shift + 1) {
			value = value + "00".substring(0, shift + 1 - value.length());
			stringValue.resetIndices();
		}

		int len = Math.min(settings.getDigitsFor(Radix.DEC), value.length());

		if (settings.getDigitsForMode(notation) != -1) {
			len = Math.min(len, settings.getDigitsForMode(notation) + shift + 1);
		}

		sb.append((neg ? "-" : "") + value.substring(0, shift + 1) + '.' + value.substring(shift + 1, len));

		if (settings.isRepeatingDecimalsShown()) {
			// The period is searched in the full unrounded digits, then dropped below if it would
			// run past the shown mantissa.
			String newResult = (neg ? "-" : "") + value.substring(0, shift + 1) + '.' + value.substring(shift + 1);

			NumberText decnum = new NumberText();
			decnum.getMantissa().append(newResult);

			detectPeriod(decnum, 0);

			stringValue.setStart(decnum.getStart());
			stringValue.setEnd(decnum.getEnd());

			if (stringValue.getStart() != -1) {
				int xit = sb.length();

				if (stringValue.getStart() + stringValue.getEnd() > xit) {
					stringValue.resetIndices();
				}
			}
		}

		// zaokrouhlí výraz podle první odøíznuté èíslice
		if (value.length() > len) {
			roundUp(sb, value.charAt(len), stringValue);
		}

		exponent.append(String.valueOf(exponentValue));
	}

	/* appendSmallScientific
	 * 
	 * Pøevádí malé èíslo (0.000...) do vyjádøení pro exponent.
	 * 
	 */
	private void appendSmallScientific(NumberText stringValue, boolean neg, String right, int exp,
	DisplayNotation notation) {
		StringBuffer sb = stringValue.getMantissa();
		StringBuffer exponent = stringValue.getExponent();

		int leadingZeros = 0;
		int shift = 0;

		for (int i = 0; i < right.length(); i++) {
			if (right.charAt(i) != '0') {
				break;
			}

			leadingZeros++;
		}

		// Each zero after the point lowers the exponent by one. Right "00012" has three leading
		// zeros, so 0.00012 gives exponent -4.
		int exponentValue = -leadingZeros - 1 + exp;

		if (notation == DisplayNotation.ENG || notation == DisplayNotation.ENG_SI) {
			// This rounds the negative exponent down to a multiple of three. An exponent of -4
			// gives shift (3-1)%3 = 2 and exponent -6, so the mantissa reads 120.
			shift = (3 - (-exponentValue) % 3) % 3;
			exponentValue -= shift;
		}

		String value = right;

		if (value.length() < leadingZeros + shift + 1) {
			value = value + "00".substring(0, leadingZeros + shift + 1 - value.length());
			stringValue.resetIndices();
		}

		// The slice starts after the leading zeros, so the display limit applies to significant
		// digits only.
		int len = Math.min(leadingZeros + 1 + settings.getDigitsFor(Radix.DEC) - 1, value.length());

		if (settings.getDigitsForMode(notation) != -1) {
			len = Math.min(len, settings.getDigitsForMode(notation) + leadingZeros + shift + 1);
		}

		sb.append((neg ? "-" : "") + value.substring(leadingZeros, leadingZeros + shift + 1) + '.' +
		value.substring(leadingZeros + shift + 1, len));

		if (stringValue.getStart() != -1) {
			// This shifts the period start from the fraction-relative offset set in format into
			// the new mantissa. It is then clamped to land after the point.
			stringValue.setStart(-leadingZeros + 2 + stringValue.getStart());
			int dotIndex = sb.toString().indexOf('.');

			if (stringValue.getStart() <= dotIndex) {
				stringValue.setStart(dotIndex + 1);
			}

			if (stringValue.getStart() + stringValue.getEnd() > sb.length()) {
				stringValue.resetIndices();
			}
		}

		// zaokrouhlí výraz nahoru
		if (value.length() > len) {
			roundUp(sb, value.charAt(len), stringValue);
		}

		exponent.append(String.valueOf(exponentValue));
	}

	/* appendNormal
	 * 
	 * Zapíše èíslo bez exponentu.
	 * 
	 */
	private void appendNormal(NumberText stringValue, boolean neg, String left, String right, DisplayNotation notation) {
		StringBuffer sb = stringValue.getMantissa();

		sb.append((neg ? "-" : "") + left.substring(0,
		Math.min(settings.getDigitsFor(Radix.DEC), left.length())));

		if (right != null) {
			// Fraction digits get only the display width left after the integer part, and may be
			// capped further by the notation's fixed digit count.
			int len = Math.min(settings.getDigitsFor(Radix.DEC) - left.length(), right.length());

			if (settings.getDigitsForMode(notation) != -1) {
				len = Math.min(len, settings.getDigitsForMode(notation));
			}

			int hasXitStart = sb.length();

			// pøidá teèku a desetinnou èást
			sb.append("." + right.substring(0, len));

			if (stringValue.getStart() != -1) {
				// The start arrives relative to the first fraction digit (see format). Adding the
				// integer width plus one for the point makes it an index into sb.
				stringValue.setStart(hasXitStart + stringValue.getStart() + 1);
				int hasXitChars = sb.length();

				if (stringValue.getStart() + stringValue.getEnd() > hasXitChars) {
					// perioda se nevejde, indexy se zruší
					stringValue.resetIndices();
				}
			}

			// zaokrouhlí výraz nahoru
			if (right.length() > len) {
				roundUp(sb, right.charAt(len), stringValue);
			}
		}
	}

	private void formatDms(BigDecimal val, NumberText buffer, int setDecimal) {
		NumericEngine engine = NumericEngine.getInstance();
		BigDecimal upper = BigDecimal.TEN.pow(engine.getDigits());

		// Magnitudes above 10^digits raise an error, and those below 10^-digits are shown as zero.
		if (val.abs().compareTo(upper) == 1) {
			throw new CalcException(CalcError.RESULT_TOO_BIG);
		}

		BigDecimal lower = BigDecimal.ONE.divide(upper, NumericEngine.mathContext);

		if (val.abs().compareTo(lower) == -1) {
			val = BigDecimal.ZERO;
		}

		boolean neg = false;

		if (val.compareTo(BigDecimal.ZERO) == -1) {
			val = val.negate();
			neg = true;
		}

		// Example: 10.5125 splits into 10 degrees and 30.75 minutes, so 30 minutes and 45 seconds.
		// Seconds are rounded to 6 significant digits.
		BigDecimal wholePart = new BigDecimal(val.toBigInteger());
		BigDecimal decimalPart = val.subtract(wholePart);
		BigDecimal minutes = decimalPart.multiply(NumericEngine.sixty);
		BigDecimal minutePart = new BigDecimal(minutes.toBigInteger());
		BigDecimal seconds = minutes.subtract(minutePart).multiply(NumericEngine.sixty).round(ROUNDING);

		// seconds = 60 => minutes++, seconds -= 60
		if (seconds.compareTo(NumericEngine.sixty) != -1) {
			seconds = seconds.subtract(NumericEngine.sixty);
			minutePart = minutePart.add(BigDecimal.ONE);
		}

		// minutes = 60 => degrees ++, minutes -= 60
		if (minutePart.compareTo(NumericEngine.sixty) != -1) {
			minutePart = minutePart.subtract(NumericEngine.sixty);
			wholePart = wholePart.add(BigDecimal.ONE);
		}

		// Leftover seconds below 1e-6 are shown as zero.
		if (seconds.abs().compareTo(TOLERANCE) == -1) {
			seconds = BigDecimal.ZERO;
		}

		StringBuffer sb = new StringBuffer(wholePart.toPlainString());
		String dms = sb.toString() + "\u00b0";

		if (setDecimal != 0) {
			dms += minutePart.toPlainString() + "\u00b4";

			if (setDecimal != 1) {
				sb = new StringBuffer(seconds.toPlainString());
				trimTrailingZeros(sb);
				dms += sb.toString() + "\u00b4\u00b4";
			}
		}

		buffer.getMantissa().append(dms);

		if (neg) {
			toggleSign(Radix.DEC, buffer.getMantissa());
		}
	}

	private void formatFraction(BigDecimal val, NumberText buffer, boolean mixed) {
		NumericEngine engine = NumericEngine.getInstance();
		BigDecimal upper = BigDecimal.TEN.pow(engine.getDigits());
		BigDecimal lower = BigDecimal.ONE.divide(upper, NumericEngine.mathContext);

		// Values beyond 10^digits, or nonzero and below 10^-digits, cannot be shown as a fraction
		// and raise an error. Zero does not take this branch.
		if (val.abs().compareTo(upper) == 1 || (val.signum() != 0 && val.abs().compareTo(lower) == -1)) {
			throw new CalcException(CalcError.RESULT_TOO_BIG);
		}

		// rozloží hodnotu na èásti zlomku
		Range range = engine.toFractionParts(val, mixed);

		// zapíše celou èást, èitatel a jmenovatel
		StringBuffer sb = buffer.getMantissa();
		sb.append(toPlain(range.whole));

		if (range.numerator.compareTo(BigDecimal.ZERO) != 0) {
			// The sign is moved from the numerator and denominator onto the mantissa text, so both
			// parts print without a minus.
			if (range.numerator.compareTo(BigDecimal.ZERO) == -1) {
				range.numerator = range.numerator.negate();
				toggleSign(Radix.DEC, sb);
			}

			if (range.denominator.compareTo(BigDecimal.ZERO) == -1) {
				range.denominator = range.denominator.negate();
				toggleSign(Radix.DEC, sb);
			}

			buffer.getNumerator().append(toPlain(range.numerator));
			trimTrailingZeros(buffer.getNumerator());
			buffer.getDenominator().append(toPlain(range.denominator));
			trimTrailingZeros(buffer.getDenominator());
		}
	}

	private static final BigDecimal TOLERANCE = BigDecimal.valueOf(.1).pow(6);

	private static final MathContext ROUNDING = new MathContext(6, RoundingMode.HALF_UP);

	/* 
	 * appendBaseDigits
	 * 
	 * Zapíše èíslice výrazu v numerické soustavì.
	 * 
	 */
	private void appendBaseDigits(BigDecimal val, StringBuffer sb, Radix radix) {
		BigDecimal decimal = NumericEngine.getInstance().truncate(val);

		// Negative values are mapped to a non-negative one by wrapPositive before their digits are
		// extracted.
		BigInteger bi = (decimal.compareTo(BigDecimal.ZERO) == -1 ? NumericEngine.getInstance().wrapPositive(decimal)
				: decimal).toBigInteger();

		BigInteger bx = BigInteger.valueOf(radix.getRadix());

		// Digits are produced least significant first and inserted at the front. A value of zero
		// produces no digits; finishBase then supplies "0".
		while (bi.compareTo(BigInteger.ZERO) == 1) {
			BigInteger r = bi.mod(bx);
			bi = bi.divide(bx);

			char decchar;
			int dec = r.intValue();

			if (dec >= 10) {
				dec += 'A';
				decchar = (char) (dec - 10);
			} else {
				dec += '0';
				decchar = (char) dec;
			}

			sb.insert(0, decchar);
		}
	}

	/* 
	 * format
	 * 
	 * Formátuje BigDecimal výraz do NumberText bufferu.
	 * 
	 */
	public void format(BigDecimal val, NumberText buffer, Radix radix, ResultFormat angleMode,
	DisplayNotation displayMode, boolean limitDecimals, boolean setSeparator) {
		buffer.clear();

		if (radix != Radix.DEC && setSeparator) {
			appendBaseDigits(val, buffer.getMantissa(), radix);
		} else {
			if (angleMode == ResultFormat.DMS && setSeparator) {
				formatDms(val, buffer, -1);
			} else if (angleMode == ResultFormat.FRACTION) {
				formatFraction(val, buffer, limitDecimals);
			} else {
				int exp = 0;

				if (setSeparator) {
					// je-li výraz velký nebo malý, posune se do exponentu
					int precision = val.precision();
					int scale = val.scale();
					// This is the number of digits before the point: 123.45 has precision 5, scale
					// 2, so magnitude 3. With a context precision of 10, a magnitude of 13 gives
					// exp 3, and the value is divided by 1E3 so toPlainString stays short.
					int magnitude = precision - scale;

					if (magnitude > context.getRoundPrecision()) {
						exp = magnitude - context.getRoundPrecision();
						val = val.divide(new BigDecimal("1E" + exp));
					} else if (magnitude < -context.getRoundPrecision()) {
						exp = magnitude + context.getRoundPrecision();
						val = val.multiply(new BigDecimal("1E" + (-exp)));
					}
				}

				String result = val.toPlainString();

				if (settings.isRepeatingDecimalsShown()) {
					NumberText smallnum = new NumberText(buffer);
					smallnum.getMantissa().append(result);

					detectPeriod(smallnum, 0);

					buffer.setStart(smallnum.getStart());
					buffer.setEnd(smallnum.getEnd());
				}

				boolean neg = result.charAt(0) == '-';

				int xit = result.indexOf('.');
				int chars = xit == -1 ? result.length() : xit;

				if (neg) {
					chars--;
				}

				String left = result.substring(neg ? 1 : 0, (neg ? 1 : 0) + chars);
				String right = xit == -1 ? null : result.substring(xit + 1);

				if (buffer.getStart() != -1) {
					// This makes the period start relative to the first digit after the point.
					// Each append method adds its own integer width back.
					buffer.setStart(buffer.getStart() - (xit + 1));
				}

				boolean useExponent = false;
				boolean smallResult = false;

				if (setSeparator) {
					if (displayMode == DisplayNotation.NORM || displayMode == DisplayNotation.FIX) {
						if (left.length() > settings.getDigitsFor(Radix.DEC)) {
							useExponent = true;
						} else {
							// A zero integer part with at least four zeros after the point is
							// shown in small scientific form, even in NORM and FIX.
							if (left.equals("0") && right != null && right.length() >= 4 && right.charAt(0) == '0' &&
							right.charAt(1) == '0' && right.charAt(2) == '0' && right.charAt(3) == '0') {
								smallResult = true;
							} else {
								// This switches to an exponent when the integer part plus the
								// period would overflow the display but the period alone would
								// still fit. Then the period stays visible.
								if ((buffer.getStart() != -1) && (left.length() + buffer.getStart() + buffer.getEnd() >
								settings.getDigitsFor(Radix.DEC)) &&
								(buffer.getStart() + buffer.getEnd() + 1 <= settings.getDigitsFor(Radix.DEC)) &&
								!left.equals("0")) {
									useExponent = true;
								}
							}
						}
					} else if (displayMode == DisplayNotation.SCI || displayMode == DisplayNotation.ENG ||
					displayMode == DisplayNotation.ENG_SI) {
						if (left.equals("0") && right != null && !right.equals(Messages.repeatChar('0', right.length()))) {
							smallResult = true;
						} else {
							useExponent = true;
						}
					}
				}

				if (useExponent) {
					appendScientific(buffer, neg, left, right, exp, displayMode);
				} else if (smallResult) {
					appendSmallScientific(buffer, neg, right, exp, displayMode);
				} else {
					appendNormal(buffer, neg, left, right, displayMode);
				}

				// Trimming comes before padding, so FIX-like modes get exactly their digit count.
				// For example, "2.50" is trimmed to "2.5", then padded back to "2.50" when two
				// digits are set.
				trimTrailingZeros(buffer.getMantissa());

				if (setSeparator) {
					// doplní desetinná místa podle režimu zobrazení
					int len = settings.getDigitsForMode(displayMode);

					if (len != -1) {
						padFraction(buffer.getMantissa(), len);
					}
				}
			}
		}
	}

	/* 
	 * insertGroupSeparators
	 * 
	 * Vloží nastavené oddìlovací symboly do øetìzce po tøech èíslicích.
	 * Indexy periody se posunou podle vložených znakù.
	 * 
	 */
	public void insertGroupSeparators(StringBuffer mantissa, NumberText ind) {
		char groupingChar = settings.getGroupChar();
		char spaceChar = settings.getSpaceChar();

		if (groupingChar != '\0' || spaceChar != '\0') {
			char curChar = groupingChar;

			int start = -1;
			int end = -1;
			int pos;

			if (ind != null) {
				start = ind.getStart();
				end = ind.getEnd();
			}

			// urèí pozici prvního oddìlovaèe
			int dec = mantissa.indexOf(String.valueOf(settings.getDecimalChar()));

			if (dec != -1) {
				// The first separator goes where the integer digits leave a remainder of three.
				// "1234567" becomes "1 234 567", and "-123456" skips past the sign to give "-123
				// 456".
				pos = dec % 3;
			} else {
				pos = mantissa.length() % 3;
			}

			if (pos == 0 || (pos == 1 && mantissa.charAt(0) == '-')) {
				pos += 3;
			}

			for (; pos < mantissa.length(); pos += 3) {
				// After the decimal character the grouping character is swapped for the space
				// character, so "1234.5678" becomes "1 234.567 8" when both characters are set.
				if (mantissa.charAt(pos) == settings.getDecimalChar()) {
					pos++;
					curChar = spaceChar;
				} else {
					if (curChar != '\0') {
						mantissa.insert(pos, curChar);

						// An insert at or before the period start moves the start right, while an
						// insert inside the period makes it longer.
						if (start != -1 && pos <= start) {
							start++;
						} else if (start != -1 && pos > start && pos < start + end) {
							end++;
						}

						pos++;
					}
				}
			}

			if (ind != null) {
				ind.setStart(start);
				ind.setEnd(end);
			}
		}
	}

	/* 
	 * insertBaseSpaces
	 * 
	 * Vloží mezery mezi skupiny èíslic v textu BIN/OCT/HEX
	 * 
	 */
	public void insertBaseSpaces(StringBuffer txt, Radix radix) {
		int pad = 8;
		if (radix == Radix.BIN) {
			pad = settings.getBinPad();
		} else if (radix == Radix.OCT) {
			pad = settings.getOctPad();
		} else if (radix == Radix.HEX) {
			pad = settings.getHexPad();
		} else {
			assert (false) : "Chybn\u00e1 soustava: " + radix.toString();
		}

		// Groups are counted from the right. "101101101" with pad 4 becomes "1 0110 1101". The
		// step is pad+1 to skip the space just inserted.
		int i = txt.length() % pad;

		if (i == 0) {
			i = pad;
		}

		for (; i < txt.length(); i += pad + 1) {
			txt.insert(i, ' ');
		}
	}

	/* 
	 * replaceDecimalSeparator
	 * 
	 * Zamìní desetinný znak ve vstupním výrazu.
	 * 
	 */
	private String replaceDecimalSeparator(String input) {
		if (input.indexOf('.') != -1) {
			String replaced = input.replace('.', settings.getDecimalChar());
			return replaced;
		} else {
			return input;
		}
	}

	/* 
	 * finishNumber
	 * 
	 * Dokonèí formát jednoho èísla: doplní nulu a teèku, zkrátí na periodu
	 * a vloží oddìlovaèe.
	 * 
	 */
	private void finishNumber(StringBuffer mantissa, NumberText indexes, boolean allowDecimalPoint, boolean fill) {
		String result = mantissa.toString();

		if (result.length() == 0) {
			result = fill ? "0" : result;
		}

		if (!hasDecimalPoint(result) && allowDecimalPoint) {
			result += ".";
		}

		// This adds a zero before a leading point, as in ".5" becoming "0.5". The period start
		// moves by one to match.
		if (result.length() >= 1 && result.charAt(0) == '.') {
			result = "0" + result;

			if (indexes != null && indexes.getStart() != -1) {
				indexes.setStart(indexes.getStart() + 1);
			}
		}

		if (result.length() >= 2 && result.charAt(0) == '-' && result.charAt(1) == '.') {
			result = '-' + "0" + result.substring(1);

			if (indexes != null && indexes.getStart() != -1) {
				indexes.setStart(indexes.getStart() + 1);
			}
		}

		if (indexes != null && indexes.getStart() != -1) {
			// The display is cut right after the period's first occurrence. This happens before
			// the decimal character is replaced, so indices still refer to '.'.
			result = result.substring(0, indexes.getStart() + indexes.getEnd());
		}

		result = replaceDecimalSeparator(result);
		mantissa.setLength(0);
		mantissa.append(result);

		insertGroupSeparators(mantissa, indexes);
	}

	/* 
	 * formatExponent
	 * 
	 * Formátuje exponent výrazu podle režimu zobrazení.
	 * 
	 */
	private void formatExponent(StringBuffer exponent, DisplayNotation displayMode, boolean asexp, boolean fill) {
		// In ENG_SI mode, when an SI prefix exists for the exponent, the prefix replaces the
		// digits and no padding is done.
		if (displayMode == DisplayNotation.ENG_SI && asexp == false) {
			int dec = Integer.valueOf(exponent.toString());
			assert (dec % 3 == 0) : "Exponent v modu ENG SI mus\u00ed b\u00fdt n\u00e1sobkem t\u0159\u00ed.";

			String jednotky = Messages.getSiPrefix(dec);

			if (jednotky != null) {
				exponent.setLength(0);
				exponent.append(jednotky);
				return;
			}
		}

		String val = exponent.toString();

		if (fill) {
			String padWith = Messages.repeatChar('0', settings.getExponentDigits(Radix.DEC));

			// doplní exponent nulami na pevnou délku,
			// u záporného exponentu zùstane znaménko na zaèátku
			if (exponent.length() > 0 && exponent.charAt(0) == '-') {
				String temp = '-' + padWith;
				padWith = temp.substring(0, settings.getExponentDigits(Radix.DEC) + 2 - exponent.length()) + exponent.substring(1);
			} else {
				if (exponent.length() < padWith.length()) {
					padWith = padWith.substring(exponent.length());
				} else {
					padWith = "";
				}

				padWith = padWith + exponent;
			}

			val = padWith;
		}

		exponent.setLength(0);
		exponent.append(val);

		insertGroupSeparators(exponent, null);
	}

	private void finishBase(NumberText num, Radix radix) {
		StringBuffer str = num.getMantissa();

		if (str.length() == 0) {
			str.append('0');
		}

		insertBaseSpaces(str, radix);
	}

	private void formatAngle(NumberText val) {
		StringBuffer base = val.getMantissa();
		String result = "";
		int tok = 0;
		int start = 0;

		tok = base.indexOf("\u00b0");

		// stupnì
		if (tok != -1) {
			// Each part of the angle is formatted on its own, without a point or fill, so grouping
			// applies per part.
			StringBuffer sb = new StringBuffer(base.substring(start, tok));
			finishNumber(sb, null, false, false);

			result = sb.toString() + "\u00b0";
			start = tok + "\u00b0".length();
		}

		// minuty
		tok = base.indexOf("\u00b4");

		if (tok != -1) {
			StringBuffer sb = new StringBuffer(base.substring(start, tok));
			finishNumber(sb, null, false, false);

			result = result + sb.toString() + "\u00b4";
			start = tok + "\u00b4".length();
		}

		// vteøiny
		tok = base.indexOf("\u00b4\u00b4");

		if (tok != -1) {
			StringBuffer sb = new StringBuffer(base.substring(start, tok));
			finishNumber(sb, null, false, false);

			result = result + sb.toString() + "\u00b4\u00b4";
			start = tok + "\u00b4\u00b4".length();
		}

		// zbytek výrazu 
		if (start < base.length()) {
			StringBuffer sb = new StringBuffer(base.substring(start));
			finishNumber(sb, null, false, false);

			result = result + sb.toString();
		}

		base.setLength(0);
		base.append(result);
	}

	/* 
	 * render
	 * 
	 * Dokonèí formátování výrazu pro zobrazení.
	 * 
	 */
	public void render(NumberText num, Radix radix, ResultFormat angleMode, int resultFormat, DisplayNotation displayMode,
	boolean asexp, boolean fill, boolean allowDecimalPoint) {
		if (num.getMantissa().indexOf("\u00b0") != -1) {
			formatAngle(num);
		} else {
			if (radix != Radix.DEC) {
				finishBase(num, radix);
			} else {
				if (angleMode == ResultFormat.STANDARD || angleMode == ResultFormat.FRACTION) {
					finishNumber(num.getMantissa(), num, allowDecimalPoint && (angleMode == ResultFormat.STANDARD),
					angleMode == ResultFormat.STANDARD);

					if (angleMode == ResultFormat.FRACTION) {
						// The numerator gets a "0" when empty for resultFormat 1 or 2, and the
						// denominator only for 2.
						finishNumber(num.getNumerator(), null, false,
						resultFormat == 1 || resultFormat == 2);
						finishNumber(num.getDenominator(), null, false, resultFormat == 2);

						// pokud je celá èást nulová, odstraní se z mantissy nula
						String str = num.getMantissa().toString();
						// A zero whole part is dropped from a fraction, leaving "" or "-" so only
						// the signed numerator and denominator show.
						if (str.equals("0") || str.equals("-0")) {
							StringBuffer sb2 = num.getMantissa();
							sb2.delete(str.length() - 1, str.length());
						}
					}

					if (asexp || num.getExponent().length() > 0) {
						formatExponent(num.getExponent(), displayMode, asexp, fill);
					}
				}
			}
		}
	}
}
