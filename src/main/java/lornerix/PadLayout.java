/*
 * Abstract base for pads that accept a size and return settings.
 */
package lornerix;

public abstract class PadLayout
{
	public abstract void setSize(int width,int height);

	public abstract Settings2 getSettings();
}
