/*
 * Builds a fixed catalogue of measurement units once, when the class is initialized. Each static
 * block creates an OptionGroup for one physical quantity and fills it with CalcOption entries.
 * Each entry's coefficient expresses one unit in the group's reference unit, and each block
 * appends its group to the shared unitGroups list, so the list follows the textual order of the
 * blocks. Coefficients are either literals or derived from NumericEngine constants rounded with
 * its shared mathContext. Some options also carry an offset, two flags and a ResultFormat, and
 * selected options are kept in public static final fields so other code can reach them directly.
 */
package lornerix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * CalcOption Registry class. Contains a list of UnitGroups and definitions of all
 * CalcOption categories with all units and their respected coefficient.
 * 
 * Units will be defined as base units in the following order: 
 * - distance: meters (m)
 * - mass: grams (g)
 * - time: seconds (s)
 * - elektric current: amperes (A), not used
 * - thermodynamic temperature: Kelvin (K)
 * - amount of substance: mole (mol), not used
 *
 */
public class UnitRegistry {
	
	/**
	 * A scale-0 zero built from the int 0, with package access.
	 */
	static final BigDecimal zero = new BigDecimal(0); 
	
	/**
	 * List of grouped units ordered by physical meaning.
	 */
	public static List unitGroups = new ArrayList();

	/**
	 * {@link OptionGroup} for distance.
	 */
	static {
		// These locals belong to this block only, because a static block's locals are not visible
		// to other blocks. The speed, force, pressure and fuel blocks redeclare the same
		// conversion literals, so a changed value here must be repeated there.
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal inchInMetres = BigDecimal.valueOf(0.0254);
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal nauticalMileInMetres = BigDecimal.valueOf(1852);
		// Built from a String so the twelve-digit integer is exact with scale 0; it is used again
		// for the parsec coefficient.
		BigDecimal auInMetres = new BigDecimal("149597870700");
		// One parsec is 648000 / π astronomical units, computed here with the shared math context
		// rather than written as a literal, so its precision follows NumericEngine.mathContext.
		BigDecimal parsecInMetres = BigDecimal.valueOf(648000).divide(NumericEngine.pi, NumericEngine.mathContext).multiply(auInMetres, NumericEngine.mathContext);
		
		// The metre is the reference here: every coefficient below is the number of metres in one
		// unit, which is why metres carries BigDecimal.ONE.
		OptionGroup distanceGroup = new OptionGroup("unitGroup.distance");

		// BigDecimal.valueOf(double) goes through Double.toString, so 0.000000001 becomes exactly
		// 1E-9 rather than the binary double's long expansion.
		distanceGroup.addOption(new CalcOption("unit.nanometres", "nm", BigDecimal.valueOf(0.000000001)));
		distanceGroup.addOption(new CalcOption("unit.micrometres", "\u03BCm", BigDecimal.valueOf(0.000001)));
		distanceGroup.addOption(new CalcOption("unit.millimetres", "mm", BigDecimal.valueOf(0.001)));
		distanceGroup.addOption(new CalcOption("unit.centimetres", "cm", BigDecimal.valueOf(0.01)));
		distanceGroup.addOption(new CalcOption("unit.decimetres", "dm", BigDecimal.valueOf(0.1)));
		distanceGroup.addOption(new CalcOption("unit.metres", "m", BigDecimal.ONE));
		distanceGroup.addOption(new CalcOption("unit.kilometres", "km", BigDecimal.valueOf(1000)));
		// A thou is a thousandth of an inch: 0.0254 / 1000 = 0.0000254 m.
		distanceGroup.addOption(new CalcOption("unit.thous", "th", BigDecimal.valueOf(0.0000254)));
		distanceGroup.addOption(new CalcOption("unit.inches", "in", inchInMetres));
		distanceGroup.addOption(new CalcOption("unit.feet", "ft", footInMetres));
		// A yard is 3 × 0.3048 = 0.9144 m.
		distanceGroup.addOption(new CalcOption("unit.yards", "yd", BigDecimal.valueOf(0.9144)));
		// A chain is 22 yards: 22 × 0.9144 = 20.1168 m.
		distanceGroup.addOption(new CalcOption("unit.chains", "ch", BigDecimal.valueOf(20.1168)));
		// A furlong is 10 chains: 201.168 m.
		distanceGroup.addOption(new CalcOption("unit.furlongs", "fur", BigDecimal.valueOf(201.168)));
		distanceGroup.addOption(new CalcOption("unit.miles", "mi", milesInMetres));
		// A fathom is 2 yards, 1.8288 m; the cable on the next line is a tenth of the 1852 m
		// nautical mile, 185.2 m.
		distanceGroup.addOption(new CalcOption("unit.fathoms", "ftm", BigDecimal.valueOf(1.8288)));
		distanceGroup.addOption(new CalcOption("unit.cables", "cab", BigDecimal.valueOf(185.2)));
		distanceGroup.addOption(new CalcOption("unit.milesNautic", "nmi", nauticalMileInMetres));
		distanceGroup.addOption(new CalcOption("unit.atronomicalUnits", "au", auInMetres));
		// The light-year is an exact string literal in metres, while the parsec on the next line
		// is computed and therefore rounded.
		distanceGroup.addOption(new CalcOption("unit.lightYears", "ly", new BigDecimal("9460730472580800")));
		distanceGroup.addOption(new CalcOption("unit.parsecs", "pc", parsecInMetres));
		
		// Distance is appended first, since static blocks run top to bottom, so it sits at index 0
		// of unitGroups; reordering the blocks reorders the groups.
		unitGroups.add(distanceGroup);
	}
	
