/*
 * Hosts unit conversion of one number. The number comes as a serialized Node from saved state or
 * else from the launching intent. loadNumber evaluates it and keeps it both as a display node and
 * as a BigDecimal, which the unit fragments read through several alias getters. Extra large
 * screens get a three-column layout with group, value, from-unit and to-unit panes, while other
 * screens get only the group pane. An OK result for request code 1 replaces the number, and
 * calculator state is saved on pause.
 */
package cz.syredex.view.conversions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.core.Node;
import android.core.CalcNumbers;
import android.core.Calculation;
import android.core.CalculationException;
import android.core.CalculatorManager;
import android.core.ConversionValueFragment;
import android.core.DisplayInfo;
import android.core.Evaluator;
import android.core.ScreenSize;
import android.core.UnitFromFragment;
import android.core.UnitGroupFragment;
import android.core.UnitToFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syredex.AlternativeActivity;
import cz.syredex.R;
import cz.syredex.math.ExpressionEngine$ReduceMode;
import cz.syredex.math.ExpressionEngine$ResultComplexity;
import cz.syredex.utils.NumberDisplayMode;

import java.math.BigDecimal;

public final class ConversionsActivity extends AlternativeActivity {
  /**
   * After loadNumber this holds the formatted result, or zero when evaluation fails or gives a
   * non-real value; it is what onSaveInstanceState stores.
   */
  private Node numberToConvert;
  /**
   * Value the unit panes convert; stays zero unless loadNumber gets a real result.
   */
  private BigDecimal numberValue;

  /**
   * Same key for the intent extra and the saved-state bundle.
   */
  public final static String NUMBER_TO_CONVERT_KEY = "numberToConvertId";

  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    final Intent caller = getIntent();
    // Saved state wins over the intent, so a recreated screen keeps the number that was last
    // loaded.
    if (savedInstanceState != null) {
      numberToConvert = (Node) savedInstanceState.getSerializable(NUMBER_TO_CONVERT_KEY);
    } else {
      numberToConvert = (Node) caller.getSerializableExtra(NUMBER_TO_CONVERT_KEY);
    }

    // A missing number becomes zero, so loadNumber always has a node to evaluate.
    if (numberToConvert == null) {
      numberToConvert = CalcNumbers.fromBigDecimal(BigDecimal.ZERO);
    } else {
      numberToConvert = numberToConvert.copy(false);
    }

    // Set before super.onCreate so the getters return zero rather than null even when shouldFinish
    // ends creation early.
    numberValue = BigDecimal.ZERO;
    super.onCreate(savedInstanceState);
    if (shouldFinish()) {
      return;
    }
    // Runs before any pane is added, so the panes read an evaluated value.
    loadNumber();
    final int columnCount = getColumnCount();
    // getColumnCount returns 3 only for XLARGE, so LARGE screens get the one-column layout here.
    setContentView(columnCount == 3 ? R.layout.activity_conversion_3column : R.layout.activity_conversion_1column);

    // Restored fragments come back from the fragment manager; adding them again would duplicate
    // each pane.
    if (savedInstanceState != null) {
      return;
    }

    if (findViewById(R.id.view_container) != null) {
      final UnitGroupFragment groupFrag = createGroupFragment();
      final FragmentManager fm = getSupportFragmentManager();
      final FragmentTransaction ft = fm.beginTransaction();
      ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in,
              android.R.anim.fade_out, android.R.anim.fade_out);
      ft.add(R.id.group_fragment, groupFrag);
      ft.commit();

