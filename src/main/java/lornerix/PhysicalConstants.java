/*
 * Builds, once at class initialization, a fixed catalogue of physical constants as BigDecimal
 * values and exposes it through the shared list constantGroups. The static initializer runs six
 * braced blocks in turn. Each block creates a ConstantGroup under a constantGroup key and wraps
 * every value in a CalcConstant with a constant key, an HTML symbol and an HTML unit string. It
 * then appends the finished group, so the list holds the groups in block order: universal,
 * electromagnetic, atomic, phyChe, adopted, xRay. Most values are parsed from decimal strings;
 * three in the first group are computed with NumericEngine's pi and math context, and one reuses
 * standardGravity.
 */
package lornerix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PhysicalConstants {

	/**
	 * Parsed from a string, so the exact decimal 9.80665 is held (unscaled 980665, scale 5)
	 * instead of the nearest double. It must stay above the static block, because static
	 * initializers run in textual order and the adopted group reads it; declared below the block,
	 * it would still be null there.
	 */
	public static final BigDecimal standardGravity = new BigDecimal(
			"9.80665");

	/**
	 * Raw list of ConstantGroup objects, filled only by the static block below and never cleared
	 * in this class; its order is the order of the add calls. Being public, static and not final,
	 * it can be read or changed from anywhere, and any append or reorder is seen by every other
	 * reader.
	 */
	public static List constantGroups = new ArrayList();

	static {
		/* Urganisierungsgruppe "Universal" */
		{
			// The three derived values are declared without initializers because they can be set
			// only once magneticConst exists. Each braced block confines its locals, which lets
			// later blocks reuse a name such as constants.
			BigDecimal charImpedVac;
			BigDecimal electricConst;
			BigDecimal magneticConst;
			// Measured values are parsed from strings so every written digit is kept, and the
			// scale comes from the literal: 6.67384e-11 has unscaled value 667384 and scale 16,
			// from 5 fractional digits plus the exponent 11.
			BigDecimal newtonianGravitation = new BigDecimal("6.67384e-11");
			BigDecimal planckConst = new BigDecimal("6.62606957e-34");
			BigDecimal planckLength = new BigDecimal("1.616199e-35");
			BigDecimal planckMass = new BigDecimal("2.17651e-08");
			BigDecimal planckTemp = new BigDecimal("1.416833e+32");
			BigDecimal planckTime = new BigDecimal("5.39106e-44");
			// The speed of light is an integer with scale 0. Squaring it for the electric constant
			// gives 89875517873681764, seventeen digits, which stays exact only if
			// NumericEngine.mathContext keeps at least that many digits; otherwise it is rounded.
			BigDecimal speedOfLightVac = new BigDecimal("299792458");

			// mu0 = 4 * pi * 1e-7
			magneticConst = NumericEngine.four.multiply(NumericEngine.pi, NumericEngine.mathContext)
					.multiply(new BigDecimal("1e-7"),
							NumericEngine.mathContext);

			// eps0 = 1 / (mu0 * c^2)
			electricConst = BigDecimal.ONE.divide(magneticConst,
					NumericEngine.mathContext).divide(speedOfLightVac
					.multiply(speedOfLightVac, NumericEngine.mathContext),
					NumericEngine.mathContext);

			// Z0 = mu0 * c
			charImpedVac = magneticConst.multiply(speedOfLightVac,
					NumericEngine.mathContext);

			// The order of the derivations above matters, since both later ones read
			// magneticConst: mu0 = 4·pi·1e-7 ≈ 1.25664e-6, eps0 = (1/mu0)/c² ≈ 795774.7/8.98755e16
			// ≈ 8.8542e-12, and Z0 = mu0·c ≈ 376.73. Every step rounds to
			// NumericEngine.mathContext, so their digits depend on that context and on
			// NumericEngine.pi.
			ConstantGroup constants = new ConstantGroup("constantGroup.universal");
			// Each CalcConstant gets a constant key, a symbol written as HTML with Unicode
			// escapes, the value, and a unit using sup tags for exponents. In this group the
			// constants are added in alphabetical order of their keys.
			constants.addConstant(new CalcConstant("constant.charImpedVac",
					"<i>Z</i><sub>0</sub>", charImpedVac, "\u03a9"));

			constants.addConstant(new CalcConstant("constant.electricConst",
					"<i>\u03b5</i><sub>0</sub>", electricConst,
					"F m<sup>-1</sup>"));

			constants.addConstant(new CalcConstant("constant.magneticConst",
					"<i>\u03bc</i><sub>0</sub>", magneticConst,
					"N A<sup>-2</sup>"));

			constants.addConstant(new CalcConstant(
					"constant.newtonianGravitation", "<i>G</i>",
					newtonianGravitation,
					"m<sup>3</sup> kg<sup>-1</sup> s<sup>-2</sup>"));

			constants.addConstant(new CalcConstant("constant.planckConst",
					"<i>h</i>", planckConst, "J s"));

			constants.addConstant(new CalcConstant("constant.planckLength",
					"<i>l</i><sub>p</sub>", planckLength, "m"));

			constants.addConstant(new CalcConstant("constant.planckMass",
					"<i>m</i><sub>p</sub>", planckMass, "kg"));

			constants.addConstant(new CalcConstant("constant.planckTemp",
					"<i>T</i><sub>p</sub>", planckTemp, "K"));

			constants.addConstant(new CalcConstant("constant.planckTime",
					"<i>t</i><sub>p</sub>", planckTime, "s"));

			constants.addConstant(new CalcConstant(
					"constant.speedOfLightVac", "<i>c</i>", speedOfLightVac,
					"m s<sup>-1</sup>"));

			// The group is appended only after every addConstant call, so it enters the list
			// complete, as element 0 with ten constants.
			constantGroups.add(constants);
		}

		/* Urganisierungsgruppe "Electromagnetic" */
		{
			// Second group, index 1. Reusing the name constants compiles only because the previous
			// block's local went out of scope at its closing brace.
			ConstantGroup constants = new ConstantGroup("constantGroup.electromagnetic");

			// Writing the mantissa as 927.400968 with exponent -26 gives the same BigDecimal as
			// 9.27400968e-24: unscaled 927400968 and scale 32 in both forms.
			BigDecimal bohrMagneton = new BigDecimal("927.400968e-26");
			constants.addConstant(new CalcConstant("constant.bohrMagneton",
					"<i>\u03bc</i><sub>B</sub>", bohrMagneton,
					"J T<sup>-1</sup>"));

			BigDecimal conductQuantum = new BigDecimal("7.7480917346e-5");
			constants.addConstant(new CalcConstant("constant.conductQuantum",
					"<i>G</i><sub>0</sub>", conductQuantum, "S"));

			BigDecimal elementaryCharge = new BigDecimal("1.602176565e-19");
			constants.addConstant(new CalcConstant("constant.elementaryCharge",
					"<i>e</i>", elementaryCharge, "C"));

			// The trailing zero is kept: 483597.870e9 is unscaled 483597870 with scale -6, whereas
			// 483597.87e9 would be 48359787 with scale -7. BigDecimal.equals tells the two apart;
			// compareTo returns 0.
			BigDecimal josephsonConst = new BigDecimal("483597.870e9");
			constants.addConstant(new CalcConstant("constant.josephsonConst",
					"<i>K</i><sub>J</sub>", josephsonConst, "Hz V<sup>-1</sup>"));

			BigDecimal magneticFluxQuantum = new BigDecimal("2.067833758e-15");
			constants.addConstant(new CalcConstant(
					"constant.magneticFluxQuantum", "<i>\u03a6</i><sub>0</sub>",
					magneticFluxQuantum, "Wb"));

			BigDecimal nuclearMagneton = new BigDecimal("5.05078353e-27");
			constants.addConstant(new CalcConstant("constant.nuclearMagneton",
					"<i>\u03bc</i><sub>N</sub>", nuclearMagneton,
					"J T<sup>-1</sup>"));

			BigDecimal vonKlitzingConst = new BigDecimal("25812.8074434");
			constants.addConstant(new CalcConstant(
					"constant.vonKlitzingConst", "<i>R</i><sub>K</sub>",
					vonKlitzingConst, "\u03a9"));

			// The electromagnetic group enters the list at index 1 with seven constants.
			constantGroups.add(constants);
		}

		/* Organisationsgruppe "Atomic" */
		{
			// Third group, index 2, and the largest; its local is named atomicConstants instead of
			// constants.
			ConstantGroup atomicConstants = new ConstantGroup("constantGroup.atomic");

			BigDecimal alphaParticleMass = new BigDecimal("6.64465675e-27");
			atomicConstants.addConstant(new CalcConstant(
					"constant.alphaParticleMass", "<i>m</i><sub>\u03b1</sub>",
					alphaParticleMass, "kg"));

			// The leading zero in the mantissa adds nothing: 0.52917721092e-10 is unscaled
			// 52917721092 with scale 21, from 11 fractional digits plus the exponent 10.
			BigDecimal bohrRadius = new BigDecimal("0.52917721092e-10");
			atomicConstants.addConstant(new CalcConstant("constant.bohrRadius",
					"<i>a</i><sub>0</sub>", bohrRadius, "m"));

			BigDecimal classElectronRadius = new BigDecimal("2.8179403267e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.classElectronRadius", "<i>r</i><sub>e</sub>",
					classElectronRadius, "m"));

			BigDecimal comptonWavelength = new BigDecimal(
					"2.4263102389e-12");
			atomicConstants.addConstant(new CalcConstant(
					"constant.comptonWavelength", "<i>\u03bb</i><sub>C</sub>",
					comptonWavelength, "m"));

			// Dimensionless entries, here and for the later GFactor, anomaly, fine-structure and
			// mixing-angle values, pass an empty string as the unit rather than null.
			BigDecimal deuteronGFactor = new BigDecimal("0.8574382308");
			atomicConstants.addConstant(new CalcConstant(
					"constant.deuteronGFactor", "<i>g</i><sub>d</sub>",
					deuteronGFactor, ""));

			BigDecimal deuteronMagnMoment = new BigDecimal("0.433073489e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.deuteronMagnMoment", "<i>\u03bc</i><sub>d</sub>",
					deuteronMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal deuteronMass = new BigDecimal("3.34358348e-27");
			atomicConstants.addConstant(new CalcConstant(
					"constant.deuteronMass", "<i>m</i><sub>d</sub>",
					deuteronMass, "kg"));

			BigDecimal deuteronRmsChargeRad = new BigDecimal("2.1424e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.deuteronRmsChargeRad", "<i>r</i><sub>d</sub>",
					deuteronRmsChargeRad, "m"));

			// The minus sign is parsed as part of the literal, so the stored value is negative
			// while the symbol carries no sign.
			BigDecimal electronGFactor = new BigDecimal("-2.00231930436153");
			atomicConstants.addConstant(new CalcConstant(
					"constant.electronGFactor", "<i>g</i><sub>e</sub>",
					electronGFactor, ""));

			BigDecimal electronGyromagRat = new BigDecimal("1.760859708e11");
			atomicConstants.addConstant(new CalcConstant(
					"constant.electronGyromagRat", "<i>\u03b3</i><sub>e</sub>",
					electronGyromagRat, "s<sup>-1</sup> T<sup>-1</sup>"));

			BigDecimal electronMagnMoment = new BigDecimal(
					"-928.476430e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.electronMagnMoment", "<i>\u03bc</i><sub>e</sub>",
					electronMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal electronMagnMomentAnomaly = new BigDecimal(
					"1.15965218076e-3");
			atomicConstants.addConstant(new CalcConstant(
					"constant.electronMagnMomentAnomaly", "<i>a</i><sub>e</sub>",
					electronMagnMomentAnomaly, ""));

			BigDecimal electronMass = new BigDecimal("9.10938291e-31");
			atomicConstants.addConstant(new CalcConstant(
					"constant.electronMass", "<i>m</i><sub>e</sub>",
					electronMass, "kg"));

			BigDecimal fineStructConst = new BigDecimal("7.2973525698e-3");
			atomicConstants.addConstant(new CalcConstant(
					"constant.fineStructConst", "<i>\u03b1</i>",
					fineStructConst, ""));

			BigDecimal hartreeEnergy = new BigDecimal("4.35974434e-18");
			atomicConstants.addConstant(new CalcConstant(
					"constant.hartreeEnergy", "<i>E</i><sub>h</sub>",
					hartreeEnergy, "J"));

			BigDecimal helionGFactor = new BigDecimal("-4.255250613");
			atomicConstants.addConstant(new CalcConstant(
					"constant.helionGFactor", "<i>g</i><sub>h</sub>",
					helionGFactor, ""));

			BigDecimal helionMagnMoment = new BigDecimal("-1.074617486e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.helionMagnMoment", "<i>\u03bc</i><sub>h</sub>",
					helionMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal helionMass = new BigDecimal("5.00641234e-27");
			atomicConstants.addConstant(new CalcConstant("constant.helionMass",
					"<i>m</i><sub>h</sub>", helionMass, "kg"));

			// The subscript holds two parts separated by a comma inside a single sub tag; the
			// other Compton wavelength entries below follow the same pattern.
			BigDecimal muonComptonWavelength = new BigDecimal(
					"11.73444103e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.muonComptonWavelength",
					"<i>\u03bb</i><sub>C,\u03bc</sub>", muonComptonWavelength,
					"m"));

			BigDecimal muonGFactor = new BigDecimal("-2.0023318418");
			atomicConstants.addConstant(new CalcConstant(
					"constant.muonGFactor", "<i>g</i><sub>\u03bc</sub>",
					muonGFactor, ""));

			BigDecimal muonMagnMoment = new BigDecimal("-4.49044807e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.muonMagnMoment", "<i>\u03bc</i><sub>\u03bc</sub>",
					muonMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal muonMagnMomentAnomaly = new BigDecimal("1.16592091e-3");
			atomicConstants.addConstant(new CalcConstant(
					"constant.muonMagnMomentAnomaly",
					"<i>a</i><sub>\u03bc</sub>", muonMagnMomentAnomaly, ""));

			BigDecimal muonMass = new BigDecimal("1.883531475e-28");
			atomicConstants.addConstant(new CalcConstant("constant.muonMass",
					"<i>m</i><sub>\u03bc</sub>", muonMass, "kg"));

			BigDecimal neutronComptonWavelength = new BigDecimal(
					"1.3195909068e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.neutronComptonWavelength",
					"<i>\u03bb</i><sub>C,n</sub>", neutronComptonWavelength,
					"m"));

			BigDecimal neutronGFactor = new BigDecimal("-3.82608545");
			atomicConstants.addConstant(new CalcConstant(
					"constant.neutronGFactor", "<i>g</i><sub>n</sub>",
					neutronGFactor, ""));

			BigDecimal neutronGyromagRat = new BigDecimal("1.83247179e8");
			atomicConstants.addConstant(new CalcConstant(
					"constant.neutronGyromagRat", "<i>\u03b3</i><sub>n</sub>",
					neutronGyromagRat, "s<sup>-1</sup> T<sup>-1</sup>"));

			BigDecimal neutronMagnMoment = new BigDecimal("-0.96623647e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.neutronMagnMoment", "<i>\u03bc</i><sub>n</sub>",
					neutronMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal neutronMass = new BigDecimal("1.674927351e-27");
			atomicConstants.addConstant(new CalcConstant("constant.neutronMass",
					"<i>m</i><sub>n</sub>", neutronMass, "kg"));

			BigDecimal protonComptonWavelength = new BigDecimal(
					"1.32140985623e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonComptonWavelength",
					"<i>\u03bb</i><sub>C,p</sub>", protonComptonWavelength,
					"m"));

			BigDecimal protonGFactor = new BigDecimal("5.585694713");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonGFactor", "<i>g</i><sub>p</sub>",
					protonGFactor, ""));

			BigDecimal protonGyromagRat = new BigDecimal("2.675222005e8");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonGyromagRat", "<i>\u03b3</i><sub>p</sub>",
					protonGyromagRat, "s<sup>-1</sup> T<sup>-1</sup>"));

			BigDecimal protonMagnMoment = new BigDecimal("1.410606743e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonMagnMoment", "<i>\u03bc</i><sub>p</sub>",
					protonMagnMoment, "J T<sup>-1</sup>"));

			// Primed symbols put the apostrophe inside the italic tag, as the shielded helion and
			// proton entries further down also do.
			BigDecimal protonMagnShieldCor = new BigDecimal("25.694e-6");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonMagnShieldCor", "<i>\u03c3'</i><sub>p</sub>",
					protonMagnShieldCor, ""));

			BigDecimal protonMass = new BigDecimal("1.672621777e-27");
			atomicConstants.addConstant(new CalcConstant("constant.protonMass",
					"<i>m</i><sub>p</sub>", protonMass, "kg"));

			BigDecimal protonRmsChargeRad = new BigDecimal("0.8775e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.protonRmsChargeRad", "<i>r</i><sub>p</sub>",
					protonRmsChargeRad, "m"));

			// Without an exponent, the scale is just the six fractional digits: unscaled
			// 10973731568539 with scale 6.
			BigDecimal rydbergConst = new BigDecimal("10973731.568539");
			atomicConstants.addConstant(new CalcConstant("constant.rydbergConst",
					"<i>R</i><sub>\u221e</sub>", rydbergConst, "m<sup>-1</sup>"));

			BigDecimal shieldHelionGyromagRat = new BigDecimal(
					"2.037894659e8");
			atomicConstants.addConstant(new CalcConstant(
					"constant.shieldHelionGyromagRat",
					"<i>\u03b3'</i><sub>h</sub>", shieldHelionGyromagRat,
					"s<sup>-1</sup> T<sup>-1</sup>"));

			BigDecimal shieldHelionMagnMoment = new BigDecimal(
					"-1.074553044e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.shieldHelionMagnMoment", "<i>\u03bc'</i><sub>h</sub>",
					shieldHelionMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal shieldProtonGyromagRat = new BigDecimal(
					"2.675153268e8");
			atomicConstants.addConstant(new CalcConstant(
					"constant.shieldProtonGyromagRat",
					"<i>\u03b3'</i><sub>p</sub>", shieldProtonGyromagRat,
					"s<sup>-1</sup> T<sup>-1</sup>"));

			BigDecimal shieldProtonMagnMoment = new BigDecimal("1.410570499e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.shieldProtonMagnMoment", "<i>\u03bc'</i><sub>p</sub>",
					shieldProtonMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal tauComptonWavelength = new BigDecimal(
					"0.697787e-15");
			atomicConstants.addConstant(new CalcConstant(
					"constant.tauComptonWavelength",
					"<i>\u03bb</i><sub>C,\u03c4</sub>", tauComptonWavelength,
					"m"));

			BigDecimal tauMass = new BigDecimal("3.16747e-27");
			atomicConstants.addConstant(new CalcConstant("constant.tauMass",
					"<i>m</i><sub>\u03c4</sub>", tauMass, "kg"));

			BigDecimal thomsonCrossSect = new BigDecimal("0.6652458734e-28");
			atomicConstants.addConstant(new CalcConstant(
					"constant.thomsonCrossSect", "<i>\u03c3</i><sub>e</sub>",
					thomsonCrossSect, "m<sup>2</sup>"));

			BigDecimal tritonGFactor = new BigDecimal("5.957924896");
			atomicConstants.addConstant(new CalcConstant("constant.tritonGFactor",
					"<i>g</i><sub>t</sub>", tritonGFactor, ""));

			BigDecimal tritonMagnMoment = new BigDecimal("1.504609447e-26");
			atomicConstants.addConstant(new CalcConstant(
					"constant.tritonMagnMoment", "<i>\u03bc</i><sub>t</sub>",
					tritonMagnMoment, "J T<sup>-1</sup>"));

			BigDecimal tritonMass = new BigDecimal("5.00735630e-27");
			atomicConstants.addConstant(new CalcConstant("constant.tritonMass",
					"<i>m</i><sub>t</sub>", tritonMass, "kg"));

			// This symbol starts with plain text and a sup tag before the italic letter, so a
			// symbol is not always a single italic character.
			BigDecimal weakMixAngle = new BigDecimal("0.2223");
			atomicConstants.addConstant(new CalcConstant("constant.weakMixAngle",
					"sin<sup>2</sup> <i>\u03b8</i><sub>W</sub>", weakMixAngle,
					""));

			// The atomic group enters the list at index 2 only after all its constants have been
			// added.
			constantGroups.add(atomicConstants);
		}

		/* Organisationsgruppe PhysicalAndThermoChemical */
		{

			// Fourth group, index 3, keyed constantGroup.phyChe.
			ConstantGroup physicalAndThermoChemicalConst = new ConstantGroup("constantGroup.phyChe");

			BigDecimal atomicMassConst = new BigDecimal("1.660538921e-27");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.atomicMassConst", "<i>m</i><sub>u</sub>",
					atomicMassConst, "kg"));

			BigDecimal avogardoConst = new BigDecimal("6.02214129e23");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.avogardoConst", "<i>N</i><sub>A</sub>, <i>L</i>",
					avogardoConst, "mol<sup>-1</sup>"));

			BigDecimal boltzmannConst = new BigDecimal("1.3806488e-23");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.boltzmannConst", "<i>k</i>", boltzmannConst,
					"J K<sup>-1</sup>"));

			BigDecimal faradayConst = new BigDecimal("96485.3365");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.faradayConst", "<i>F</i>", faradayConst,
					"C mol<sup>-1</sup>"));

			BigDecimal firstRadConst = new BigDecimal("3.74177153e-16");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.firstRadConst", "<i>c</i><sub>1</sub>",
					firstRadConst, "W m<sup>2</sup>"));

			// The 100 and 101 entries share the same symbol and unit and differ only in key and
			// value, so the key is the only string that tells them apart. The same holds for the
			// molarVolumeIdealGas and sacurTetrodeConst pairs below.
			BigDecimal loschmidtConst100 = new BigDecimal("2.6516462e25");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.loschmidtConst100", "<i>n</i><sub>0</sub>",
					loschmidtConst100, "m<sup>-3</sup>"));

			BigDecimal loschmidtConst101 = new BigDecimal("2.6867805e25");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.loschmidtConst101", "<i>n</i><sub>0</sub>",
					loschmidtConst101, "m<sup>-3</sup>"));

			// Unlike the other units, this unit string starts with a space character.
			BigDecimal molarGasConst = new BigDecimal("8.3144621");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.molarGasConst", "<i>R</i>", molarGasConst,
					" J mol<sup>-1</sup> K<sup>-1</sup>"));

			BigDecimal molarVolumeIdealGas100 = new BigDecimal("22.710953e-3");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.molarVolumeIdealGas100", "<i>V</i><sub>m</sub>",
					molarVolumeIdealGas100, "m<sup>3</sup> mol<sup>-1</sup>"));

			BigDecimal molarVolumeIdealGas101 = new BigDecimal("22.413968e-3");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.molarVolumeIdealGas101", "<i>V</i><sub>m</sub>",
					molarVolumeIdealGas101, "m<sup>3</sup> mol<sup>-1</sup>"));

			BigDecimal sacurTetrodeConst100 = new BigDecimal("-1.1517078");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.sacurTetrodeConst100",
					"<i>S</i><sub>0</sub> / <i>R</i>", sacurTetrodeConst100,
					""));

			BigDecimal sacurTetrodeConst101 = new BigDecimal("-1.1648708");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.sacurTetrodeConst101",
					"<i>S</i><sub>0</sub> / <i>R</i>", sacurTetrodeConst101,
					""));

			BigDecimal secondRadConst = new BigDecimal("1.4387770e-2");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.secondRadConst", "<i>c</i><sub>2</sub>",
					secondRadConst, "m K"));

			BigDecimal stefanBoltzmannConst = new BigDecimal("5.670373e-8");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.stefanBoltzmannConst", "<i>\u03c3</i>",
					stefanBoltzmannConst, "W m<sup>-2</sup> K<sup>-4</sup>"));

			BigDecimal wienDisplLawConst = new BigDecimal("2.8977721e-3");
			physicalAndThermoChemicalConst.addConstant(new CalcConstant(
					"constant.wienDisplLawConst", "<i>b</i>", wienDisplLawConst,
					"m K"));

			// Appended as index 3 once its sixteen constants are in place.
			constantGroups.add(physicalAndThermoChemicalConst);

		}

		/*
		 * *********************************************************************
		 * ** Organisationsgruppe "SIAdopted"
		 * *************************************
		 * *************************************************
		 */
		{

			// Fifth group, index 4. Its literals are short: 1e-3 is unscaled 1 with scale 3, and
			// 12e-3 is unscaled 12 with scale 3.
			ConstantGroup SIAdoptedConst = new ConstantGroup("constantGroup.adopted");

			BigDecimal convJosephsonConst = new BigDecimal("483597.9e9");
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.convJosephsonConst", "<i>K</i><sub>J-90</sub>",
					convJosephsonConst, "Hz V<sup>-1</sup>"));

			BigDecimal convVonKlitzingConst = new BigDecimal("25812.807");
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.convVonKlitzingConst", "<i>R</i><sub>K-90</sub>",
					convVonKlitzingConst, "\u03a9"));

			BigDecimal molarMassConst = new BigDecimal("1e-3");
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.molarMassConst", "<i>M</i><sub>u</sub>",
					molarMassConst, "kg mol<sup>-1</sup>"));

			BigDecimal molarMassC12Const = new BigDecimal("12e-3");
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.molarMassC12Const", "<i>M</i>(<sup>12</sup>C)",
					molarMassC12Const, "kg mol<sup>-1</sup>"));

			// Reuses the standardGravity field, so this CalcConstant receives the same BigDecimal
			// object that PhysicalConstants.standardGravity holds. This needs the field to be
			// initialized already, which the declaration order of the class ensures.
			BigDecimal stdAccelOfGravity = standardGravity;
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.stdAccelOfGravity", "<i>g</i><sub>n</sub>",
					stdAccelOfGravity, "m s<sup>-2</sup>"));

			BigDecimal stdAtmosphere = new BigDecimal("101325");
			// For this entry and the next, the symbol is plain text without HTML markup.
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.stdAtmosphere", "atm", stdAtmosphere, "Pa"));

			BigDecimal stdStatePressure = new BigDecimal("100000");
			SIAdoptedConst.addConstant(new CalcConstant(
					"constant.stdStatePressure", "ssp", stdStatePressure, "Pa"));

			// Appended as index 4 with seven constants.
			constantGroups.add(SIAdoptedConst);

		}

		/* Organsiationsgruppe "X-RayUnitsAndAtomicUnits" */
		{

			// Sixth and last group, index 5.
			ConstantGroup XrayUnitsAndAtomicUnitsConsts = new ConstantGroup("constantGroup.xRay");

			BigDecimal angstromStar = new BigDecimal("1.00001495e-10");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.angstromStar", "\u00c5*", angstromStar, "m"));

			BigDecimal cuXUnit = new BigDecimal("1.00207697e-13");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.cuXUnit", "xu(CuK<i>\u03b1</i><sub>1</sub>)",
					cuXUnit, "m"));

			BigDecimal latticeParSilicon = new BigDecimal("543.1020504e-12");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.latticeParSilicon", "<i>a</i>", latticeParSilicon,
					"m"));

			BigDecimal moXUnit = new BigDecimal("1.00209952e-13");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.moXUnit", "xu(MoK<i>\u03b1</i><sub>1</sub>)",
					moXUnit, "m"));

			BigDecimal molarVolSilicon = new BigDecimal("12.05883301e-6");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.molarVolSilicon", "<i>V</i><sub>m</sub>(Si)",
					molarVolSilicon, "m<sup>3</sup> mol<sup>-1</sup>"));

			// The local is named B220LatSpacSilicon, but only the key string
			// constant.220LatSpacSilicon is passed on, so the variable name has no effect outside
			// this block.
			BigDecimal B220LatSpacSilicon = new BigDecimal("192.0155714e-12");
			XrayUnitsAndAtomicUnitsConsts.addConstant(new CalcConstant(
					"constant.220LatSpacSilicon", "<i>d</i><sub>220</sub>",
					B220LatSpacSilicon, "m"));

			// This is the last add in the static block, so once class initialization completes the
			// list holds six groups.
			constantGroups.add(XrayUnitsAndAtomicUnitsConsts);

		}

	}

}