	/**
	 * {@link OptionGroup} for area.
	 */
	static {
		// Square metres are the reference; the imperial entries square the distance coefficients,
		// e.g. 0.0254² = 0.00064516 for square inches and 0.3048² = 0.09290304 for square feet.
		OptionGroup areaGroup = new OptionGroup("unitGroup.area");

		areaGroup.addOption(new CalcOption("unit.squareMillimetres", "mm<sup>2</sup>", BigDecimal.valueOf(0.000001)));
		areaGroup.addOption(new CalcOption("unit.squareCentimetres", "cm<sup>2</sup>", BigDecimal.valueOf(0.0001)));
		areaGroup.addOption(new CalcOption("unit.squareMetres", "m<sup>2</sup>", BigDecimal.valueOf(1)));
		areaGroup.addOption(new CalcOption("unit.ares", "a", BigDecimal.valueOf(100)));
		areaGroup.addOption(new CalcOption("unit.hectares", "ha", BigDecimal.valueOf(10000)));
		areaGroup.addOption(new CalcOption("unit.squareKilometres", "km<sup>2</sup>", BigDecimal.valueOf(1000000)));
		areaGroup.addOption(new CalcOption("unit.squareInches", "in<sup>2</sup>", BigDecimal.valueOf(0.00064516)));
		areaGroup.addOption(new CalcOption("unit.squareFeet", "ft<sup>2</sup>", BigDecimal.valueOf(0.09290304)));
		// A square yard is 0.9144² = 0.83612736 m².
		areaGroup.addOption(new CalcOption("unit.squareYards", "yd<sup>2</sup>", BigDecimal.valueOf(0.83612736)));
		// An acre is 4840 square yards: 4840 × 0.83612736 = 4046.8564224 m².
		areaGroup.addOption(new CalcOption("unit.acres", "ac", BigDecimal.valueOf(4046.8564224)));
		// A square mile is 1609.344² = 2589988.110336 m².
		areaGroup.addOption(new CalcOption("unit.squareMiles", "mi<sup>2</sup>", BigDecimal.valueOf(2589988.110336)));

		unitGroups.add(areaGroup);
	}
	
	/**
	 * {@link OptionGroup} for volume.
	 */
	static {
		// The litre is the reference here, not the cubic metre, so cubic metres carry 1000 and
		// millilitres and cubic centimetres share 0.001.
		BigDecimal gallonImpInLitres = BigDecimal.valueOf(4.54609);
		BigDecimal gallonUsInLitres = BigDecimal.valueOf(3.785411784);
		OptionGroup volumeGroup = new OptionGroup("unitGroup.volume");
		
		volumeGroup.addOption(new CalcOption("unit.cubicCentimetres", "cm<sup>3</sup>", BigDecimal.valueOf(0.001)));
		volumeGroup.addOption(new CalcOption("unit.millilitres", "ml", BigDecimal.valueOf(0.001)));
		volumeGroup.addOption(new CalcOption("unit.litres", "l", BigDecimal.valueOf(1)));
		volumeGroup.addOption(new CalcOption("unit.cubicDecimetres", "dm<sup>3</sup>", BigDecimal.valueOf(1)));
		volumeGroup.addOption(new CalcOption("unit.hectolitres", "hl", BigDecimal.valueOf(100)));
		volumeGroup.addOption(new CalcOption("unit.cubicMetres", "m<sup>3</sup>", BigDecimal.valueOf(1000)));
		// A cubic inch is 0.254³ dm³ = 0.016387064 l; cubic feet and cubic yards are 0.3048³ ×
		// 1000 = 28.316846592 and 0.9144³ × 1000 = 764.554857984 in the same way.
		volumeGroup.addOption(new CalcOption("unit.cubicInches", "in<sup>3</sup>", BigDecimal.valueOf(0.016387064)));
		volumeGroup.addOption(new CalcOption("unit.cubicFeet", "ft<sup>3</sup>", BigDecimal.valueOf(28.316846592)));
		volumeGroup.addOption(new CalcOption("unit.cubicYards", "yd<sup>3</sup>", BigDecimal.valueOf(764.554857984)));
		// The imperial fluid ounce is 4.54609 / 160 = 0.0284130625 l, and the pint is 4.54609 / 8
		// = 0.56826125 l.
		volumeGroup.addOption(new CalcOption("unit.ouncesImp", "fl oz (Imp)", BigDecimal.valueOf(0.0284130625)));
		volumeGroup.addOption(new CalcOption("unit.pintImp", "pt (Imp)", BigDecimal.valueOf(0.56826125)));
		volumeGroup.addOption(new CalcOption("unit.gallonImp", "gal (Imp)", gallonImpInLitres));
		// The US fluid ounce is 3.785411784 / 128 = 0.0295735295625 l, and the US pint is
		// 3.785411784 / 8 = 0.473176473 l.
		volumeGroup.addOption(new CalcOption("unit.ouncesUS", "fl oz (US)", BigDecimal.valueOf(0.0295735295625)));
		volumeGroup.addOption(new CalcOption("unit.pintUS", "pt (US)", BigDecimal.valueOf(0.473176473)));
		volumeGroup.addOption(new CalcOption("unit.gallonUS", "gal (US)", gallonUsInLitres));

		unitGroups.add(volumeGroup);
	}
	
