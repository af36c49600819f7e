package cz.syredex.view.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.core.StringCodec;

import cz.syredex.AlternativeActivity;
import cz.syredex.CalculatorActivity;

import lornerix.AppContext;

/**
 * Offers the full calculator: OK answers the calculator with the toggle to the ad-supported
 * ADVANCED mode, back leaves everything as it is.
 */
public class UpgradeActivity extends AlternativeActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_LITE = "lite";

    public static void show(String message, String action, boolean lite) {
        showWithTitle(null, message, action, lite);
    }

    /** The upgrade screen as the licence dialog opens it (ResultDialog): {@link #show}. */
    public static void start(String message, String action, boolean lite) {
        show(message, action, lite);
    }

    public static void showWithTitle(String title, String message, String action, boolean lite) {
        CalculatorActivity activity = AppContext.getCalculatorActivity();
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_LITE, lite);
        activity.startActivityForResult(intent, CalculatorActivity.REQUEST_TOGGLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) setTitle(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView message = new TextView(this);
        message.setText(intent.getStringExtra(EXTRA_MESSAGE));
        layout.addView(message);

        Button action = new Button(this);
        action.setText(intent.getStringExtra(EXTRA_ACTION));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(StringCodec.decode((Object) ""), Boolean.TRUE);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(action);

        setContentView(layout);
    }
}
