package android.core;

/**
 * Gives the one AppStatus of the process.
 */
public final class AppStatusProvider {
    private static AppStatus status;

    private AppStatusProvider() {
    }

    public static synchronized AppStatus get() {
        if (status == null) status = new AppStatus();
        return status;
    }
}
