package lornerix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit Registry class. Contains a list of UnitGroups and definitions of all
 * Unit categories with all units and their respected coefficient.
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
	 * Shared BigDecimal zero for package users; the blocks here use BigDecimal.ZERO instead.
	 */
	static final BigDecimal zero = new BigDecimal(0); 
	
	/**
	 * List of grouped units ordered by physical meaning.
	 */
	public static List unitGroups = new ArrayList();

	/**
	 * {@link UnitGroup} for distance.
	 */
	static {
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal inchInMetres = BigDecimal.valueOf(0.0254);
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal nauticalMileInMetres = BigDecimal.valueOf(1852);
		BigDecimal auInMetres = new BigDecimal("149597870700");
		// One parsec is 648000 / π astronomical units, computed here with the shared math context
		// rather than written as a literal, so its precision follows Converter.mathContext.
		BigDecimal parsecInMetres = BigDecimal.valueOf(648000).divide(Converter.pi, Converter.mathContext).multiply(auInMetres, Converter.mathContext);
		
		UnitGroup distanceGroup = new UnitGroup("unitGroup.distance");

		distanceGroup.addOption(new Unit("unit.nanometres", "nm", BigDecimal.valueOf(0.000000001)));
		distanceGroup.addOption(new Unit("unit.micrometres", "\u03BCm", BigDecimal.valueOf(0.000001)));
		distanceGroup.addOption(new Unit("unit.millimetres", "mm", BigDecimal.valueOf(0.001)));
		distanceGroup.addOption(new Unit("unit.centimetres", "cm", BigDecimal.valueOf(0.01)));
		distanceGroup.addOption(new Unit("unit.decimetres", "dm", BigDecimal.valueOf(0.1)));
		distanceGroup.addOption(new Unit("unit.metres", "m", BigDecimal.ONE));
		distanceGroup.addOption(new Unit("unit.kilometres", "km", BigDecimal.valueOf(1000)));
		distanceGroup.addOption(new Unit("unit.thous", "th", BigDecimal.valueOf(0.0000254)));
		distanceGroup.addOption(new Unit("unit.inches", "in", inchInMetres));
		distanceGroup.addOption(new Unit("unit.feet", "ft", footInMetres));
		distanceGroup.addOption(new Unit("unit.yards", "yd", BigDecimal.valueOf(0.9144)));
		distanceGroup.addOption(new Unit("unit.chains", "ch", BigDecimal.valueOf(20.1168)));
		distanceGroup.addOption(new Unit("unit.furlongs", "fur", BigDecimal.valueOf(201.168)));
		distanceGroup.addOption(new Unit("unit.miles", "mi", milesInMetres));
		distanceGroup.addOption(new Unit("unit.fathoms", "ftm", BigDecimal.valueOf(1.8288)));
		distanceGroup.addOption(new Unit("unit.cables", "cab", BigDecimal.valueOf(185.2)));
		distanceGroup.addOption(new Unit("unit.milesNautic", "nmi", nauticalMileInMetres));
		distanceGroup.addOption(new Unit("unit.atronomicalUnits", "au", auInMetres));
		// A string literal keeps all 16 digits exact; the au above is built from a string for the
		// same reason.
		distanceGroup.addOption(new Unit("unit.lightYears", "ly", new BigDecimal("9460730472580800")));
		distanceGroup.addOption(new Unit("unit.parsecs", "pc", parsecInMetres));
		
		unitGroups.add(distanceGroup);
	}
	
	/**
	 * {@link UnitGroup} for area.
	 */
	static {
		UnitGroup areaGroup = new UnitGroup("unitGroup.area");

		areaGroup.addOption(new Unit("unit.squareMillimetres", "mm<sup>2</sup>", BigDecimal.valueOf(0.000001)));
		areaGroup.addOption(new Unit("unit.squareCentimetres", "cm<sup>2</sup>", BigDecimal.valueOf(0.0001)));
		areaGroup.addOption(new Unit("unit.squareMetres", "m<sup>2</sup>", BigDecimal.valueOf(1)));
		areaGroup.addOption(new Unit("unit.ares", "a", BigDecimal.valueOf(100)));
		areaGroup.addOption(new Unit("unit.hectares", "ha", BigDecimal.valueOf(10000)));
		areaGroup.addOption(new Unit("unit.squareKilometres", "km<sup>2</sup>", BigDecimal.valueOf(1000000)));
		areaGroup.addOption(new Unit("unit.squareInches", "in<sup>2</sup>", BigDecimal.valueOf(0.00064516)));
		areaGroup.addOption(new Unit("unit.squareFeet", "ft<sup>2</sup>", BigDecimal.valueOf(0.09290304)));
		areaGroup.addOption(new Unit("unit.squareYards", "yd<sup>2</sup>", BigDecimal.valueOf(0.83612736)));
		areaGroup.addOption(new Unit("unit.acres", "ac", BigDecimal.valueOf(4046.8564224)));
		areaGroup.addOption(new Unit("unit.squareMiles", "mi<sup>2</sup>", BigDecimal.valueOf(2589988.110336)));

		unitGroups.add(areaGroup);
	}
	
	/**
	 * {@link UnitGroup} for volume.
	 */
	static {
		BigDecimal gallonImpInLitres = BigDecimal.valueOf(4.54609);
		BigDecimal gallonUsInLitres = BigDecimal.valueOf(3.785411784);
		UnitGroup volumeGroup = new UnitGroup("unitGroup.volume");
		
		volumeGroup.addOption(new Unit("unit.cubicCentimetres", "cm<sup>3</sup>", BigDecimal.valueOf(0.001)));
		// Litres are the volume base, so 1 ml and 1 cm³ both carry 0.001.
		volumeGroup.addOption(new Unit("unit.millilitres", "ml", BigDecimal.valueOf(0.001)));
		volumeGroup.addOption(new Unit("unit.litres", "l", BigDecimal.valueOf(1)));
		volumeGroup.addOption(new Unit("unit.cubicDecimetres", "dm<sup>3</sup>", BigDecimal.valueOf(1)));
		volumeGroup.addOption(new Unit("unit.hectolitres", "hl", BigDecimal.valueOf(100)));
		// One cubic metre is 1000 litres.
		volumeGroup.addOption(new Unit("unit.cubicMetres", "m<sup>3</sup>", BigDecimal.valueOf(1000)));
		volumeGroup.addOption(new Unit("unit.cubicInches", "in<sup>3</sup>", BigDecimal.valueOf(0.016387064)));
		volumeGroup.addOption(new Unit("unit.cubicFeet", "ft<sup>3</sup>", BigDecimal.valueOf(28.316846592)));
		volumeGroup.addOption(new Unit("unit.cubicYards", "yd<sup>3</sup>", BigDecimal.valueOf(764.554857984)));
		volumeGroup.addOption(new Unit("unit.ouncesImp", "fl oz (Imp)", BigDecimal.valueOf(0.0284130625)));
		volumeGroup.addOption(new Unit("unit.pintImp", "pt (Imp)", BigDecimal.valueOf(0.56826125)));
		volumeGroup.addOption(new Unit("unit.gallonImp", "gal (Imp)", gallonImpInLitres));
		volumeGroup.addOption(new Unit("unit.ouncesUS", "fl oz (US)", BigDecimal.valueOf(0.0295735295625)));
		volumeGroup.addOption(new Unit("unit.pintUS", "pt (US)", BigDecimal.valueOf(0.473176473)));
		volumeGroup.addOption(new Unit("unit.gallonUS", "gal (US)", gallonUsInLitres));

		unitGroups.add(volumeGroup);
	}
	
	/**
	 * {@link UnitGroup} for mass.
	 */
	static {
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		// 2240 lb expressed in grams; the US ton below is 2000 lb.
		BigDecimal tonImpInGrams = BigDecimal.valueOf(1.0160469088E6);
		BigDecimal tonUsInGrams = BigDecimal.valueOf(907184.74);
		UnitGroup massGroup = new UnitGroup("unitGroup.mass");

		massGroup.addOption(new Unit("unit.micrograms", "\u03BCg", BigDecimal.valueOf(0.000001)));
		massGroup.addOption(new Unit("unit.milligrams", "mg", BigDecimal.valueOf(0.001)));
		// Both assignments target blank finals declared at the end of the class; a static block
		// may assign them before their declaration, and each must be assigned exactly once.
		massGroup.addOption(gramUnit = new Unit("unit.grams", "g", BigDecimal.valueOf(1)));
		massGroup.addOption(kilogramUnit = new Unit("unit.kilograms", "kg", BigDecimal.valueOf(1000)));
		massGroup.addOption(new Unit("unit.tonnes", "t", BigDecimal.valueOf(1000000)));
		massGroup.addOption(new Unit("unit.ounces", "oz", BigDecimal.valueOf(28.349523125)));
		massGroup.addOption(new Unit("unit.pounds", "lb", poundInGrams));
		massGroup.addOption(new Unit("unit.stones", "st", BigDecimal.valueOf(6350.29318)));
		massGroup.addOption(new Unit("unit.quarters", "qr", BigDecimal.valueOf(12700.58636)));
		massGroup.addOption(new Unit("unit.hundredweightImp", "cwt (Imp)", BigDecimal.valueOf(50802.34544)));
		massGroup.addOption(new Unit("unit.hundredweightUS", "cwt (US)", BigDecimal.valueOf(45359.237)));
		massGroup.addOption(new Unit("unit.TonsImp", "t (Imp)", tonImpInGrams));
		massGroup.addOption(new Unit("unit.TonsUS", "t (US)", tonUsInGrams));
		massGroup.addOption(new Unit("unit.carats", "ct", BigDecimal.valueOf(0.2)));
		massGroup.addOption(new Unit("unit.troyOunces", "oz t", BigDecimal.valueOf(31.1034768)));

		unitGroups.add(massGroup);
	}

	/**
	 * {@link UnitGroup} for time.
	 */
	public static final Unit hoursMinutesSecondsUnit;
	static {
		UnitGroup timeGroup = new UnitGroup("unitGroup.time");

		timeGroup.addOption(new Unit("unit.microseconds", "\u03BCs", BigDecimal.valueOf(0.000001)));
		timeGroup.addOption(new Unit("unit.milliseconds", "ms", BigDecimal.valueOf(0.001)));
		timeGroup.addOption(new Unit("unit.seconds", "s", BigDecimal.valueOf(1)));
		timeGroup.addOption(new Unit("unit.minutes", "min", BigDecimal.valueOf(60)));
		timeGroup.addOption(new Unit("unit.hours", "h", BigDecimal.valueOf(3600)));
		// Shown as "h" like plain hours, but built with AngleMode.DMS so its value is entered and
		// displayed as hours, minutes and seconds; it is the only time unit pre-selected.
		hoursMinutesSecondsUnit = new Unit("unit.hoursMinutesSeconds", "h", BigDecimal.valueOf(3600), BigDecimal.ZERO, false, false, AngleMode.DMS);
		hoursMinutesSecondsUnit.setSelected(true);
		timeGroup.addOption(hoursMinutesSecondsUnit);
		timeGroup.addOption(new Unit("unit.days", "d", BigDecimal.valueOf(86400)));
		timeGroup.addOption(new Unit("unit.weeks", "wk", BigDecimal.valueOf(604800)));
		timeGroup.addOption(new Unit("unit.years", "yr", BigDecimal.valueOf(31536000)));

		unitGroups.add(timeGroup);
	}
	
	/**
	 * {@link UnitGroup} for speed.
	 */
	public static final Unit metresPerSecondUnit;
	public static final Unit kilometresPerHourUnit;
	public static final Unit hoursPerKilometreUnit;
	static {
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal nauticalMileInMetres = BigDecimal.valueOf(1852);
		BigDecimal metresPerSecond = BigDecimal.valueOf(3.6);
		// 1 mi = 1609.344 m, divided by 1000 gives 1.609344, the km/h value of 1 mi/h; knots below
		// use 1852 / 1000 = 1.852 the same way.
		BigDecimal milesPerHour = milesInMetres.divide(Converter.thousand, Converter.mathContext); 
		// 0.3048 m/s times 3.6 gives 1.09728 km/h for 1 ft/s.
		BigDecimal feetPerSecond = footInMetres.multiply(metresPerSecond, Converter.mathContext);
		BigDecimal knots = nauticalMileInMetres.divide(Converter.thousand, Converter.mathContext); 
		UnitGroup speedGroup = new UnitGroup("unitGroup.speed");

		// The speed base is km/h, not m/s: 1 m/s equals 3.6 km/h, so metresPerSecond holds 3.6 as
		// a coefficient, not a speed of one metre per second.
		speedGroup.addOption(metresPerSecondUnit = new Unit("unit.metresPerSecond", "m/s", metresPerSecond));
		speedGroup.addOption(kilometresPerHourUnit = new Unit("unit.kilometresPerHour", "km/h", BigDecimal.ONE));
		speedGroup.addOption(new Unit("unit.feetPerSecond", "ft/s", feetPerSecond));
		speedGroup.addOption(new Unit("unit.milesPerHour", "mi/h", milesPerHour));
		// Uses coefficient one with the first flag set, the same flag the km/l and mpg units
		// carry, so its value is read as the inverse of km/h rather than a multiple of it; 12
		// min/km (0.2 h/km) pairs with 5 km/h. DMS mode lets the pace be entered as h:min:s.
		speedGroup.addOption(hoursPerKilometreUnit = new Unit("unit.hoursPerKilometre", "h/km", BigDecimal.ONE, BigDecimal.ZERO, true, false, AngleMode.DMS));
		speedGroup.addOption(new Unit("unit.knots", "kn", knots));

		unitGroups.add(speedGroup);
	}
	
	/**
	 * {@link UnitGroup} for frequency.
	 */
	static {
		UnitGroup frequencyGroup = new UnitGroup("unitGroup.frequency");

		frequencyGroup.addOption(new Unit("unit.nanoherzes", "nHz", BigDecimal.valueOf(0.000000001)));
		frequencyGroup.addOption(new Unit("unit.microherzes", "\u03BCHz", BigDecimal.valueOf(0.000001)));
		frequencyGroup.addOption(new Unit("unit.milliherzes", "mHz", BigDecimal.valueOf(0.001)));
		frequencyGroup.addOption(new Unit("unit.herzes", "Hz", BigDecimal.valueOf(1)));
		frequencyGroup.addOption(new Unit("unit.kiloherzes", "kHz", BigDecimal.valueOf(1000)));
		frequencyGroup.addOption(new Unit("unit.megaherzes", "MHz", BigDecimal.valueOf(1000000)));
		frequencyGroup.addOption(new Unit("unit.gigaherzes", "GHz", BigDecimal.valueOf(1000000000)));
		frequencyGroup.addOption(new Unit("unit.cyclesPerSecond", "cps", BigDecimal.ONE));
		// Frequency base is hertz: 1 rpm is 1/60 Hz, one revolution per 60 s.
		frequencyGroup.addOption(new Unit("unit.revolutionsPerMinute", "rpm", BigDecimal.ONE.divide(Converter.sixty, Converter.mathContext)));
		// One radian per second is 1/(2π) Hz, written as half divided by π.
		frequencyGroup.addOption(new Unit("unit.radiansPerSecond", "rad/s", Converter.half.divide(Converter.pi, Converter.mathContext)));
		// One degree per second is 1/360 Hz.
		frequencyGroup.addOption(new Unit("unit.degreesPerSecond", "rad/s", BigDecimal.ONE.divide(Converter.threeSixty, Converter.mathContext)));

		unitGroups.add(frequencyGroup);
	}
	
	/**
	 * {@link UnitGroup} for force.
	 */
	static {
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		BigDecimal tonImpInGrams = BigDecimal.valueOf(1.0160469088E6);
		BigDecimal tonUsInGrams = BigDecimal.valueOf(907184.74);
		// Standard gravity times grams of a pound, divided by 1000 to get kilograms, gives newtons
		// per pound-force, about 4.448.
		BigDecimal poundForce = PhysicalConstants.standardGravity.multiply(poundInGrams).divide(Converter.thousand, Converter.mathContext); 
		UnitGroup forceGroup = new UnitGroup("unitGroup.force");

		forceGroup.addOption(new Unit("unit.micronewton", "\u03BCN", BigDecimal.valueOf(0.000001)));
		forceGroup.addOption(new Unit("unit.millinewton", "mN", BigDecimal.valueOf(0.001)));
		forceGroup.addOption(new Unit("unit.newton", "N", BigDecimal.valueOf(1)));
		forceGroup.addOption(new Unit("unit.kilonewton", "kN", BigDecimal.valueOf(1000)));
		forceGroup.addOption(new Unit("unit.meganewton", "MN", BigDecimal.valueOf(1000000)));
		// A pond is a gram-force, 1/1000 of a kilopond, so it shares the g_f coefficient below.
		forceGroup.addOption(new Unit("unit.ponds", "p", PhysicalConstants.standardGravity.divide(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.kiloponds", "kp", PhysicalConstants.standardGravity));
		forceGroup.addOption(new Unit("unit.megaponds", "Mp", PhysicalConstants.standardGravity.multiply(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.gramForce", "g<sub>f</sub>", PhysicalConstants.standardGravity.divide(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.kilogramForce", "kg<sub>f</sub>", PhysicalConstants.standardGravity));
		forceGroup.addOption(new Unit("unit.tonneForce", "t<sub>f</sub>", PhysicalConstants.standardGravity.multiply(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.poundForce", "lb<sub>f</sub>", poundForce));
		forceGroup.addOption(new Unit("unit.tonForceImp", "t<sub>f</sub> (Imp)", PhysicalConstants.standardGravity.multiply(tonImpInGrams).divide(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.tonForceUS", "t<sub>f</sub> (US)", PhysicalConstants.standardGravity.multiply(tonUsInGrams).divide(Converter.thousand, Converter.mathContext)));
		forceGroup.addOption(new Unit("unit.dyne", "dyn", BigDecimal.valueOf(0.00001)));

		unitGroups.add(forceGroup);
	}
	
	/**
	 * {@link UnitGroup} for pressure.
	 */
	static {
		BigDecimal footInMetres = BigDecimal.valueOf(0.3048);
		BigDecimal inchInMetres = BigDecimal.valueOf(0.0254);
		BigDecimal poundInGrams = BigDecimal.valueOf(453.59237);
		BigDecimal poundForce = PhysicalConstants.standardGravity.multiply(poundInGrams).divide(Converter.thousand, Converter.mathContext); 
		BigDecimal atmosphere = BigDecimal.valueOf(101325);
		BigDecimal mmHg = new BigDecimal("133.322387415");
		UnitGroup pressureGroup = new UnitGroup("unitGroup.pressure");

		pressureGroup.addOption(new Unit("unit.micropascals", "\u03BCPa", BigDecimal.valueOf(0.000001)));
		pressureGroup.addOption(new Unit("unit.millipascals", "mPa", BigDecimal.valueOf(0.001)));
		pressureGroup.addOption(new Unit("unit.pascals", "Pa", BigDecimal.valueOf(1)));
		pressureGroup.addOption(new Unit("unit.hectopascals", "hPa", BigDecimal.valueOf(100)));
		pressureGroup.addOption(new Unit("unit.kilopascals", "kPa", BigDecimal.valueOf(1000)));
		pressureGroup.addOption(new Unit("unit.atmospheres", "atm", atmosphere));	
		pressureGroup.addOption(new Unit("unit.microbars", "\u03BCBar", BigDecimal.valueOf(0.1)));
		pressureGroup.addOption(new Unit("unit.millibars", "mBar", BigDecimal.valueOf(100)));
		pressureGroup.addOption(new Unit("unit.bars", "Bar", BigDecimal.valueOf(100000)));
		// A torr is one 760th of a standard atmosphere, about 133.32 Pa.
		pressureGroup.addOption(new Unit("unit.torrs", "Torr", atmosphere.divide(BigDecimal.valueOf(760), Converter.mathContext)));
		// One technical atmosphere is one kilogram-force per square centimetre: g × 10000 Pa.
		pressureGroup.addOption(new Unit("unit.technicalAtmospheres", "at", PhysicalConstants.standardGravity.multiply(Converter.tenThousand, Converter.mathContext)));
		// Newtons per pound-force over square metres per square inch give pascals per psi, about
		// 6894.76.
		pressureGroup.addOption(new Unit("unit.poundsPerSquareInch", "lb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, Converter.mathContext), Converter.mathContext)));
		pressureGroup.addOption(new Unit("unit.kilopoundsPerSquareInch", "klb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, Converter.mathContext), Converter.mathContext).multiply(Converter.thousand)));
		pressureGroup.addOption(new Unit("unit.megapoundsPerSquareInch", "Mlb<sub>f</sub>/in<sup>2</sup>", poundForce.divide(inchInMetres.pow(2, Converter.mathContext), Converter.mathContext).multiply(Converter.million)));
		pressureGroup.addOption(new Unit("unit.poundsPerSquareFoot", "lb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, Converter.mathContext), Converter.mathContext)));
		pressureGroup.addOption(new Unit("unit.kilopoundsPerSquareFoot", "klb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, Converter.mathContext), Converter.mathContext).multiply(Converter.thousand)));
		pressureGroup.addOption(new Unit("unit.megapoundsPerSquareFoot", "Mlb<sub>f</sub>/ft<sup>2</sup>", poundForce.divide(footInMetres.pow(2, Converter.mathContext), Converter.mathContext).multiply(Converter.million)));
		pressureGroup.addOption(new Unit("unit.millimetresMercury", "mm Hg", mmHg));
		// Mercury column height scales linearly, so 1 in Hg is 25.4 mm Hg: mmHg × 0.0254 × 1000.
		pressureGroup.addOption(new Unit("unit.inchesMercury", "in Hg", mmHg.multiply(inchInMetres,  Converter.mathContext).multiply(Converter.thousand, Converter.mathContext)));

		unitGroups.add(pressureGroup);
	}
	
	/**
	 * {@link UnitGroup} for energy.
	 */
	static {
		BigDecimal calorieJoules = BigDecimal.valueOf(4.1868);
		BigDecimal btuJoules = BigDecimal.valueOf(1055.05585262);
		BigDecimal footPoundForceJoules = new BigDecimal("1.3558179483314004");
		UnitGroup energyGroup = new UnitGroup("unitGroup.energy");

		energyGroup.addOption(new Unit("unit.microjoules", "\u03BCJ", BigDecimal.valueOf(0.000001)));
		energyGroup.addOption(new Unit("unit.millijoules", "mJ", BigDecimal.valueOf(0.001)));
		energyGroup.addOption(new Unit("unit.joules", "J", BigDecimal.valueOf(1)));
		energyGroup.addOption(new Unit("unit.kilojoules", "kJ", BigDecimal.valueOf(1000)));
		energyGroup.addOption(new Unit("unit.megajoules", "MJ", BigDecimal.valueOf(1000000)));
		energyGroup.addOption(new Unit("unit.newtonMetres", "Nm", BigDecimal.valueOf(1)));
		energyGroup.addOption(new Unit("unit.wattHours", "Wh", BigDecimal.valueOf(3600)));
		energyGroup.addOption(new Unit("unit.kilowattHours", "kWh", BigDecimal.valueOf(3600000)));
		energyGroup.addOption(new Unit("unit.megawattHours", "MWh", new BigDecimal("3600000000")));
		energyGroup.addOption(new Unit("unit.calories", "cal", calorieJoules));
		energyGroup.addOption(new Unit("unit.kilocalories", "kcal", calorieJoules.multiply(Converter.thousand, Converter.mathContext)));
		energyGroup.addOption(new Unit("unit.footPoundsForce", "ft\u00b7lb<sub>f</sub>", footPoundForceJoules));
		energyGroup.addOption(new Unit("unit.britishThermalUnits", "BTU", btuJoules));
		// A therm is 100000 BTU.
		energyGroup.addOption(new Unit("unit.therms", "thm", btuJoules.multiply(Converter.hundredThousand, Converter.mathContext)));
		energyGroup.addOption(new Unit("unit.horsepowerHours", "hph", BigDecimal.valueOf(2647795.5)));
		energyGroup.addOption(new Unit("unit.barrelsOfOilEquivalent", "BOE", new BigDecimal("6119324800")));
		energyGroup.addOption(new Unit("unit.tonnesOfOilEquivalent", "toe", new BigDecimal("41868000000")));
		energyGroup.addOption(new Unit("unit.tonnesOfTNT", "ton", new BigDecimal("4184000000")));
		energyGroup.addOption(new Unit("unit.kilotonnesOfTNT", "kton", new BigDecimal("4184000000000")));
		energyGroup.addOption(new Unit("unit.megatonnesOfTNT", "Mton", new BigDecimal("4184000000000000")));
		energyGroup.addOption(new Unit("unit.ergs", "erg", BigDecimal.valueOf(0.0000001)));

		unitGroups.add(energyGroup);
	}
	
	/**
	 * {@link UnitGroup} for power.
	 */
	static {
		BigDecimal btuJoules = BigDecimal.valueOf(1055.05585262);
		BigDecimal footPoundForceJoules = new BigDecimal("1.3558179483314004");
		BigDecimal caloriesPerSecond = BigDecimal.valueOf(4.1868); 
		// Divide by 3600 seconds to turn joules per hour into watts.
		BigDecimal caloriesPerHour = caloriesPerSecond.divide(Converter.secondsPerHour, Converter.mathContext); 
		UnitGroup powerGroup = new UnitGroup("unitGroup.power");

		powerGroup.addOption(new Unit("unit.watts", "W", BigDecimal.valueOf(1)));
		powerGroup.addOption(new Unit("unit.kilowatts", "kW", BigDecimal.valueOf(1000)));
		powerGroup.addOption(new Unit("unit.megawatts", "MW", BigDecimal.valueOf(1000000)));
		powerGroup.addOption(new Unit("unit.gigawatts", "GW", BigDecimal.valueOf(1000000000)));
		powerGroup.addOption(new Unit("unit.joulesPerHour", "J/h", BigDecimal.ONE.divide(Converter.secondsPerHour, Converter.mathContext)));
		// Coefficient is 1/3600 divided again by 1000.
		powerGroup.addOption(new Unit("unit.kilojoulesPerHour", "kJ/h", BigDecimal.ONE.divide(Converter.secondsPerHour, Converter.mathContext).divide(Converter.thousand, Converter.mathContext)));
		powerGroup.addOption(new Unit("unit.caloriesPerSecond", "cal/s", caloriesPerSecond));
		powerGroup.addOption(new Unit("unit.caloriesPerHour", "cal/h", caloriesPerHour));
		powerGroup.addOption(new Unit("unit.kilocaloriesPerSecond", "kcal/s", caloriesPerSecond.multiply(Converter.thousand, Converter.mathContext)));
		powerGroup.addOption(new Unit("unit.kilocaloriesPerHour", "kcal/h", caloriesPerHour.multiply(Converter.thousand, Converter.mathContext)));
		powerGroup.addOption(new Unit("unit.horsePowersMech", "hp(l)", BigDecimal.valueOf(745.699872)));
		powerGroup.addOption(new Unit("unit.horsePowersMet", "hp(M)", BigDecimal.valueOf(735.49875)));
		powerGroup.addOption(new Unit("unit.britishThermalUnitsPerHour", "BTU/h", btuJoules.divide(Converter.secondsPerHour, Converter.mathContext)));
		// Taken as one foot-pound-force of energy per second, so it reuses the joule figure as
		// watts.
		powerGroup.addOption(new Unit("unit.footPoundsForcePerSecond", "ft\u00b7lb<sub>f</sub>/s", footPoundForceJoules));

		unitGroups.add(powerGroup);
	}
	
	/**
	 * {@link UnitGroup} for temperature.
	 */
	public static final Unit centigradeUnit;
	public static final Unit fahrenheitUnit;
	public static final Unit reaumurUnit;
	public static final Unit delisleUnit;
	static {
		BigDecimal kelvinOffset = BigDecimal.valueOf(273.15);
		UnitGroup temperatureGroup = new UnitGroup("unitGroup.temperature");

		// Temperature base is kelvin. Each scale gets a coefficient plus an offset; here 1 °C step
		// is 1 K with a 273.15 offset, so 0 °C pairs with 273.15 K.
		temperatureGroup.addOption(centigradeUnit = new Unit("unit.degreesCentigrade", "\u00B0C", BigDecimal.ONE, kelvinOffset, false, false, AngleMode.STANDARD));
		temperatureGroup.addOption(new Unit("unit.kelvin", "K", BigDecimal.valueOf(1)));
		// 5/9 K per °F with offset 459.67, the Fahrenheit reading of absolute zero, so 32 °F lines
		// up with 273.15 K.
		temperatureGroup.addOption(fahrenheitUnit = new Unit("unit.degreesFarnheit", "\u00B0F", Converter.five.divide(Converter.nine, Converter.mathContext), BigDecimal.valueOf(459.67), false, false, AngleMode.STANDARD));
		temperatureGroup.addOption(new Unit("unit.degreesRankine", "\u00B0R", Converter.five.divide(Converter.nine, Converter.mathContext)));
		// 100/33 K per °N; the offset 273.15 × 33 / 100, about 90.14, is absolute zero on the
		// Newton scale.
		temperatureGroup.addOption(new Unit("unit.degreesNewton", "\u00B0N", Converter.hundred.divide(Converter.thirtyThree, Converter.mathContext), kelvinOffset.multiply(Converter.thirtyThree, Converter.mathContext).divide(Converter.hundred, Converter.mathContext), false, false, AngleMode.STANDARD));
		// 5/4 K per °Ré; the offset 273.15 × 4 / 5 = 218.52 is absolute zero in Réaumur degrees.
		temperatureGroup.addOption(reaumurUnit = new Unit("unit.degreesReaumur", "\u00B0R\u00e9", Converter.five.divide(Converter.four, Converter.mathContext), kelvinOffset.multiply(Converter.four, Converter.mathContext).divide(Converter.five, Converter.mathContext), false, false, AngleMode.STANDARD));
		// 40/21 K per °Rø; 0 °Rø sits 7.5 below the Celsius zero in Rømer degrees, hence 273.15 ×
		// 21 / 40 − 7.5, about 135.90, as the offset.
		temperatureGroup.addOption(new Unit("unit.degreesRomer", "\u00B0R\u00f8", Converter.forty.divide(Converter.twentyOne, Converter.mathContext), kelvinOffset.multiply(Converter.twentyOne, Converter.mathContext).divide(Converter.forty, Converter.mathContext).subtract(BigDecimal.valueOf(7.5), Converter.mathContext), false, false, AngleMode.STANDARD));
		// Only this unit sets the second flag, since the Delisle scale grows as the temperature
		// falls; 2/3 K per °De with 373.15 × 3 / 2 = 559.725 as the offset.
		temperatureGroup.addOption(delisleUnit = new Unit("unit.degreesDelisle", "\u00B0De", Converter.two.divide(Converter.three, Converter.mathContext), BigDecimal.valueOf(373.15).multiply(Converter.three, Converter.mathContext).divide(Converter.two, Converter.mathContext), false, true, AngleMode.STANDARD));

		unitGroups.add(temperatureGroup);
	}

	/**
	 * {@link UnitGroup} for fuel consumption.
	 */
	static {
		BigDecimal milesInMetres = BigDecimal.valueOf(1609.344);
		BigDecimal gallonImpInLitres = BigDecimal.valueOf(4.54609);
		BigDecimal gallonUsInLitres = BigDecimal.valueOf(3.785411784);
		UnitGroup fuelGroup = new UnitGroup("unitGroup.fuelConsumption");

		fuelGroup.addOption(new Unit("unit.litresPer100km", "l/100 km", BigDecimal.valueOf(1)));
		// 1000 / 1609.344 is about 0.6214, the factor from l/100 mi to l/100 km.
		fuelGroup.addOption(new Unit("unit.litresPer100mi", "l/100 mi", BigDecimal.ONE.divide(milesInMetres, Converter.mathContext).multiply(Converter.thousand, Converter.mathContext)));
		// Fuel base is litres per 100 km. The first flag marks distance-per-volume units as
		// reciprocals: 100 / (km/l) gives l/100 km, so 20 km/l pairs with 5 l/100 km.
		fuelGroup.addOption(new Unit("unit.kilometresPerLitre", "km/l", Converter.hundred, BigDecimal.ZERO, true, false, AngleMode.STANDARD));
		// 100 km expressed in miles is 100000 / 1609.344, about 62.137, the numerator for mi/l;
		// the mpg lines also multiply by litres per gallon.
		fuelGroup.addOption(new Unit("unit.milesPerLitre", "mi/l", Converter.hundredThousand.divide(milesInMetres, Converter.mathContext), BigDecimal.ZERO, true, false, AngleMode.STANDARD));
		fuelGroup.addOption(new Unit("unit.milesPerGallonImp", "mi/gal (Imp)", Converter.hundredThousand.divide(milesInMetres, Converter.mathContext).multiply(gallonImpInLitres, Converter.mathContext), BigDecimal.ZERO, true, false, AngleMode.STANDARD));
		fuelGroup.addOption(new Unit("unit.milesPerGallonUS", "mi/gal (US)", Converter.hundredThousand.divide(milesInMetres, Converter.mathContext).multiply(gallonUsInLitres, Converter.mathContext), BigDecimal.ZERO, true, false, AngleMode.STANDARD));

		unitGroups.add(fuelGroup);
	}
	
	/**
	 * {@link UnitGroup} for data sizes.
	 */
	static {
		UnitGroup dataGroup = new UnitGroup("unitGroup.dataSizes");

		dataGroup.addOption(new Unit("unit.bytes", "B", BigDecimal.ONE));
		// Prefixes here use the binary kilo from Converter, so each step multiplies by that same
		// value.
		dataGroup.addOption(new Unit("unit.kilobytes", "kB", Converter.binaryKilo));
		dataGroup.addOption(new Unit("unit.megabytes", "MB", Converter.binaryKilo.pow(2)));
		dataGroup.addOption(new Unit("unit.gigabytes", "GB", Converter.binaryKilo.pow(3)));
		dataGroup.addOption(new Unit("unit.terabytes", "TB", Converter.binaryKilo.pow(4)));
		dataGroup.addOption(new Unit("unit.petabytes", "PB", Converter.binaryKilo.pow(5)));
		// One bit is one eighth of a byte; every bit unit is its byte unit divided by eight.
		dataGroup.addOption(new Unit("unit.bits", "b", BigDecimal.ONE.divide(Converter.eight, Converter.mathContext)));
		dataGroup.addOption(new Unit("unit.kilobits", "kb", Converter.binaryKilo.divide(Converter.eight, Converter.mathContext)));
		dataGroup.addOption(new Unit("unit.megabits", "Mb", Converter.binaryKilo.pow(2).divide(Converter.eight, Converter.mathContext)));
		dataGroup.addOption(new Unit("unit.gigabits", "Gb", Converter.binaryKilo.pow(3).divide(Converter.eight, Converter.mathContext)));

		unitGroups.add(dataGroup);
	}
	
	/**
	 * Convenience field
	 */
	public static final Unit gramUnit;
	public static final Unit kilogramUnit;
}
