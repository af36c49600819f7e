package cz.syredex.view.help;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import android.core.MasterDetailLayout;

import cz.syredex.AlternativeActivity;

import lornerix.Messages;

/**
 * The help screen of the BASIC calculator: shows the help text in a scrolling view.
 */
public class HelpActivity extends AlternativeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isFinishing()) {
      return;
    }
    setTitle(Messages.getMessage("menu.help"));
    TextView text = new TextView(this);
    text.setText(Messages.getMessage("help.text"));
    ScrollView scroll = new ScrollView(this);
    scroll.addView(text);
    // as the other secondary screens: an ad-supported install shows AdManager's banner area below
    setContentView(new MasterDetailLayout(this, scroll, false));
  }
}
