package android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What this install is: its version and how it is activated. Nothing in the build buys the app,
 * so an install is never PURCHASED here.
 */
public class AppStatus {
    private ActivationState activationState = ActivationState.NEW;
    private int versionCode = -1;

    public void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
    }

    public ActivationState getActivationState() {
        return activationState;
    }

    public void setActivationState(ActivationState activationState) {
        this.activationState = activationState;
    }

    public boolean isPurchased() {
        return activationState == ActivationState.PURCHASED;
    }

    public boolean isTrial() {
        return activationState == ActivationState.TRIAL;
    }

    /**
     * The lite edition: neither bought nor on trial.
     */
    public boolean isLite() {
        return !isPurchased() && !isTrial();
    }

    /**
     * A bought install is not offered anything.
     */
    public boolean isPromotionDisabled() {
        return isPurchased();
    }

    /**
     * The calculator's session reads the version before init runs: it comes from the running app.
     */
    public int getVersionCode() {
        if (versionCode == -1) init(lornerix.AppContext.getContext());
        return versionCode;
    }
}