	/**
	 * {@link OptionGroup} for mass.
	 */
	static {
		// Grams are the reference. The avoirdupois entries are multiples of this pound: ounce
		// 1/16, stone 14, quarter 28, imperial hundredweight 112, US hundredweight 100, imperial
		// ton 2240 and US ton 2000 pounds, e.g. 2240 × 453.59237 = 1016046.9088 g.
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		BigDecimal tonImpInGrams = BigDecimal.valueOf(1.0160469088E6);
		BigDecimal tonUsInGrams = BigDecimal.valueOf(907184.74);
		OptionGroup massGroup = new OptionGroup("unitGroup.mass");

		massGroup.addOption(new CalcOption("unit.micrograms", "\u03BCg", BigDecimal.valueOf(0.000001)));
		massGroup.addOption(new CalcOption("unit.milligrams", "mg", BigDecimal.valueOf(0.001)));
		// This line assigns gramUnit, and the next assigns kilogramUnit; both are declared at the
		// end of the class. Java allows a blank static final to be assigned by simple name before
		// its declaration, and each must be assigned exactly once during initialization or the
		// class does not compile.
		massGroup.addOption(gramUnit = new CalcOption("unit.grams", "g", BigDecimal.valueOf(1)));
		massGroup.addOption(kilogramUnit = new CalcOption("unit.kilograms", "kg", BigDecimal.valueOf(1000)));
		massGroup.addOption(new CalcOption("unit.tonnes", "t", BigDecimal.valueOf(1000000)));
		massGroup.addOption(new CalcOption("unit.ounces", "oz", BigDecimal.valueOf(28.349523125)));
		massGroup.addOption(new CalcOption("unit.pounds", "lb", poundInGrams));
		massGroup.addOption(new CalcOption("unit.stones", "st", BigDecimal.valueOf(6350.29318)));
		massGroup.addOption(new CalcOption("unit.quarters", "qr", BigDecimal.valueOf(12700.58636)));
		massGroup.addOption(new CalcOption("unit.hundredweightImp", "cwt (Imp)", BigDecimal.valueOf(50802.34544)));
		massGroup.addOption(new CalcOption("unit.hundredweightUS", "cwt (US)", BigDecimal.valueOf(45359.237)));
		massGroup.addOption(new CalcOption("unit.TonsImp", "t (Imp)", tonImpInGrams));
		massGroup.addOption(new CalcOption("unit.TonsUS", "t (US)", tonUsInGrams));
		// The metric carat is 0.2 g, and the troy ounce on the next line is 31.1034768 g.
		massGroup.addOption(new CalcOption("unit.carats", "ct", BigDecimal.valueOf(0.2)));
		massGroup.addOption(new CalcOption("unit.troyOunces", "oz t", BigDecimal.valueOf(31.1034768)));

		unitGroups.add(massGroup);
	}

	/**
	 * {@link OptionGroup} for time.
	 */
	public static final CalcOption hoursMinutesSecondsUnit;
	static {
		// Seconds are the reference for time.
		OptionGroup timeGroup = new OptionGroup("unitGroup.time");

		timeGroup.addOption(new CalcOption("unit.microseconds", "\u03BCs", BigDecimal.valueOf(0.000001)));
		timeGroup.addOption(new CalcOption("unit.milliseconds", "ms", BigDecimal.valueOf(0.001)));
		timeGroup.addOption(new CalcOption("unit.seconds", "s", BigDecimal.valueOf(1)));
		timeGroup.addOption(new CalcOption("unit.minutes", "min", BigDecimal.valueOf(60)));
		// Plain hours share NumericEngine.secondsPerHour with the hours-minutes-seconds option
		// that follows, so the two differ only in what the longer constructor is given.
		timeGroup.addOption(new CalcOption("unit.hours", "h", NumericEngine.secondsPerHour));
		// Shown as "h" like plain hours, but built with ResultFormat.DMS so its value is entered and
		// displayed as hours, minutes and seconds; it is the only time unit pre-selected.
		hoursMinutesSecondsUnit = new CalcOption("unit.hoursMinutesSeconds", "h", NumericEngine.secondsPerHour, BigDecimal.ZERO, false, false, ResultFormat.DMS);
		hoursMinutesSecondsUnit.setSelected(true);
		timeGroup.addOption(hoursMinutesSecondsUnit);
		// A day is 86400 s, a week 7 × 86400 = 604800 s, and a year 365 × 86400 = 31536000 s, with
		// no leap day.
		timeGroup.addOption(new CalcOption("unit.days", "d", BigDecimal.valueOf(86400)));
		timeGroup.addOption(new CalcOption("unit.weeks", "wk", BigDecimal.valueOf(604800)));
		timeGroup.addOption(new CalcOption("unit.years", "yr", BigDecimal.valueOf(31536000)));

		unitGroups.add(timeGroup);
	}
	
