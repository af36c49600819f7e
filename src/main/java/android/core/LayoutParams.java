/*
 * Mutable set of layout values for one LayoutNode: a kind, a label, an anchor, a priority, and
 * start, end, offset and size floats, read and written through plain accessors.
 */
package android.core;

public final class LayoutParams {
	public Operator kind;
	public float size;
	public float end;
	public float offset;
	public RichTextLayout anchor;
	public int priority;
	public float start;
	public String label;
	public final LayoutNode parent;

	public LayoutParams(LayoutNode layoutNode) {
		parent = layoutNode;
		// These are unset markers: priority starts at -1, and start, end and offset start at NaN.
		// Callers must test with Float.isNaN, because NaN never equals itself. Size starts at 0.
		priority = -1;
		start = Float.NaN;
		end = Float.NaN;
		offset = Float.NaN;
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		this.end = end;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public RichTextLayout getAnchor() {
		return anchor;
	}

	public void setAnchor(RichTextLayout anchor) {
		this.anchor = anchor;
	}

	public Operator getKind() {
		return kind;
	}

	public void setKind(Operator kind) {
		this.kind = kind;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public float getOffset() {
		return offset;
	}

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
