package cz.syredex.view.memory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.syredex.AlternativeActivity;

import lornerix.AppHolder;
import lornerix.Calculator;
import lornerix.Messages;
import lornerix.Value;

import java.math.BigDecimal;

/**
 * The memory of the BASIC calculator: shows the stored value; a tap stores the shown number
 * into it (extra md.storeValue true) or recalls it to the display (false), then closes.
 */
public class MemoryActivity extends AlternativeActivity {

  private boolean storeValue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isFinishing()) {
      return;
    }
    storeValue = getIntent().getBooleanExtra("md.storeValue", false);
    setTitle(Messages.getMessage(storeValue ? "memory.store" : "memory.recall"));
    BigDecimal memory = AppHolder.getCalculator().getState().getMemory();
    TextView view = new TextView(this);
    view.setText(memory != null ? memory.toPlainString() : "0");
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Calculator calculator = AppHolder.getCalculator();
        calculator.press(storeValue ? Value.M_IN : Value.M_RECALL);
        finish();
      }
    });
    setContentView(view);
  }
}
