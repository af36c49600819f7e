/*
 * Immutable pair of flags for success and power use, with value-based equality and hashing.
 * DEFAULT is the shared instance with both flags false.
 */
package android.core;

public final class UpdateResult {
    /** Indicates whether the function succeeded. */
    public final boolean success;
    /** Indicates whether power was used. */
    public final boolean powerUsed;

    /**
     * Shared (false, false) instance, also returned by getDefault; equals compares fields, so a
     * new UpdateResult(false, false) equals it too.
     */
    public static final UpdateResult DEFAULT = new UpdateResult(false, false);

    public static final ProviderHolder Companion = new ProviderHolder();

    public UpdateResult(boolean success, boolean powerUsed) {
        this.success = success;
        this.powerUsed = powerUsed;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final boolean isPowerUsed() {
        return this.powerUsed;
    }

    public static final UpdateResult getDefault() {
        return DEFAULT;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UpdateResult)) {
            return false;
        } else {
            UpdateResult result = (UpdateResult) other;
            if (this.success != result.success) {
                return false;
            } else {
                return this.powerUsed == result.powerUsed;
            }
        }
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so (true, false) hashes to 1231
        // * 31 + 1237 = 39398.
        return Boolean.hashCode(this.success) * 31 + Boolean.hashCode(this.powerUsed);
    }

    @Override
    public String toString() {
        return "UpdateFunctionResult(success=" + this.success + ", powerUsed=" + this.powerUsed + ")";
    }
}
