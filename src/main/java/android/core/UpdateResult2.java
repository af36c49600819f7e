/*
 * Immutable pair of booleans, success and powerUsed, with equals, hashCode and toString based on
 * their values. The static initializer creates a shared EMPTY instance with both flags false,
 * alongside a SettingsProvider companion.
 */
package android.core;

public final class UpdateResult2 {
    public static final SettingsProvider companion;
    public static final UpdateResult2 EMPTY;

    public final boolean success;

    public final boolean powerUsed;

    public final boolean getSuccess() {
        return this.success;
    }

    public final boolean getPowerUsed() {
        return this.powerUsed;
    }

    static {
        companion = new SettingsProvider();
        EMPTY = new UpdateResult2(false, false);
    }

    public static final UpdateResult2 getEmpty() {
        return EMPTY;
    }

    public UpdateResult2(boolean success, boolean powerUsed) {
        this.success = success;
        this.powerUsed = powerUsed;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UpdateResult2)) return false;
        UpdateResult2 that = (UpdateResult2) other;
        if (this.success != that.success) return false;
        if (this.powerUsed != that.powerUsed) return false;
        return true;
    }

    /**
     * The hash is 31 times the success hash plus the powerUsed hash. Boolean.hashCode gives 1231
     * for true and 1237 for false, so EMPTY hashes to 31*1237+1237 = 39584.
     */
    public int hashCode() {
        int result = Boolean.hashCode(this.success);
        result = 31 * result + Boolean.hashCode(this.powerUsed);
        return result;
    }

    /**
     * Labels the output UpdateFunctionResult rather than the class name, for example
     * UpdateFunctionResult(success=true, powerUsed=false).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateFunctionResult(");
        sb.append("success=");
        sb.append(this.success);
        sb.append(", ");
        sb.append("powerUsed=");
        sb.append(this.powerUsed);
        sb.append(")");
        return sb.toString();
    }


}
