/*
 * Builds, once on first access, an ordered catalogue of measurement categories, each a Section
 * whose NamedValue entries carry a factor relating one unit to that category's base unit. The init
 * block derives composite factors with BigDecimal arithmetic from shared locals such as mile,
 * pound, calorie and standard gravity, so categories added later reuse values worked out for
 * earlier ones. Twelve entries are also published through lateinit fields so other code can reach
 * them without a search, and init assigns every one of them. findUnit and indexOfUnit look units
 * up by name, walking sections in the order init added them.
 */
package android.core

import java.math.BigDecimal

/**
 * Kotlin runs this object's property initializers and its init block in text order on first
 * access, so every section, factor and lateinit field is ready before any caller sees the object.
 */
object UnitTable {
    /**
     * Sections are kept in the order init adds them, and indexOfUnit returns positions in this
     * list, so reordering the add calls changes those indices. This declaration must stay above
     * the init block, because init calls add on it and an initializer placed below would not yet
     * have run.
     */
    var unitSystems = mutableListOf<Section>()
        private set

    /**
     * Mass entry with factor 1, assigned inside init just before it is added, so the field and the
     * list entry are the same object. Reading any of these lateinit fields from inside init before
     * its assignment throws UninitializedPropertyAccessException.
     */
    lateinit var unitOne: NamedValue
    lateinit var unitKilo: NamedValue
    /**
     * Time entry with factor 3600, built with SEXAGESIMAL display and mixedFormat switched on.
     */
    lateinit var hourUnit: NamedValue
    /**
     * Speed entry with factor 3.6, since the speed section's base is kilometres per hour and 1 m/s
     * is 3.6 km/h.
     */
    lateinit var metrePerSecond: NamedValue
    lateinit var kilometrePerHour: NamedValue
    /**
     * Speed entry with factor 1 whose first boolean is set, the flag the fuel-economy inverse
     * entries also carry, displayed as SEXAGESIMAL.
     */
    lateinit var pace: NamedValue
    lateinit var watt: NamedValue
    lateinit var caloriePerHour: NamedValue
    /**
     * Temperature entries below pair a factor with an offset relative to kelvin; their numbers are
     * traced where each is built.
     */
    lateinit var celsius: NamedValue
    lateinit var fahrenheit: NamedValue
    lateinit var reaumur: NamedValue
    lateinit var delisle: NamedValue

