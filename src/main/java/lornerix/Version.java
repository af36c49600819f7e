package lornerix;

public class Version {
	public int major, minor, patch;

	public Version() {
	}

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public Version(int major) {
		this.major = major;
		this.minor = 0;
		this.patch = 0;
	}

	/**
	 * Compares major, then minor, then patch; equal versions count as at least, so 16.0.0 is at
	 * least 16.
	 */
	public boolean isAtLeast(Version other) {
		boolean atLeast = true;
		if (major < other.major)
			atLeast = false;
		else if (major == other.major) {
			if (minor < other.minor)
				atLeast = false;
			else if (minor == other.minor) {
				if (patch < other.patch)
					atLeast = false;
			}
		}
		return atLeast;
	}

	/** Checks if the current Version is at least the specified version. */
	public boolean isAtLeast(int major, int minor, int patch) {
		return isAtLeast(new Version(major, minor, patch));
	}

	/** Checks if the current Version is at least the specified major version, the rest 0. */
	public boolean isAtLeast(int major) {
		return isAtLeast(new Version(major, 0, 0));
	}

	public String format() {
		String formatted = String.valueOf(major) + "." + String.valueOf(minor);
		// A zero patch is omitted: 16.0.0 formats as "16.0", 1.2.3 as "1.2.3".
		if (patch != 0)
			formatted += "." + String.valueOf(patch);
		return formatted;
	}
}
