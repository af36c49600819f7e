/*
 * Base activity for secondary screens that keeps AppContext's "alternative activity" pointing at
 * whichever one is in front. An instance registers itself in onCreate, onStart, onResume and
 * onActivityResult, and clears the registration in onPause and onStop. onCreate closes the screen
 * at once when no CalculatorActivity is registered. Otherwise it marks the calculator's settings
 * as restarted and saves them. The static helpers answer which screen class is in front by
 * comparing against that registration.
 */
package cz.syredex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import lornerix.AppContext;
import android.core.AppSettings;
import android.core.CommonUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class AlternativeActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppContext.applyWindowFlags(getWindow());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppContext.setAlternativeActivity(this);
        AppContext.applyWindowFlags(getWindow());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so anything that reads AppContext while the superclass
        // restores state already finds this screen.
        AppContext.setAlternativeActivity(this);

        super.onCreate(savedInstanceState);

        // Without a registered CalculatorActivity the screen closes and the rest of setup is
        // skipped.
        if (shouldFinish()) {
            finish();
            return;
        }
        setTitle(CommonUtils.formatText(getTitle().toString(), new Object[0]));
        AppContext.applyWindowFlags(getWindow());

        // Sets the shared settings' restarted flag and persists it right away.
        if (AppContext.getCalculatorActivity() != null) {
            AppSettings settings = AppContext.getCalculatorActivity().getSettings();
            settings.setRestarted(true);
            settings.save();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops one fragment level and falls back to normal up navigation only when the
        // back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are delivered before onResume, so the screen re-registers here for code that
        // runs while handling the result.
        AppContext.setAlternativeActivity(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matches the exact runtime class only, so a subclass does not count. Between onPause and the
     * next onStart/onResume the registration is null and this gives false.
     */
    public static boolean isCurrentActivity(Class activityClass) {
        AlternativeActivity currentActivity = AppContext.getAlternativeActivity();
        return null != currentActivity && currentActivity.getClass().equals(activityClass);
    }

    /** Whether the screen in front is an activity of this class (the screens open each activity once). */
    public static boolean isOpen(Class activityClass) {
        return isCurrentActivity(activityClass);
    }

    public static boolean isRunning(Class activityClass) {
        return isCurrentActivity(activityClass);
    }

    /**
     * Below API 23 permissions are granted at install, so this gives true. Otherwise only
     * permissions[0] decides (the array must not be empty). If it is missing, all permissions are
     * requested under requestCode and false is returned.
     */
    public boolean checkPermissions(String[] permissions, int requestCode) {
        if (!isAtLeastMarshmallow()) return true;

        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears only its own registration, so a screen that already registered in its onStart is
        // not erased.
        if (AppContext.getAlternativeActivity() == this) AppContext.setAlternativeActivity(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppContext.setAlternativeActivity(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are ignored while finishing, and the home arrow acts as the back button.
        if (isFinishing()) {
            return false;

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean shouldFinish() {
        return AppContext.getCalculatorActivity() == null || isFinishing();
    }

    /** True when onCreate finished the activity (see shouldFinish), so it must not build its UI. */
    public boolean skipCreate() {
        return isFinishing();
    }

    /** True when the layout has the right-hand pane and the screen is large and landscape. */
    public boolean isDualPane() {
        android.content.res.Configuration config = getResources().getConfiguration();
        return findViewById(R.id.rightFragmentHolder) != null
                && config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && (config.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onStart() {
        // Registers before super.onStart so started fragments already see this screen.
        AppContext.setAlternativeActivity(this);
        super.onStart();
    }
}
