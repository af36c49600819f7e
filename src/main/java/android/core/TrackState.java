/*
 * Mutable holder of a visibility flag, text, count and Callback for the Formatter2 it belongs to,
 * with plain getters and setters. Visible starts false, count starts 0, and text and callback
 * start null.
 */
package android.core;

public final class TrackState {
     public boolean visible;

	 public Callback callback;

	 public String text;
	 public int count;
	 public final Formatter2 owner;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TrackState(Formatter2 formatter2) {
		owner = formatter2;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}


}