	/**
	 * {@link OptionGroup} for speed.
	 */
	public static final CalcOption metresPerSecondUnit;
	/**
	 * Like metresPerSecondUnit, these speed options are exposed as fields, and each is assigned
	 * exactly once inside the speed block.
	 */
	public static final CalcOption kilometresPerHourUnit;
	public static final CalcOption hoursPerKilometreUnit;
	static {
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal nauticalMileInMetres = BigDecimal.valueOf(1852);
		// The reference is km/h, not m/s: km/h carries ONE, so one metre per second is 3.6. The
		// rest follow from it: mi/h is 1609.344 / 1000 = 1.609344, knots is 1852 / 1000 = 1.852,
		// and ft/s is 0.3048 × 3.6 = 1.09728.
		BigDecimal metresPerSecond = BigDecimal.valueOf(3.6);
		BigDecimal milesPerHour = milesInMetres.divide(NumericEngine.thousand, NumericEngine.mathContext); 
		BigDecimal feetPerSecond = footInMetres.multiply(metresPerSecond, NumericEngine.mathContext);
		BigDecimal knots = nauticalMileInMetres.divide(NumericEngine.thousand, NumericEngine.mathContext); 
		OptionGroup speedGroup = new OptionGroup("unitGroup.speed");

		speedGroup.addOption(metresPerSecondUnit = new CalcOption("unit.metresPerSecond", "m/s", metresPerSecond));
		speedGroup.addOption(kilometresPerHourUnit = new CalcOption("unit.kilometresPerHour", "km/h", BigDecimal.ONE));
		speedGroup.addOption(new CalcOption("unit.feetPerSecond", "ft/s", feetPerSecond));
		speedGroup.addOption(new CalcOption("unit.milesPerHour", "mi/h", milesPerHour));
		// Hours per kilometre is the reciprocal of km/h, given coefficient ONE, zero offset, a
		// true fifth argument and ResultFormat.DMS. In this class the fifth argument is true only
		// here and for the four distance-per-volume fuel options.
		speedGroup.addOption(hoursPerKilometreUnit = new CalcOption("unit.hoursPerKilometre", "h/km", BigDecimal.ONE, BigDecimal.ZERO, true, false, ResultFormat.DMS));
		speedGroup.addOption(new CalcOption("unit.knots", "kn", knots));

		unitGroups.add(speedGroup);
	}
	
	/**
	 * {@link OptionGroup} for frequency.
	 */
	static {
		// Hertz is the reference, so cycles per second shares coefficient ONE with it.
		OptionGroup frequencyGroup = new OptionGroup("unitGroup.frequency");

		frequencyGroup.addOption(new CalcOption("unit.nanoherzes", "nHz", BigDecimal.valueOf(0.000000001)));
		frequencyGroup.addOption(new CalcOption("unit.microherzes", "\u03BCHz", BigDecimal.valueOf(0.000001)));
		frequencyGroup.addOption(new CalcOption("unit.milliherzes", "mHz", BigDecimal.valueOf(0.001)));
		frequencyGroup.addOption(new CalcOption("unit.herzes", "Hz", BigDecimal.valueOf(1)));
		frequencyGroup.addOption(new CalcOption("unit.kiloherzes", "kHz", BigDecimal.valueOf(1000)));
		frequencyGroup.addOption(new CalcOption("unit.megaherzes", "MHz", BigDecimal.valueOf(1000000)));
		frequencyGroup.addOption(new CalcOption("unit.gigaherzes", "GHz", BigDecimal.valueOf(1000000000)));
		frequencyGroup.addOption(new CalcOption("unit.cyclesPerSecond", "cps", BigDecimal.ONE));
		// One revolution per minute is 1/60 Hz. The division needs mathContext, because 1/60 has
		// no finite decimal expansion and BigDecimal.divide without a context would throw
		// ArithmeticException.
		frequencyGroup.addOption(new CalcOption("unit.revolutionsPerMinute", "rpm", BigDecimal.ONE.divide(NumericEngine.sixty, NumericEngine.mathContext)));
		// One radian per second is 1/(2π) Hz, formed as half divided by pi in a single rounded
		// division.
		frequencyGroup.addOption(new CalcOption("unit.radiansPerSecond", "rad/s", NumericEngine.half.divide(NumericEngine.pi, NumericEngine.mathContext)));
		// A degree per second is 1/360 of a revolution per second, so the coefficient is 1/360 Hz.
		frequencyGroup.addOption(new CalcOption("unit.degreesPerSecond", "rad/s", BigDecimal.ONE.divide(NumericEngine.threeSixty, NumericEngine.mathContext)));

		unitGroups.add(frequencyGroup);
	}
	