    init {
        // BigDecimal.valueOf(double) goes through Double.toString, so 0.3048 becomes exactly the
        // decimal 0.3048 rather than the long binary approximation that new BigDecimal(0.3048)
        // would produce; every literal factor in this file depends on that.
        val foot = BigDecimal.valueOf(0.3048)
        val inch = BigDecimal.valueOf(0.0254)
        val mile = BigDecimal.valueOf(1609.344)
        val nauticalMile = BigDecimal.valueOf(1852L)
        // The BigDecimal(String) constructor throws NumberFormatException on a malformed string,
        // and an exception here aborts object initialisation, after which the JVM refuses further
        // access to UnitTable; the same holds for every factor built this way below.
        val astronomicalUnit = BigDecimal(DecimalPair2.decode(""))
        // Every division in this block passes math.mathContext() because BigDecimal.divide without
        // a context throws ArithmeticException when the quotient does not terminate, as with 1/3
        // or any value divided by pi.
        val math = BigRealMath.util
        // 648000 / pi arcseconds per radian
        val parsec = BigDecimal.valueOf(648000L).divide(math.pi(), math.mathContext())
            .multiply(astronomicalUnit, math.mathContext())

        // Length, in metres
        unitSystems.add(Section(Section.decode("")).apply {
            // Length factors are metres per one unit, so this first entry is 1e-12 m; the prefixed
            // units from 1e-12 to 1000 come first, then the other units.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-12)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-09)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.01)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.1)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000L)))
            // 1e-10 is added after the 1000 entry, so the section is not sorted by factor.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-10)))
            // 2.54e-05 is one thousandth of the inch factor 0.0254.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(2.54e-05)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), inch))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), foot))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.9144)))
            // 20.1168 is 66 × 0.3048, and the 201.168 on the next entry is ten times that.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(20.1168)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(201.168)))
            // Shares the mile local with the speed, fuel-economy and force sections, so all of
            // them derive from the same 1609.344.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), mile))
            // 1.8288 is 6 × 0.3048.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1.8288)))
            // 185.2 is a tenth of the 1852 held in nauticalMile.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(185.2)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), nauticalMile))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), astronomicalUnit))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            // Parsec factor worked out above: 648000 / pi ≈ 206264.806, multiplied by the
            // astronomical-unit factor and rounded to the shared math context.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), parsec))
        })

        // Area, in square metres
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            // Area factors are square metres per unit; this first one, 1e-06, is 0.001 squared.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.0001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(DecimalPair2.decode(""), "", BigDecimal.valueOf(100L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(10000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            // Several factors here are squares of length factors: 0.00064516 = 0.0254², 0.09290304
            // = 0.3048², 0.83612736 = 0.9144², and the last entry's 2.589988110336E06 = 1609.344².
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.00064516)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.09290304)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.83612736)))
            // 4046.8564224 is 43560 × 0.09290304.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(4046.8564224)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(2.589988110336E06)))
        })

        // Volume, in litres
        val imperialGallon = BigDecimal.valueOf(4.54609)
        // Both gallon locals stay in scope after this section, and the fuel-economy section
        // multiplies by them again.
        val usGallon = BigDecimal.valueOf(3.785411784)
        // Volume factors are litres per unit, so the two entries with 0.001 and the two with 1
        // convert identically and differ only in how they are labelled.
        unitSystems.add(Section(Section.decode("")).apply {
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(100L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000L)))
            // Cubic length units: 0.016387064 = 0.0254³ × 1000 litres per cubic metre;
            // 28.316846592 and 764.554857984 come the same way from 0.3048 and 0.9144.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.016387064)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(28.316846592)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(764.554857984)))
            // Imperial subdivisions are the gallon divided by a count from math: 4.54609 / 160 =
            // 0.0284130625, / 32 = 0.1420653125, / 8 = 0.56826125 and / 4 = 1.1365225; all
            // terminate, but the context still bounds the result.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), imperialGallon.divide(math.oneHundredSixty(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), imperialGallon.divide(math.thirtyTwo(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), imperialGallon.divide(math.imperialCupsPerGallon(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), imperialGallon.divide(math.imperialHalfPintsPerGallon(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), imperialGallon.divide(math.eight(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), imperialGallon.divide(math.four(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), imperialGallon))
            // US subdivisions are written as exact fractions of 3.785411784: 0.00492892159375 is
            // 1/768 of it, then 1/256, 1/128, 1/16, 1/8 and 1/4 in the entries that follow.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.00492892159375)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.01478676478125)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.0295735295625)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.2365882365)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.473176473)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.946352946)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), usGallon))
            // 158.987294928 is exactly 42 × 3.785411784.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(158.987294928)))
        })

        // Mass, in grams
        val ounce = BigDecimal.valueOf(28.349523125)
        val pound = BigDecimal.valueOf(453.59237)
        // longTon is 2240 × 453.59237 and shortTon below is 2000 × 453.59237; the force section
        // reuses both, multiplied by gravity.
        val longTon = BigDecimal.valueOf(1.0160469088E06)
        val shortTon = BigDecimal.valueOf(907184.74)
        // Mass factors are grams per unit, so the kilogram-scale entry carries 1000 and the
        // factor-1 entry is the base.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            // Assigned before addEntry, like every published field, so the field holds the very
            // object stored in the section.
            unitOne = NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L))
            addEntry(unitOne)
            unitKilo = NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000L))
            addEntry(unitKilo)
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            // 0.06479891 g; the last entry's 31.1034768 is 480 times this value.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.06479891)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), ounce))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), pound))
            // Multiples of the 453.59237 pound factor: 6350.29318 = 14 ×, 12700.58636 = 28 ×,
            // 50802.34544 = 112 × and 45359.237 = 100 ×.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(6350.29318)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(12700.58636)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(50802.34544)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(45359.237)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), longTon))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), shortTon))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.2)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(31.1034768)))
        })

        // Time, in seconds
        unitSystems.add(Section(Section.decode("")).apply {
            // Time factors are seconds per unit, from 1e-06 upward.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(60L)))
            // Shares factor 3600 with hourUnit just below; hourUnit uses the long constructor
            // (offset zero, both flags false, SEXAGESIMAL) and sets mixedFormat after
            // construction, so the two entries differ in display settings, not in value.
            addEntry(NamedValue(DecimalPair2.decode(""), "", BigDecimal.valueOf(3600L)))
            hourUnit = NamedValue(
                DecimalPair2.decode(""), "", BigDecimal.valueOf(3600L),
                BigDecimal.ZERO, false, false, DisplayFormat.SEXAGESIMAL
            )
            // mixedFormat is a mutable property set after construction; it has to be set before
            // addEntry only if Section reads it while adding, and keeping this order is the
            // cautious choice.
            hourUnit.mixedFormat = true
            addEntry(hourUnit)
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.valueOf(86400L)))
            // 604800 is 7 × 86400, and 31536000 on the next entry is 365 × 86400.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(604800L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(31536000L)))
        })

        // Speed, in kilometres per hour
        val metrePerSecondFactor = BigDecimal.valueOf(3.6)
        // Speed factors are km/h per unit, so one mile per hour is 1609.344 / 1000 = 1.609344
        // km/h.
        val milePerHourFactor = mile.divide(math.thousand(), math.mathContext())
        // 1.609344 × 3600 = 5793.6384 km/h per mile per second.
        val milePerSecondFactor = milePerHourFactor.multiply(math.threeThousandSixHundred(), math.mathContext())
        // 0.3048 × 3.6 = 1.09728 km/h per foot per second.
        val footPerSecondFactor = foot.multiply(metrePerSecondFactor, math.mathContext())
        // 1852 / 1000 = 1.852 km/h per nautical mile per hour.
        val knotFactor = nauticalMile.divide(math.thousand(), math.mathContext())
        unitSystems.add(Section(Section.decode("")).apply {
            metrePerSecond = NamedValue(DecimalPair2.decode(""), Section.decode(""), metrePerSecondFactor)
            addEntry(metrePerSecond)
            // 0.001 and the math constant 3600 on the next entry are further speed factors
            // relative to the km/h base.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.threeThousandSixHundred()))
            // Factor 1 marks this as the base entry of the speed section.
            kilometrePerHour = NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE)
            addEntry(kilometrePerHour)
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), footPerSecondFactor))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), milePerSecondFactor))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), milePerHourFactor))
            // time per distance, shown as a duration
            pace = NamedValue(
                DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE,
                BigDecimal.ZERO, true, false, DisplayFormat.SEXAGESIMAL
            )
            // Built with factor 1 and the first boolean true, matching the comment that this speed
            // entry is a time per distance shown as a duration rather than a distance per time.
            addEntry(pace)
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), knotFactor))
        })

        // Frequency, in hertz
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            // Frequency factors are hertz per unit, from 1e-09 up to 1e9, followed by rate-based
            // entries.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-09)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000000L)))
            // A second entry with factor 1, so it converts one to one with the hertz base.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE))
            // 1 / 60 ≈ 0.0166667, rounded by the shared context because it does not terminate.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE.divide(math.sixty(), math.mathContext())))
            // 0.5 / pi ≈ 0.1591549, which is 1 / (2 pi).
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), math.half().divide(math.pi(), math.mathContext())))
            // 1 / 360 ≈ 0.0027778.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE.divide(math.threeHundredSixty(), math.mathContext())))
        })

        // Force, in newtons
        val gravity = PhysicalConstant.standardGravity
        // The pound factor is in grams, so dividing by 1000 gives kilograms and multiplying by the
        // standard-gravity value gives newtons; with g = 9.80665 that is about 4.4482216 N. Only
        // the final divide rounds, since multiply without a context is exact.
        val poundForce = gravity.value().multiply(pound).divide(math.thousand(), math.mathContext())
        // Same pattern for the ounce factor: 28.349523125 / 1000 × g ≈ 0.2780139 N with g =
        // 9.80665.
        val ounceForce = gravity.value().multiply(ounce).divide(math.thousand(), math.mathContext())
        // Force factors are newtons per unit.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            // g / 1000, g and g × 1000 give the weight in newtons of one gram, one kilogram and
            // one thousand kilograms; the next three entries repeat these same three factors.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().divide(math.thousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value()))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().multiply(math.thousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().divide(math.thousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value()))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().multiply(math.thousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), poundForce))
            // longTon and shortTon are in grams as well, so the same divide-by-1000 turns them
            // into kilograms before the weight is taken.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().multiply(longTon).divide(math.thousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().multiply(shortTon).divide(math.thousand(), math.mathContext())))
            // 1e-05 N; 0.138254954376 on the next entry is 0.45359237 × 0.3048.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-05)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.138254954376)))
        })

        // Torque, in newton metres
        val poundForceFoot = poundForce.multiply(foot)
        val poundForceInch = poundForce.multiply(inch)
        val ounceForceFoot = ounceForce.multiply(foot)
        val ounceForceInch = ounceForce.multiply(inch)
        // Torque factors are newton metres per unit; the energy and power sections reuse
        // poundForceFoot.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            // 0.01 and 0.001 follow the prefixed newton-metre entries.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.01)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(0.001)))
            // Gravity-based factors: g divided by 1000, 100000 and 1000000, then g, g / 100 and g
            // / 1000 again, giving weights of gram and kilogram masses times a length in metres.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().divide(math.thousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().divide(math.hundredThousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().divide(math.million(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value()))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().divide(math.hundred(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().divide(math.thousand(), math.mathContext())))
            // Small fixed factors 1e-05, 1e-07 and 1e-08 newton metres.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-05)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-07)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-08)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), poundForceFoot))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), poundForceInch))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), ounceForceFoot))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), ounceForceInch))
        })

        // Pressure, in pascals
        val atmosphere = BigDecimal.valueOf(101325L)
        // Parsed with BigDecimal(String); used on its own and, at the entry scaled by 0.0254 ×
        // 1000, multiplied by 25.4.
        val firstDecodedPressure = BigDecimal(DecimalPair2.decode(""))
        val secondDecodedPressure = BigDecimal(Section.decode(""))
        // Pressure factors are pascals per unit.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L)))
            // 100 and 1000 come from math constants rather than literals but are the same values.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), math.hundred()))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), math.thousand()))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000000L)))
            // 101325 Pa; the atmosphere local also feeds the two divided-by-760 entries below.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), atmosphere))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.1)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.hundred()))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(100000L)))
            // 101325 / 760 ≈ 133.3224 Pa, then / 1000 ≈ 0.1333224 Pa; each step rounds to the
            // context because 101325 / 760 does not terminate.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    atmosphere.divide(BigDecimal.valueOf(760L), math.mathContext())
                        .divide(math.thousand(), math.mathContext())
                )
            )
            // The same 101325 / 760 ≈ 133.3224 Pa without the extra division.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    atmosphere.divide(BigDecimal.valueOf(760L), math.mathContext())
                )
            )
            // One square centimetre is 0.0001 m², so g × 10000 is the pressure of one kilogram
            // weight on it, about 98066.5 Pa with g = 9.80665; this factor appears three times in
            // the section, and plain g (one kilogram weight per square metre) twice.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().multiply(math.tenThousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value().multiply(math.tenThousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value()))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), gravity.value().multiply(math.tenThousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), gravity.value()))
            // Pound-force over 0.0254², about 6894.757 Pa with g = 9.80665; the square is taken
            // within the context, and the ×1000 and ×1000000 entries that follow multiply exactly.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    poundForce.divide(inch.pow(2, math.mathContext()), math.mathContext())
                )
            )
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    poundForce.divide(inch.pow(2, math.mathContext()), math.mathContext()).multiply(math.thousand())
                )
            )
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    poundForce.divide(inch.pow(2, math.mathContext()), math.mathContext()).multiply(math.million())
                )
            )
            // Pound-force over 0.3048², about 47.88026 Pa with g = 9.80665, again followed by
            // ×1000 and ×1000000 versions.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    poundForce.divide(foot.pow(2, math.mathContext()), math.mathContext())
                )
            )
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    poundForce.divide(foot.pow(2, math.mathContext()), math.mathContext()).multiply(math.thousand())
                )
            )
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    poundForce.divide(foot.pow(2, math.mathContext()), math.mathContext()).multiply(math.million())
                )
            )
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), firstDecodedPressure))
            // Multiplying by 0.0254 and then by 1000 scales firstDecodedPressure by 25.4.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    firstDecodedPressure.multiply(inch, math.mathContext()).multiply(math.thousand(), math.mathContext())
                )
            )
            // secondDecodedPressure follows the same pattern: used as it is, then scaled by 25.4.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), secondDecodedPressure))
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    secondDecodedPressure.multiply(inch, math.mathContext()).multiply(math.thousand(), math.mathContext())
                )
            )
        })

        // Energy, in joules
        val calorie = BigDecimal.valueOf(4.1868)
        val btu = BigDecimal.valueOf(1055.05585262)
        // Energy factors are joules per unit.
        unitSystems.add(Section(Section.decode("")).apply {
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-09)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1e-06)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(0.001)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            // A second factor-1 entry, so it converts one to one with the joule base.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            // 3600 and 3600000 are 3600 × 1 and 3600 × 1000 joules.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(3600L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(3600000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), calorie))
            // 4.1868 × 1000 = 4186.8 J.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), calorie.multiply(math.thousand(), math.mathContext())))
            // The exact torque product is reused here as an energy factor, about 1.3558179 J with
            // g = 9.80665.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), poundForceFoot))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), btu))
            // 1055.05585262 × 100000 = 105505585.262 J.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), btu.multiply(math.hundredThousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(2.6477955E06)))
            // These factors are parsed with BigDecimal(String) and interleaved with the literal
            // 1e-07 J; any of them failing to parse aborts initialisation of the whole object.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal(DecimalPair2.decode(""))))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal(DecimalPair2.decode(""))))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1e-07)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal(DecimalPair2.decode(""))))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal(DecimalPair2.decode(""))))
        })

        // Power, in watts
        val caloriePerHourFactor = calorie.divide(math.threeThousandSixHundred(), math.mathContext())
        // Power factors are watts per unit.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            // Factor 1 makes this the base entry of the power section.
            watt = NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1L))
            addEntry(watt)
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000000000L)))
            // 1 / 3600 ≈ 0.000277778 W, rounded by the context; the next entry multiplies that by
            // 1000 to get ≈ 0.277778 W.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    BigDecimal.ONE.divide(math.threeThousandSixHundred(), math.mathContext())
                )
            )
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    BigDecimal.ONE.divide(math.threeThousandSixHundred(), math.mathContext())
                        .multiply(math.thousand(), math.mathContext())
                )
            )
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), calorie))
            // 4.1868 / 3600 is exactly 0.001163, since 3600 × 0.001163 = 4.1868, so this entry
            // carries no rounding error.
            caloriePerHour = NamedValue(Section.decode(""), DecimalPair2.decode(""), caloriePerHourFactor)
            addEntry(caloriePerHour)
            // 4.1868 × 1000 = 4186.8 W, and the following entry's 0.001163 × 1000 = 1.163 W.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), calorie.multiply(math.thousand(), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), caloriePerHourFactor.multiply(math.thousand(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(745.699872)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(735.49875)))
            // 1055.05585262 / 3600 ≈ 0.2930711 W.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), btu.divide(math.threeThousandSixHundred(), math.mathContext())))
            // The same poundForceFoot factor used for torque and energy, about 1.3558179 with g =
            // 9.80665.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), poundForceFoot))
        })

        // Temperature, in kelvin; scales with an offset are converted through it
        val zeroCelsius = BigDecimal.valueOf(273.15)
        // Temperature factors relate each scale to kelvin, and each offset-bearing entry fits
        // kelvin = (reading + offset) × factor; for Celsius, a reading of 0 gives (0 + 273.15) × 1
        // = 273.15 K.
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            celsius = NamedValue(
                Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE,
                zeroCelsius, false, false, DisplayFormat.DECIMAL
            )
            addEntry(celsius)
            // The plain three-argument form with factor 1 is the kelvin base.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            // A factor of 5/9 is rounded by the context. With offset 459.67, a reading of 32 gives
            // (32 + 459.67) × 5/9 = 273.15 K.
            fahrenheit = NamedValue(
                Section.decode(""), DecimalPair2.decode(""),
                math.five().divide(math.nine(), math.mathContext()),
                BigDecimal.valueOf(459.67), false, false, DisplayFormat.DECIMAL
            )
            addEntry(fahrenheit)
            // Same 5/9 factor as fahrenheit, but built with the plain constructor and no offset.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.five().divide(math.nine(), math.mathContext())))
            // Factor 100/33 ≈ 3.0303 and offset 273.15 × 33 / 100 = 90.1395, so a reading of 0
            // gives 90.1395 × 100/33 = 273.15 K.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    math.hundred().divide(math.thirtyThree(), math.mathContext()),
                    zeroCelsius.multiply(math.thirtyThree(), math.mathContext()).divide(math.hundred(), math.mathContext()),
                    false, false, DisplayFormat.DECIMAL
                )
            )
            // Factor 5/4 and offset 273.15 × 4 / 5 = 218.52, so a reading of 0 gives 218.52 × 1.25
            // = 273.15 K.
            reaumur = NamedValue(
                DecimalPair2.decode(""), Section.decode(""),
                math.five().divide(math.four(), math.mathContext()),
                zeroCelsius.multiply(math.four(), math.mathContext()).divide(math.five(), math.mathContext()),
                false, false, DisplayFormat.DECIMAL
            )
            addEntry(reaumur)
            // Factor 40/21 and offset 273.15 × 21 / 40 − 7.5 = 135.90375, so a reading of 7.5
            // gives 143.40375 × 40/21 = 273.15 K.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    math.forty().divide(math.twentyOne(), math.mathContext()),
                    zeroCelsius.multiply(math.twentyOne(), math.mathContext()).divide(math.forty(), math.mathContext())
                        .subtract(BigDecimal.valueOf(7.5), math.mathContext()),
                    false, false, DisplayFormat.DECIMAL
                )
            )
            // reversed scale counted down from the boiling point of water
            delisle = NamedValue(
                DecimalPair2.decode(""), Section.decode(""),
                math.two().divide(math.three(), math.mathContext()),
                BigDecimal.valueOf(373.15).multiply(math.three(), math.mathContext()).divide(math.two(), math.mathContext()),
                false, true, DisplayFormat.DECIMAL
            )
            // Factor 2/3, offset 373.15 × 3 / 2 = 559.725, and the second boolean true, the only
            // entry here with that flag. Read as kelvin = (offset − reading) × factor, a reading
            // of 0 gives 373.15 K and a reading of 150 gives 409.725 × 2/3 = 273.15 K.
            addEntry(delisle)
        })

        // Angle, in full turns
        unitSystems.add(Section(DecimalPair2.decode("")).apply {
            // Angle factors are fractions of one full turn, so this entry is 1 / 360 ≈ 0.00277778.
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.threeHundredSixty(), math.mathContext())))
            // 1 / (2 pi) ≈ 0.159155 turn, rounded by the context.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE.divide(math.twoPi(), math.mathContext())))
            // 1 / 400 = 0.0025 turn, exact.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE.divide(math.fourHundred(), math.mathContext())))
            val degreeSexagesimal = NamedValue(
                Section.decode(""), DecimalPair2.decode(""),
                BigDecimal.ONE.divide(math.threeHundredSixty(), math.mathContext()),
                BigDecimal.ZERO, false, false, DisplayFormat.SEXAGESIMAL
            )
            // This entry and degreeMinutes share the 1/360 factor of the plain entry above and
            // differ only in their display format; both switch mixedFormat on before being added.
            degreeSexagesimal.mixedFormat = true
            addEntry(degreeSexagesimal)
            val degreeMinutes = NamedValue(
                Section.decode(""), DecimalPair2.decode(""),
                BigDecimal.ONE.divide(math.threeHundredSixty(), math.mathContext()),
                BigDecimal.ZERO, false, false, DisplayFormat.DEGREES_MINUTES
            )
            degreeMinutes.mixedFormat = true
            addEntry(degreeMinutes)
            // 21600 is 360 × 60 and 1296000 is 360 × 3600, giving sixtieths and
            // three-thousand-six-hundredths of 1/360 turn.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE.divide(BigDecimal.valueOf(21600L), math.mathContext())))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE.divide(BigDecimal.valueOf(1296000L), math.mathContext())))
            // Three entries with factor 1, each equal to one full turn.
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.ONE))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE))
            // 1/4, 1/6, 1/8, 1/12 and 1/32 of a turn; 1/6 and 1/12 do not terminate, so they are
            // rounded by the context.
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.four(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.six(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.eight(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.twelve(), math.mathContext())))
            addEntry(NamedValue(Section.decode(""), "", BigDecimal.ONE.divide(math.thirtyTwo(), math.mathContext())))
            // (1 / (2 pi)) / 1000 ≈ 0.000159155 turn, with each division rounded.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    BigDecimal.ONE.divide(math.twoPi(), math.mathContext()).divide(math.thousand(), math.mathContext())
                )
            )
            // 1 / 6400 = 0.00015625 turn, exact.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE.divide(BigDecimal.valueOf(6400L), math.mathContext())))
        })

        // Fuel economy; the inverse entries are consumption per distance
        unitSystems.add(Section(Section.decode("")).apply {
            // Factor 1 is the base entry of the fuel-economy section.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1L)))
            // 1 / 1609.344 × 1000 ≈ 0.621371, relating a per-mile figure to a per-kilometre base.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    BigDecimal.ONE.divide(mile, math.mathContext()).multiply(math.thousand(), math.mathContext())
                )
            )
            // First entry whose first boolean is true, with factor 100; the section comment calls
            // these inverse entries, measured as consumption per distance rather than distance per
            // consumption.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""), math.hundred(),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
            // 100 × 3.785411784 = 378.5411784, exact.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.hundred().multiply(usGallon, math.mathContext()),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
            // 100000 / 1609.344 ≈ 62.137119; the next two entries multiply that by 4.54609 (≈
            // 282.481) and 3.785411784 (≈ 235.215).
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.hundredThousand().divide(mile, math.mathContext()),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.hundredThousand().divide(mile, math.mathContext()).multiply(imperialGallon, math.mathContext()),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.hundredThousand().divide(mile, math.mathContext()).multiply(usGallon, math.mathContext()),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
            // 100 / 1852 × 1000 ≈ 53.99568, from the nauticalMile local.
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.hundred().divide(nauticalMile, math.mathContext()).multiply(math.thousand(), math.mathContext()),
                    BigDecimal.ZERO, true, false, DisplayFormat.DECIMAL
                )
            )
        })

        // Digital storage, in bytes
        unitSystems.add(Section(Section.decode("")).apply {
            // Storage factors are bytes per unit, with factor 1 as the base.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.ONE))
            // BigDecimal.pow(int) with no context is exact, so the powers are 1024, 1048576,
            // 1073741824, 1099511627776 and 1125899906842624 with no rounding.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.oneThousandTwentyFour()))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.oneThousandTwentyFour().pow(2)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), math.oneThousandTwentyFour().pow(3)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), math.oneThousandTwentyFour().pow(4)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), math.oneThousandTwentyFour().pow(5)))
            // Decimal multiples 1000, 1000000 and 1000000000 follow the binary ones.
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000L)))
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal.valueOf(1000000L)))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal.valueOf(1000000000L)))
            // Parsed with BigDecimal(String), like the factors in the energy section.
            addEntry(NamedValue(DecimalPair2.decode(""), Section.decode(""), BigDecimal(DecimalPair2.decode(""))))
            addEntry(NamedValue(Section.decode(""), DecimalPair2.decode(""), BigDecimal(Section.decode(""))))
            // 1 / 8 = 0.125 byte, exact.
            addEntry(NamedValue(DecimalPair2.decode(""), "", BigDecimal.ONE.divide(math.eight(), math.mathContext())))
            // Binary powers divided by 8: 1024 / 8 = 128, 1048576 / 8 = 131072 and 1073741824 / 8
            // = 134217728 bytes.
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    math.oneThousandTwentyFour().divide(math.eight(), math.mathContext())
                )
            )
            addEntry(
                NamedValue(
                    Section.decode(""), DecimalPair2.decode(""),
                    math.oneThousandTwentyFour().pow(2).divide(math.eight(), math.mathContext())
                )
            )
            addEntry(
                NamedValue(
                    DecimalPair2.decode(""), Section.decode(""),
                    math.oneThousandTwentyFour().pow(3).divide(math.eight(), math.mathContext())
                )
            )
        })
    }

    /**
     * Walks sections in list order and the entries of each section in order, and returns the first
     * entry whose name equals the argument under String equality, which is case-sensitive. If a
     * name appears more than once, the earliest section and then the earliest entry win. Returns
     * null when nothing matches, including when the catalogue is empty. indexOfUnit uses the same
     * order, so its index points at the section holding the entry this returns.
     */
    fun findUnit(name: String): NamedValue? =
        unitSystems.firstNotNullOfOrNull { section ->
            section.entries.firstOrNull { it.name == name }
        }

    // index of the section that holds the unit, or -1
    fun indexOfUnit(name: String): Int =
        unitSystems.indexOfFirst { section ->
            section.entries.any { it.name == name }
        }
}