      if (columnCount == 3) {
        // The value, from-unit and to-unit panes start with -1 for every unit argument, and the
        // to-unit pane uses group 0.
        final ConversionValueFragment valueFrag = createValueFragment(-1, -1);
        final FragmentManager fm2 = getSupportFragmentManager();
        final FragmentTransaction ft2 = fm2.beginTransaction();
        ft2.add(R.id.value_fragment, valueFrag);
        ft2.commit();

        final UnitFromFragment unitFromFrag = createUnitFromFragment(-1);
        final FragmentManager fm3 = getSupportFragmentManager();
        final FragmentTransaction ft3 = fm3.beginTransaction();
        ft3.add(R.id.unit_from_fragment, unitFromFrag);
        ft3.commit();

        final UnitToFragment unitToFrag = createUnitToFragment(-1, 0);
        final FragmentManager fm4 = getSupportFragmentManager();
        final FragmentTransaction ft4 = fm4.beginTransaction();
        ft4.add(R.id.unit_to_fragment, unitToFrag);
        ft4.commit();
      }
    }
  }

  /**
   * Evaluates numberToConvert numerically, then formats it with the current display mode. Any
   * CalculationException or non-real result resets both the node and numberValue to zero, and a
   * real result sets numberValue from it.
   */
  private void loadNumber() {
    final CalculatorManager cmh = CalculatorManager.getInstance();
    Node value = null;
    if (numberToConvert != null) {
      Calculation calc;
      try {
        // Only the evaluator, the first evaluation and the Calculation setup hold the lock;
        // calculate and format run outside it.
        synchronized (CalculatorManager.LOCK) {
          final Evaluator evaluator = cmh.getExpressionEngine().createEvaluator(ExpressionEngine$ReduceMode.NUMERIC, ExpressionEngine$ResultComplexity.NUMBER);
          numberToConvert = evaluator.evaluate(this.numberToConvert, true, false).getResult();
          calc = new Calculation(evaluator, this.numberToConvert.copy(true), null);
        }
        calc.calculate();
        value = CalcNumbers.fromResult(calc.getResult());
      } catch (CalculationException ignored) {
        // A null calc marks failure, so formatting is skipped and value stays null, which sends
        // the code below to zero.
        calc = null;
      }
      // The number is formatted for display only after a successful evaluation
      if (calc != null) {
        try {
          final NumberDisplayMode displayMode = cmh.getNumberDisplayMode();
          calc.getFormatter().setFormat(cmh.getOutputFormat(displayMode));
          calc.format();
          // If formatting throws, the evaluated node from the step above is kept, and numberValue
          // is set below either way.
          numberToConvert = CalcNumbers.fromResult(calc.getResult());
        } catch (CalculationException ignored) {
        }
      }
    }

    // A non-real result such as a complex number, or any failed evaluation, leaves both the node
    // and numberValue at zero.
    if (value == null || (!CalcNumbers.isReal(value))) {
      value = CalcNumbers.fromBigDecimal(BigDecimal.ZERO);
      numberToConvert = value;
      numberValue = BigDecimal.ZERO;
    } else {
      numberValue = CalcNumbers.toBigDecimal(value);
    }
  }

  public BigDecimal getConvertedValue() {
    return numberValue;
  }

  public Node getNumberToConvert() {
    return numberToConvert;
  }

  /**
   * Unlike MasterDetailActivity, which treats LARGE as large, only XLARGE gives three panes here.
   */
  public int getColumnCount() {
    final ScreenSize screenSize = DisplayInfo.getScreenSize();
    if (screenSize == ScreenSize.XLARGE) {
      return 3;
    }
    return 1;
  }

  // The unit pages ask for the pane count (1 or 3) and the number to convert under these names.
  public int getPaneMode() {
    return getColumnCount();
  }

  public int getLayoutMode() {
    return getColumnCount();
  }

  public BigDecimal getValue() {
    return getConvertedValue();
  }

  public BigDecimal getInputValue() {
    return getConvertedValue();
  }

  /** The unit list of a group page, with the unit at [unit] selected. */
  public android.core.UnitPickerFragment createUnitFragment(final int group, final int unit) {
    return new android.core.GroupFragmentFactory().newInstance(group, unit);
  }

  /** The number to convert as an expression node (the unit pages show and convert it). */
  public Node currentValue() {
    // Built from numberValue, so it carries the plain numeric value rather than the formatted
    // node.
    return android.core.ExpressionHelper.INSTANCE.numberFromDecimal(getConvertedValue(), false);
  }

  public ConversionValueFragment getValueFragment() {
    // Each find method returns null when its pane is absent; in the one-column layout onCreate
    // never adds the value or unit panes.
    final Fragment valuefrag = getSupportFragmentManager().findFragmentById(R.id.value_fragment);
    if (valuefrag == null) {
      return null;
    } else {
      return (ConversionValueFragment) valuefrag;
    }
  }

  public ConversionValueFragment createValueFragment(final int unit1, final int unit2) {
    return ConversionValueFragment.newInstance(unit1, unit2);
  }

  public UnitToFragment getUnitToFragment() {
    final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.unit_to_fragment);
    if (frag == null) {
      return null;
    } else {
      return (UnitToFragment) frag;
    }
  }

  public UnitToFragment createUnitToFragment(final int selectedUnit, final int unitGroup) {
    return UnitToFragment.newInstance(selectedUnit, unitGroup);
  }

  public UnitFromFragment getUnitFromFragment() {
    final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.unit_from_fragment);
    if (frag == null) {
      return null;
    } else {
      return (UnitFromFragment) frag;
    }
  }

  public UnitFromFragment createUnitFromFragment(final int selectedUnit) {
    return UnitFromFragment.newInstance(selectedUnit);
  }

  public UnitGroupFragment getGroupFragment() {
    final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.group_fragment);
    if (frag == null) {
      return null;
    } else {
      return (UnitGroupFragment) frag;
    }
  }

  public UnitGroupFragment createGroupFragment() {
    return UnitGroupFragment.newInstance();
  }

  @Override
  public void onPause() {
    final CalculatorManager cmh = CalculatorManager.getInstance();
    // getInstance may return null, in which case saving is skipped.
    if (cmh != null) {
      cmh.saveState(true);
    }

    super.onPause();
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The stored node is the formatted result, so a restore evaluates that instead of the first
    // input.
    savedInstanceState.putSerializable(NUMBER_TO_CONVERT_KEY, this.numberToConvert);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only OK results are handled; code 1 replaces the number and reloads it, and if the extra is
    // missing the node is null and loadNumber falls back to zero.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case 1: {
        numberToConvert = (Node) data.getSerializableExtra("");
        loadNumber();
        break;
      }
    }
  }
}