	/**
	 * {@link OptionGroup} for force.
	 */
	static {
		// Newtons are the reference. Pound-force is standard gravity times the pound converted
		// from grams to kilograms, g × 453.59237 / 1000; the multiply is exact, and only the final
		// division is rounded to mathContext.
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		BigDecimal tonImpInGrams = BigDecimal.valueOf(1.0160469088E6);
		BigDecimal tonUsInGrams = BigDecimal.valueOf(907184.74);
		BigDecimal poundForce = PhysicalConstants.standardGravity.multiply(poundInGrams).divide(NumericEngine.thousand, NumericEngine.mathContext); 
		OptionGroup forceGroup = new OptionGroup("unitGroup.force");

		forceGroup.addOption(new CalcOption("unit.micronewton", "\u03BCN", BigDecimal.valueOf(0.000001)));
		forceGroup.addOption(new CalcOption("unit.millinewton", "mN", BigDecimal.valueOf(0.001)));
		forceGroup.addOption(new CalcOption("unit.newton", "N", BigDecimal.valueOf(1)));
		forceGroup.addOption(new CalcOption("unit.kilonewton", "kN", BigDecimal.valueOf(1000)));
		forceGroup.addOption(new CalcOption("unit.meganewton", "MN", BigDecimal.valueOf(1000000)));
		// A pond is a gram-force, standardGravity / 1000 N. Kiloponds and megaponds scale it by
		// 1000, and the gram-, kilogram- and tonne-force entries repeat the same three
		// coefficients.
		forceGroup.addOption(new CalcOption("unit.ponds", "p", PhysicalConstants.standardGravity.divide(NumericEngine.thousand, NumericEngine.mathContext)));
		forceGroup.addOption(new CalcOption("unit.kiloponds", "kp", PhysicalConstants.standardGravity));
		forceGroup.addOption(new CalcOption("unit.megaponds", "Mp", PhysicalConstants.standardGravity.multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		forceGroup.addOption(new CalcOption("unit.gramForce", "g<sub>f</sub>", PhysicalConstants.standardGravity.divide(NumericEngine.thousand, NumericEngine.mathContext)));
		forceGroup.addOption(new CalcOption("unit.kilogramForce", "kg<sub>f</sub>", PhysicalConstants.standardGravity));
		forceGroup.addOption(new CalcOption("unit.tonneForce", "t<sub>f</sub>", PhysicalConstants.standardGravity.multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		forceGroup.addOption(new CalcOption("unit.poundForce", "lb<sub>f</sub>", poundForce));
		// The imperial and US tons-force apply the pound-force pattern to 1016046.9088 g and
		// 907184.74 g.
		forceGroup.addOption(new CalcOption("unit.tonForceImp", "t<sub>f</sub> (Imp)", PhysicalConstants.standardGravity.multiply(tonImpInGrams).divide(NumericEngine.thousand, NumericEngine.mathContext)));
		forceGroup.addOption(new CalcOption("unit.tonForceUS", "t<sub>f</sub> (US)", PhysicalConstants.standardGravity.multiply(tonUsInGrams).divide(NumericEngine.thousand, NumericEngine.mathContext)));
		// One dyne is 1E-5 N.
		forceGroup.addOption(new CalcOption("unit.dyne", "dyn", BigDecimal.valueOf(0.00001)));

		unitGroups.add(forceGroup);
	}
	
	/**
	 * {@link OptionGroup} for pressure.
	 */
	static {
		// Pascals are the reference. These locals repeat values from the distance and mass blocks,
		// and poundForce is rebuilt exactly as in the force block.
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal inchInMetres = BigDecimal.valueOf(0.0254);
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		BigDecimal poundForce = PhysicalConstants.standardGravity.multiply(poundInGrams).divide(NumericEngine.thousand, NumericEngine.mathContext); 
		BigDecimal atmosphere = BigDecimal.valueOf(101325);
		// Written as a string so every given digit of a millimetre of mercury in pascals is kept.
		BigDecimal mmHg = new BigDecimal("133.322387415");
		OptionGroup pressureGroup = new OptionGroup("unitGroup.pressure");

		pressureGroup.addOption(new CalcOption("unit.micropascals", "\u03BCPa", BigDecimal.valueOf(0.000001)));
		pressureGroup.addOption(new CalcOption("unit.millipascals", "mPa", BigDecimal.valueOf(0.001)));
		pressureGroup.addOption(new CalcOption("unit.pascals", "Pa", BigDecimal.valueOf(1)));
		pressureGroup.addOption(new CalcOption("unit.hectopascals", "hPa", BigDecimal.valueOf(100)));
		pressureGroup.addOption(new CalcOption("unit.kilopascals", "kPa", BigDecimal.valueOf(1000)));
		pressureGroup.addOption(new CalcOption("unit.atmospheres", "atm", atmosphere));	
		// One bar is 100000 Pa, so a millibar is 100 Pa, the same as a hectopascal, and a microbar
		// is 0.1 Pa.
		pressureGroup.addOption(new CalcOption("unit.microbars", "\u03BCBar", BigDecimal.valueOf(0.1)));
		pressureGroup.addOption(new CalcOption("unit.millibars", "mBar", BigDecimal.valueOf(100)));
		pressureGroup.addOption(new CalcOption("unit.bars", "Bar", BigDecimal.valueOf(100000)));
		// A torr is a 760th of an atmosphere, 101325 / 760 ≈ 133.3224 Pa, which is close to but
		// not equal to the mm Hg literal.
		pressureGroup.addOption(new CalcOption("unit.torrs", "Torr", atmosphere.divide(BigDecimal.valueOf(760), NumericEngine.mathContext)));
		// A technical atmosphere is one kilogram-force per square centimetre: standardGravity
		// newtons over 0.0001 m², hence the factor of 10000.
		pressureGroup.addOption(new CalcOption("unit.technicalAtmospheres", "at", PhysicalConstants.standardGravity.multiply(NumericEngine.tenThousand, NumericEngine.mathContext)));
		// Pound-force per square inch divides poundForce by 0.0254² = 0.00064516 m², about 6894.76
		// Pa. The kilo and mega variants multiply that rounded quotient by thousand and million
		// with no math context, so those products are exact.
		pressureGroup.addOption(new CalcOption("unit.poundsPerSquareInch", "lb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext)));
		pressureGroup.addOption(new CalcOption("unit.kilopoundsPerSquareInch", "klb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext).multiply(NumericEngine.thousand)));
		pressureGroup.addOption(new CalcOption("unit.megapoundsPerSquareInch", "Mlb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext).multiply(NumericEngine.million)));
		// The same scheme over 0.3048² = 0.09290304 m² gives about 47.88 Pa per pound-force per
		// square foot.
		pressureGroup.addOption(new CalcOption("unit.poundsPerSquareFoot", "lb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext)));
		pressureGroup.addOption(new CalcOption("unit.kilopoundsPerSquareFoot", "klb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext).multiply(NumericEngine.thousand)));
		pressureGroup.addOption(new CalcOption("unit.megapoundsPerSquareFoot", "Mlb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, NumericEngine.mathContext), NumericEngine.mathContext).multiply(NumericEngine.million)));
		pressureGroup.addOption(new CalcOption("unit.millimetresMercury", "mm Hg", mmHg));
		// An inch of mercury is 25.4 millimetres of mercury: mmHg × 0.0254 × 1000, about 3386.39
		// Pa.
		pressureGroup.addOption(new CalcOption("unit.inchesMercury", "in Hg", mmHg.multiply(inchInMetres,  NumericEngine.mathContext).multiply(NumericEngine.thousand, NumericEngine.mathContext)));

		unitGroups.add(pressureGroup);
	}
	
	/**
	 * {@link OptionGroup} for energy.
	 */
	static {
		// Joules are the reference; calorieJoules is the 4.1868 J calorie, and kilocalories
		// multiply it by 1000.
		BigDecimal calorieJoules = BigDecimal.valueOf(4.1868);
		BigDecimal btuJoules = BigDecimal.valueOf(1055.05585262);
		BigDecimal footPoundForceJoules = new BigDecimal("1.3558179483314004");
		OptionGroup energyGroup = new OptionGroup("unitGroup.energy");

		energyGroup.addOption(new CalcOption("unit.microjoules", "\u03BCJ", BigDecimal.valueOf(0.000001)));
		energyGroup.addOption(new CalcOption("unit.millijoules", "mJ", BigDecimal.valueOf(0.001)));
		energyGroup.addOption(new CalcOption("unit.joules", "J", BigDecimal.valueOf(1)));
		energyGroup.addOption(new CalcOption("unit.kilojoules", "kJ", BigDecimal.valueOf(1000)));
		energyGroup.addOption(new CalcOption("unit.megajoules", "MJ", BigDecimal.valueOf(1000000)));
		// Newton metres share the joule's coefficient ONE.
		energyGroup.addOption(new CalcOption("unit.newtonMetres", "Nm", BigDecimal.valueOf(1)));
		// A watt hour is 3600 J, taken from secondsPerHour. The megawatt-hour value on a later
		// line is given as a string, because 3600000000 is too large to be written as an int
		// literal.
		energyGroup.addOption(new CalcOption("unit.wattHours", "Wh", NumericEngine.secondsPerHour));
		energyGroup.addOption(new CalcOption("unit.kilowattHours", "kWh", BigDecimal.valueOf(3600000)));
		energyGroup.addOption(new CalcOption("unit.megawattHours", "MWh", new BigDecimal("3600000000")));
		energyGroup.addOption(new CalcOption("unit.calories", "cal", calorieJoules));
		energyGroup.addOption(new CalcOption("unit.kilocalories", "kcal", calorieJoules.multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		energyGroup.addOption(new CalcOption("unit.footPoundsForce", "ft\u00b7lb<sub>f</sub>", footPoundForceJoules));
		energyGroup.addOption(new CalcOption("unit.britishThermalUnits", "BTU", btuJoules));
		// A therm is 100000 BTU: 1055.05585262 × 100000 = 105505585.262 J.
		energyGroup.addOption(new CalcOption("unit.therms", "thm", btuJoules.multiply(NumericEngine.hundredThousand, NumericEngine.mathContext)));
		energyGroup.addOption(new CalcOption("unit.horsepowerHours", "hph", BigDecimal.valueOf(2647795.5)));
		energyGroup.addOption(new CalcOption("unit.barrelsOfOilEquivalent", "BOE", new BigDecimal("6119324800")));
		energyGroup.addOption(new CalcOption("unit.tonnesOfOilEquivalent", "toe", new BigDecimal("41868000000")));
		// A tonne of TNT is 4184000000 J, and the kilo and mega entries each scale it by 1000.
		energyGroup.addOption(new CalcOption("unit.tonnesOfTNT", "ton", new BigDecimal("4184000000")));
		energyGroup.addOption(new CalcOption("unit.kilotonnesOfTNT", "kton", new BigDecimal("4184000000000")));
		energyGroup.addOption(new CalcOption("unit.megatonnesOfTNT", "Mton", new BigDecimal("4184000000000000")));
		energyGroup.addOption(new CalcOption("unit.ergs", "erg", BigDecimal.valueOf(0.0000001)));

		unitGroups.add(energyGroup);
	}
	
	/**
	 * {@link OptionGroup} for power.
	 */
	static {
		// Watts are the reference. These locals repeat the energy block's BTU and foot-pound-force
		// values, and one calorie per second is 4.1868 W.
		BigDecimal btuJoules = BigDecimal.valueOf(1055.05585262);
		BigDecimal footPoundForceJoules = new BigDecimal("1.3558179483314004");
		BigDecimal caloriesPerSecond = BigDecimal.valueOf(4.1868); 
		// Per-hour units divide the per-second value by 3600, so one cal/h is 4.1868 / 3600 =
		// 0.001163 W.
		BigDecimal caloriesPerHour = caloriesPerSecond.divide(NumericEngine.secondsPerHour, NumericEngine.mathContext); 
		OptionGroup powerGroup = new OptionGroup("unitGroup.power");

		powerGroup.addOption(new CalcOption("unit.watts", "W", BigDecimal.valueOf(1)));
		powerGroup.addOption(new CalcOption("unit.kilowatts", "kW", BigDecimal.valueOf(1000)));
		powerGroup.addOption(new CalcOption("unit.megawatts", "MW", BigDecimal.valueOf(1000000)));
		powerGroup.addOption(new CalcOption("unit.gigawatts", "GW", BigDecimal.valueOf(1000000000)));
		// One joule per hour is 1/3600 W, rounded by mathContext because the quotient does not
		// terminate.
		powerGroup.addOption(new CalcOption("unit.joulesPerHour", "J/h", BigDecimal.ONE.divide(NumericEngine.secondsPerHour, NumericEngine.mathContext)));
		// Coefficient is 1/3600 multiplied by 1000.
		powerGroup.addOption(new CalcOption("unit.kilojoulesPerHour", "kJ/h", BigDecimal.ONE.divide(NumericEngine.secondsPerHour, NumericEngine.mathContext).multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		powerGroup.addOption(new CalcOption("unit.caloriesPerSecond", "cal/s", caloriesPerSecond));
		powerGroup.addOption(new CalcOption("unit.caloriesPerHour", "cal/h", caloriesPerHour));
		powerGroup.addOption(new CalcOption("unit.kilocaloriesPerSecond", "kcal/s", caloriesPerSecond.multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		powerGroup.addOption(new CalcOption("unit.kilocaloriesPerHour", "kcal/h", caloriesPerHour.multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		// Mechanical horsepower (745.699872 W) and, on the next line, metric horsepower (735.49875
		// W) are literals.
		powerGroup.addOption(new CalcOption("unit.horsePowersMech", "hp(l)", BigDecimal.valueOf(745.699872)));
		powerGroup.addOption(new CalcOption("unit.horsePowersMet", "hp(M)", BigDecimal.valueOf(735.49875)));
		powerGroup.addOption(new CalcOption("unit.britishThermalUnitsPerHour", "BTU/h", btuJoules.divide(NumericEngine.secondsPerHour, NumericEngine.mathContext)));
		// A foot-pound-force per second is as many watts as a foot-pound-force is joules, so the
		// energy coefficient is reused unchanged.
		powerGroup.addOption(new CalcOption("unit.footPoundsForcePerSecond", "ft\u00b7lb<sub>f</sub>/s", footPoundForceJoules));

		unitGroups.add(powerGroup);
	}
	
	/**
	 * {@link OptionGroup} for temperature.
	 */
	public static final CalcOption centigradeUnit;
	public static final CalcOption fahrenheitUnit;
	public static final CalcOption reaumurUnit;
	public static final CalcOption delisleUnit;
	static {
		// The kelvin is the reference, with coefficient 1 and no offset. Each offset scale's pair
		// satisfies kelvin = (value + offset) × coefficient; for example, 32 °F gives (32 +
		// 459.67) × 5/9 = 273.15 K.
		BigDecimal kelvinOffset = BigDecimal.valueOf(273.15);
		OptionGroup temperatureGroup = new OptionGroup("unitGroup.temperature");

		// Celsius has coefficient ONE and offset 273.15, so 0 °C corresponds to 273.15 K; it is
		// kept in centigradeUnit for direct access, as Fahrenheit, Réaumur and Delisle are below.
		temperatureGroup.addOption(centigradeUnit = new CalcOption("unit.degreesCentigrade", "\u00B0C", BigDecimal.ONE, kelvinOffset, false, false, ResultFormat.STANDARD));
		temperatureGroup.addOption(new CalcOption("unit.kelvin", "K", BigDecimal.valueOf(1)));
		temperatureGroup.addOption(fahrenheitUnit = new CalcOption("unit.degreesFarnheit", "\u00B0F", NumericEngine.five.divide(NumericEngine.nine, NumericEngine.mathContext), BigDecimal.valueOf(459.67), false, false, ResultFormat.STANDARD));
		// Rankine shares Fahrenheit's 5/9 degree size but starts at absolute zero, so it uses the
		// short constructor with no offset.
		temperatureGroup.addOption(new CalcOption("unit.degreesRankine", "\u00B0R", NumericEngine.five.divide(NumericEngine.nine, NumericEngine.mathContext)));
		// For Newton, a degree is 100/33 K and the offset is 273.15 × 33/100 = 90.1395, so 0 °N
		// gives 90.1395 × 100/33 = 273.15 K.
		temperatureGroup.addOption(new CalcOption("unit.degreesNewton", "\u00B0N", NumericEngine.hundred.divide(NumericEngine.thirtyThree, NumericEngine.mathContext), kelvinOffset.multiply(NumericEngine.thirtyThree, NumericEngine.mathContext).divide(NumericEngine.hundred, NumericEngine.mathContext), false, false, ResultFormat.STANDARD));
		// For Réaumur, a degree is 5/4 K and the offset is 273.15 × 4/5 = 218.52, so 80 °Ré gives
		// (80 + 218.52) × 5/4 = 373.15 K.
		temperatureGroup.addOption(reaumurUnit = new CalcOption("unit.degreesReaumur", "\u00B0R\u00e9", NumericEngine.five.divide(NumericEngine.four, NumericEngine.mathContext), kelvinOffset.multiply(NumericEngine.four, NumericEngine.mathContext).divide(NumericEngine.five, NumericEngine.mathContext), false, false, ResultFormat.STANDARD));
		// Rømer puts water's freezing point at 7.5, so the offset is 273.15 × 21/40 − 7.5 =
		// 135.90375, and 7.5 °Rø gives (7.5 + 135.90375) × 40/21 = 273.15 K.
		temperatureGroup.addOption(new CalcOption("unit.degreesRomer", "\u00B0R\u00f8", NumericEngine.forty.divide(NumericEngine.twentyOne, NumericEngine.mathContext), kelvinOffset.multiply(NumericEngine.twentyOne, NumericEngine.mathContext).divide(NumericEngine.forty, NumericEngine.mathContext).subtract(BigDecimal.valueOf(7.5), NumericEngine.mathContext), false, false, ResultFormat.STANDARD));
		// Delisle counts downward from the boiling point: kelvin = 373.15 − value × 2/3 = (559.725
		// − value) × 2/3. It is the only option here with a true sixth argument, and its offset is
		// 373.15 × 3/2 = 559.725; e.g. 150 °De gives 409.725 × 2/3 = 273.15 K.
		temperatureGroup.addOption(delisleUnit = new CalcOption("unit.degreesDelisle", "\u00B0De", NumericEngine.two.divide(NumericEngine.three, NumericEngine.mathContext), BigDecimal.valueOf(373.15).multiply(NumericEngine.three, NumericEngine.mathContext).divide(NumericEngine.two, NumericEngine.mathContext), false, true, ResultFormat.STANDARD));

		unitGroups.add(temperatureGroup);
	}

	/**
	 * {@link OptionGroup} for fuel consumption.
	 */
	static {
		// Litres per 100 km is the reference. The km/l coefficient of 100 matches 100 / (km per
		// litre) = l/100 km, so 20 km/l corresponds to 5 l/100 km.
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal gallonImpInLitres = BigDecimal.valueOf(4.54609);
		BigDecimal gallonUsInLitres = BigDecimal.valueOf(3.785411784);
		OptionGroup fuelGroup = new OptionGroup("unitGroup.fuelConsumption");

		fuelGroup.addOption(new CalcOption("unit.litresPer100km", "l/100 km", BigDecimal.valueOf(1)));
		// Litres per 100 miles converts with 1000 / 1609.344 ≈ 0.621371, the number of 100-km
		// stretches in 100 miles' worth of kilometres per mile ratio.
		fuelGroup.addOption(new CalcOption("unit.litresPer100mi", "l/100 mi", BigDecimal.ONE.divide(milesInMetres, NumericEngine.mathContext).multiply(NumericEngine.thousand, NumericEngine.mathContext)));
		fuelGroup.addOption(new CalcOption("unit.kilometresPerLitre", "km/l", NumericEngine.hundred, BigDecimal.ZERO, true, false, ResultFormat.STANDARD));
		// Miles per litre uses 100000 / 1609.344 ≈ 62.1371, the km/l constant 100 restated for
		// miles; the per-gallon lines multiply that by the gallon's litres, e.g. 62.1371 ×
		// 3.785411784 ≈ 235.215 for US gallons.
		fuelGroup.addOption(new CalcOption("unit.milesPerLitre", "mi/l", NumericEngine.hundredThousand.divide(milesInMetres, NumericEngine.mathContext), BigDecimal.ZERO, true, false, ResultFormat.STANDARD));
		fuelGroup.addOption(new CalcOption("unit.milesPerGallonImp", "mi/gal (Imp)", NumericEngine.hundredThousand.divide(milesInMetres, NumericEngine.mathContext).multiply(gallonImpInLitres, NumericEngine.mathContext), BigDecimal.ZERO, true, false, ResultFormat.STANDARD));
		fuelGroup.addOption(new CalcOption("unit.milesPerGallonUS", "mi/gal (US)", NumericEngine.hundredThousand.divide(milesInMetres, NumericEngine.mathContext).multiply(gallonUsInLitres, NumericEngine.mathContext), BigDecimal.ZERO, true, false, ResultFormat.STANDARD));

		unitGroups.add(fuelGroup);
	}
	
	/**
	 * {@link OptionGroup} for data sizes.
	 */
	static {
		// Bytes are the reference; the byte multiples are successive powers of
		// NumericEngine.binaryKilo, and pow(int) without a math context keeps them exact.
		OptionGroup dataGroup = new OptionGroup("unitGroup.dataSizes");

		dataGroup.addOption(new CalcOption("unit.bytes", "B", BigDecimal.ONE));
		dataGroup.addOption(new CalcOption("unit.kilobytes", "kB", NumericEngine.binaryKilo));
		dataGroup.addOption(new CalcOption("unit.megabytes", "MB", NumericEngine.binaryKilo.pow(2)));
		dataGroup.addOption(new CalcOption("unit.gigabytes", "GB", NumericEngine.binaryKilo.pow(3)));
		dataGroup.addOption(new CalcOption("unit.terabytes", "TB", NumericEngine.binaryKilo.pow(4)));
		dataGroup.addOption(new CalcOption("unit.petabytes", "PB", NumericEngine.binaryKilo.pow(5)));
		// A bit is an eighth of a byte, so each bit coefficient is the matching byte coefficient
		// divided by eight with mathContext.
		dataGroup.addOption(new CalcOption("unit.bits", "b", BigDecimal.ONE.divide(NumericEngine.eight, NumericEngine.mathContext)));
		dataGroup.addOption(new CalcOption("unit.kilobits", "kb", NumericEngine.binaryKilo.divide(NumericEngine.eight, NumericEngine.mathContext)));
		dataGroup.addOption(new CalcOption("unit.megabits", "Mb", NumericEngine.binaryKilo.pow(2).divide(NumericEngine.eight, NumericEngine.mathContext)));
		dataGroup.addOption(new CalcOption("unit.gigabits", "Gb", NumericEngine.binaryKilo.pow(3).divide(NumericEngine.eight, NumericEngine.mathContext)));

		// Data sizes are the last of the fourteen groups, so they sit at the end of unitGroups.
		unitGroups.add(dataGroup);
	}
	
	/**
	 * Convenience field
	 */
	public static final CalcOption gramUnit;
	/**
	 * Set once in the mass block, to the gram option (the mass group's reference unit) and the
	 * kilogram option (1000 times it).
	 */
	public static final CalcOption kilogramUnit;
}
