/*
 * Builds a screen in code with three stacked text views and a right-aligned row of two buttons,
 * then appends it to a container from the inflated layout. Each button gets a listener built with
 * this activity. sendReportAndExit passes a string extra from the launching intent to
 * sendReportEmail and then ends the process. sendReportEmail starts whichever activity handles the
 * intent it builds, and shows a long toast if none can.
 */
package cz.syredex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lornerix.AppContext;
import android.core.NoClickListener;
import android.core.XorStringDecoder;
import android.core.TextDecoder;
import android.core.Texts;
import android.core.YesClickListener;

public final class SendCrashReportActivity extends AppCompatActivity {

    public static final String key = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Computed before super.onCreate; resources are already reachable at this point. Example:
        // 15 dp at density 2.0 gives 30 px, and at density 1.5 gives 22.5, which the cast
        // truncates to 22.
        final int padding = (int) dpToPx(15);
        super.onCreate(savedInstanceState);

        // Touching outside the window does not finish the activity, so the user has to leave
        // through a button.
        setFinishOnTouchOutside(false);
        // The inflated layout must contain pause_layout_root, or findViewById returns null and the
        // addView call at the end of onCreate throws.
        setContentView(R.layout.send_crash_report);

        // create a simple layout programmatically
        final LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView textTitle = new TextView(this);
        textTitle.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        textTitle.setText(Texts.format(XorStringDecoder.decode(""), new Object[0]));
        textTitle.setSingleLine(false);
        textTitle.setPadding(padding, padding, padding, padding);
        rootLayout.addView(textTitle);
        final TextView textComment = new TextView(this);
        textComment.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        textComment.setText(Texts.format(TextDecoder.decode(""), new Object[0]));
        textComment.setSingleLine(false);
        // Top padding is zero here because the view above already supplies the bottom padding
        // between them.
        textComment.setPadding(padding, 0, padding, padding);
        rootLayout.addView(textComment);
        final TextView textMessage = new TextView(this);
        textMessage.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        textMessage.setText(Texts.format(XorStringDecoder.decode(""), new Object[0]));
        textMessage.setSingleLine(false);
        textMessage.setPadding(padding, 0, padding, padding);
        rootLayout.addView(textMessage);

        // + layout for buttons
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setPadding(padding, padding, padding, padding);
        final LinearLayout.LayoutParams paramsLayoutButtons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right gravity pushes the button row to the right edge of the vertical root layout.
        paramsLayoutButtons.gravity = Gravity.RIGHT;
        rootLayout.addView(buttonLayout, paramsLayoutButtons);

        final Button buttonYes = new Button(this);
        buttonYes.setText(Texts.format(TextDecoder.decode(""), new Object[0]));
        buttonYes.setOnClickListener(new YesClickListener(this));
        LinearLayout.LayoutParams paramsButtonYes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This margin separates the two buttons by the same padding used everywhere else.
        paramsButtonYes.rightMargin = padding;
        buttonLayout.addView(buttonYes, paramsButtonYes);

        final Button buttonNo = new Button(this);
        buttonNo.setText(Texts.format(XorStringDecoder.decode(""), new Object[0]));
        buttonNo.setOnClickListener(new NoClickListener(this));
        buttonLayout.addView(buttonNo);

        final ViewGroup rootView = findViewById(R.id.pause_layout_root);
        rootView.addView(rootLayout);
    }

    /**
     * Sends the report and exits the application.
     */
    public void sendReportAndExit() {
        // The body is read from the launching intent's extras and is null if that extra is absent.
        // startActivity returns without waiting, so the process exits right after the launch
        // request with status 1. It also exits when the send failed and a toast was shown.
        sendReportEmail(this, Texts.format(TextDecoder.decode(""), new Object[0]), getIntent().getStringExtra(""));

        // exit the application now.
        System.exit(1);
    }

    public static void sendReportEmail(
            Activity activity,
            String subject,
            String body) {
        // The action and URI scheme come from decoded strings; the URI has no fragment.
        final Intent intent = new Intent(XorStringDecoder.decode(""),
                Uri.fromParts(TextDecoder.decode(""), Texts.format(XorStringDecoder.decode(""), new Object[0]), null));
        intent.putExtra(TextDecoder.decode(""), subject);
        intent.putExtra(XorStringDecoder.decode(""), body);
        try {
            // ActivityNotFoundException is thrown when no installed activity resolves the intent.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast uses the context from AppContext rather than the activity passed in.
            Toast.makeText(AppContext.getContext(), Texts.format(TextDecoder.decode(""), new Object[0]), Toast.LENGTH_LONG).show();
        }
    }

    public float dpToPx(float dp) {
        // Multiplies by the display density factor, so 10 dp on a density of 3.0 returns 30.0.
        return dp * getResources().getDisplayMetrics().density;
    }
}
