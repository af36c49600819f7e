package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import android.core.AdManager;
import android.core.Ads;
import android.core.CrashHandler;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;

import cz.syredex.utils.CalculatorMode;
import cz.syredex.view.help.HelpActivity;
import cz.syredex.view.upgrade.UpgradeActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's start jobs: first-start dialogs, crash report, upgrade prompt and ad view. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static DialogFragment shownDialog(Activity activity) {
        return (DialogFragment) ((CalculatorActivity) activity).getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void firstStartShowsTheWelcomeOnceAndOkClosesIt() throws Exception {
        ActivityController<? extends Activity> first = CalculatorScreen.launch();
        AlertDialog notice = (AlertDialog) shownDialog(first.get()).getDialog();
        assertTrue(notice.isShowing());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        first.pause().stop().destroy();

        assertNull(shownDialog(CalculatorScreen.launch().get()));
    }

    private static final class ExitBlocker extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void anUncaughtErrorStartsTheCrashReport() throws Exception {
        Activity activity = CalculatorScreen.launch().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // System.exit is held back by a security manager (Java 17; later Javas refuse it: the test is skipped)
        SecurityManager before = System.getSecurityManager();
        try {
            System.setSecurityManager(new ExitBlocker());
        } catch (UnsupportedOperationException refused) {
            Thread.setDefaultUncaughtExceptionHandler(null);
            assumeNoException(refused);
        }
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the crash report exits the app");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendCrashReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("").contains("boom"));
        ActivityController<SendCrashReportActivity> screen = Robolectric.buildActivity(SendCrashReportActivity.class, report).setup();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.pause_layout_root)).getChildCount());
        // a turned screen builds the report's texts and buttons again
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.pause_layout_root)).getChildCount());
    }

    @Test
    public void theTwentiethStartOffersTheUpgradeWhoseToggleChoosesAdsAndTheFullCalculator() throws Exception {
        ActivityController<? extends Activity> controller = CalculatorScreen.launch();
        for (int start = 2; start <= 20; start++) {
            controller.pause().stop().destroy();
            controller = CalculatorScreen.launch();
        }
        CalculatorActivity activity = (CalculatorActivity) controller.get();
        ShadowActivity.IntentForResult offer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), offer.intent.getComponent().getClassName());
        assertEquals(CalculatorActivity.REQUEST_TOGGLE, offer.requestCode);

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer.intent).setup().get();
        Button action = (Button) ((ViewGroup) ((ViewGroup) upgrade.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        action.performClick();
        // the toggle asks for the full calculator: the switch makes the ADVANCED engine, whose editor's first
        // session stops on its hidden serialized defaults (README), after the choice is saved
        try {
            shadowOf(activity).receiveResult(offer.intent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
            fail("the ADVANCED editor started");
        } catch (StringIndexOutOfBoundsException hiddenDefaults) {
            assertEquals(CalculatorMode.ADVANCED, activity.getEngine().getMode());
        }
        assertTrue(activity.getSettings().isAdSupported());
    }

    @Test
    public void anAdSupportedInstallShowsTheBannerAreaAboveTheKeypad() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("adSupported", true).commit();
        CalculatorActivity activity = (CalculatorActivity) CalculatorScreen.launch().get();
        assertTrue(activity.getSettings().isAdSupported());
        View ad = activity.findViewById(R.id.ad);
        assertSame(activity.getAdView(), ad);
        assertSame(activity.findViewById(R.id.calculator_fragment), ad.getParent());
        ConstraintLayout.LayoutParams keypad = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.kb).getLayoutParams();
        assertEquals(R.id.ad, keypad.topToBottom);
        // the banner request ends without a fill: no ad is shown and the area keeps the banner's height
        assertEquals(0, ((ViewGroup) ad).getChildCount());
        assertEquals(Ads.getMinHeight(ad), ad.getHeight());

        // the menu's Help opens a secondary screen, whose banner area (AdManager's) closes on the failed request
        Activity help = CalculatorScreen.press(activity, "menu.help");
        assertTrue(help instanceof HelpActivity);
        ViewGroup banner = (ViewGroup) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertSame(AdManager.INSTANCE.getAdContainer(), banner);
        assertEquals(0, banner.getLayoutParams().height);
    }

    @Test
    public void consentThatForbidsAdRequestsKeepsTheAdSdkFromStarting() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("adSupported", true).commit();
        CalculatorActivity activity = (CalculatorActivity) CalculatorScreen.launch().get();
        // a new user's consent may not request ads: the ad-supported start asks for it and leaves the SDK off
        assertFalse(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
        assertNull(MobileAds.getInitializationStatus());
    }

    @Test
    public void anInstallWithoutAdsMakesNoAdView() throws Exception {
        CalculatorActivity activity = (CalculatorActivity) CalculatorScreen.launch().get();
        assertFalse(activity.getSettings().isAdSupported());
        assertNull(activity.getAdView());
        assertNull(activity.findViewById(R.id.ad));
    }
}
