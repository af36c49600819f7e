/*
 * Mutable holder for two Node references. Both start null, and the public fields can be written
 * without going through the setters.
 */
package android.core;

public final class FirstSecondPair {
    public Node first;
    public Node second;

    public final void setSecond(Node second) {
        this.second = second;
    }

    public final Node getSecond() {
        return this.second;
    }

    public final Node getFirst() {
        return this.first;
    }

    public final void setFirst(Node first) {
        this.first = first;
    }


}
