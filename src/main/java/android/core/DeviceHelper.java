package android.core;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

/**
 * Device facts the activity asks about.
 */
public class DeviceHelper {

    /**
     * A device whose user may not install apps (a restricted or managed profile): no upgrade is
     * offered there.
     */
    public static boolean isRestrictedDevice(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return false;
        Bundle restrictions = userManager.getUserRestrictions();
        return restrictions.getBoolean(UserManager.DISALLOW_INSTALL_APPS, false);
    }
}
