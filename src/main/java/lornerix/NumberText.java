/*
 * Keeps a number as text in four buffers (mantissa, exponent, numerator and denominator) plus
 * start and end indices that default to -1. copyFrom, readState and clear rewrite the existing
 * buffers in place, so a caller holding a buffer from a getter keeps seeing the current content.
 * writeState and readState store the four strings and then the two indices in the same order.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Textová podoba čísla - mantisa, exponent a zlomek jsou uchovány v bufferech.
 */
public class NumberText implements Serializable {
    /**
     * Mantisa.
     */
    private StringBuffer mantissa;

    /**
     * Exponent.
     */
    private StringBuffer exponent;

    /**
     * Čitatel zlomku.
     */
    private StringBuffer numerator;

    /**
     * Jmenovatel zlomku.
     */
    private StringBuffer denominator;

    /**
     * Počáteční index.
     */
    int start;

    /**
     * Koncový index.
     */
    int end;

    public NumberText() {
        this.mantissa = new StringBuffer();
        this.exponent = new StringBuffer();
        this.numerator = new StringBuffer();
        this.denominator = new StringBuffer();
        this.start = -1;
        this.end = -1;
    }

    /**
     * Starts with fresh empty buffers and then copies the content, so the new object shares no
     * buffer with the source.
     */
    public NumberText(NumberText text) {
        this();
        copyFrom(text);
    }

    /**
     * Stores the given buffers themselves, not copies, so later appends by the caller change this
     * number too.
     */
    public NumberText(StringBuffer mantissa, StringBuffer exponent, StringBuffer numerator,
            StringBuffer denominator, int start, int end) {
        this.mantissa = mantissa;
        this.exponent = exponent;
        this.numerator = numerator;
        this.denominator = denominator;
        this.start = start;
        this.end = end;
    }

    public NumberText(String mantissa, String exponent, String numerator, String denominator) {
        this.mantissa = new StringBuffer(mantissa);
        this.exponent = new StringBuffer(exponent);
        this.numerator = new StringBuffer(numerator);
        this.denominator = new StringBuffer(denominator);
        this.start = -1;
        this.end = -1;
    }

    public StringBuffer getMantissa() {
        return mantissa;
    }

    public StringBuffer getExponent() {
        return exponent;
    }

    public StringBuffer getNumerator() {
        return numerator;
    }

    public StringBuffer getDenominator() {
        return denominator;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * The sign is taken from the mantissa whenever it has text, and from the numerator only when
     * the mantissa is empty. For example, mantissa "" with numerator "-3" gives true, but mantissa
     * "2" with numerator "-3" gives false.
     */
    public boolean isNegative() {
        return (this.mantissa.length() > 0 && mantissa.charAt(0) == '-')
                || (this.mantissa.length() == 0 && this.numerator.length() > 0
                && this.numerator.charAt(0) == '-');
    }

    /**
     * Vstupní číslo obsahuje exponent.
     */
    public boolean hasExponent() {
        return exponent.length() > 0;
    }

    /**
     * Kontroluje, jestli vstupní číslo obsahuje zlomek.
     */
    public boolean hasNumerator() {
        return numerator.length() > 0;
    }

    public boolean hasDegree() {
        return mantissa.indexOf("°") != -1;
    }

    public void writeState(ObjectOutputStream out) throws IOException {
        out.writeUTF(mantissa.toString());
        out.writeUTF(exponent.toString());
        out.writeUTF(numerator.toString());
        out.writeUTF(denominator.toString());
        out.writeInt(this.start);
        out.writeInt(this.end);
    }

    /**
     * Each buffer is emptied and refilled rather than replaced, so references handed out earlier
     * stay valid.
     */
    public void readState(ObjectInputStream in, Version version) throws IOException {
        mantissa.setLength(0);
        mantissa.append(in.readUTF());
        exponent.setLength(0);
        exponent.append(in.readUTF());
        numerator.setLength(0);
        numerator.append(in.readUTF());
        denominator.setLength(0);
        denominator.append(in.readUTF());
        this.start = in.readInt();
        this.end = in.readInt();
    }

    /**
     * Copies by content into this object's own buffers, so later edits to either side stay
     * separate.
     */
    public void copyFrom(NumberText text) {
        mantissa.setLength(0);
        mantissa.append(text.getMantissa());
        exponent.setLength(0);
        exponent.append(text.getExponent());
        numerator.setLength(0);
        numerator.append(text.getNumerator());
        denominator.setLength(0);
        denominator.append(text.getDenominator());
        this.start = text.getStart();
        this.end = text.getEnd();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final NumberText other = (NumberText) obj;
        // StringBuffer does not override equals, so each buffer is compared through toString.
        // Start and end must match as well, so two texts showing "1.5" with different indices are
        // not equal.
        if (this.denominator == null) {
            if (other.denominator != null)
                return false;
        } else if (!this.denominator.toString().equals(other.denominator.toString()))
            return false;
        if (this.exponent == null) {
            if (other.exponent != null)
                return false;
        } else if (!this.exponent.toString().equals(other.exponent.toString()))
            return false;
        if (this.numerator == null) {
            if (other.numerator != null)
                return false;
        }
        else if (!this.numerator.toString().equals(other.numerator.toString()))
            return false;
        if (this.end != other.end)
            return false;
        if (this.start != other.start)
            return false;
        if (this.mantissa == null) {
            if (other.mantissa != null)
                return false;
        } else if (!this.mantissa.toString().equals(other.mantissa.toString()))
            return false;
        return true;
    }

    /**
     * -1 is the same value that the no-argument and string constructors give both indices.
     */
    public void resetIndices() {
        this.start = -1;
        this.end = -1;
    }

    /**
     * Keeps the buffer objects and only empties them, so buffers already returned by the getters
     * stay attached to this number.
     */
    public void clear() {
        mantissa.setLength(0);
        exponent.setLength(0);
        numerator.setLength(0);
        denominator.setLength(0);
        resetIndices();
    }

    @Override
    public String toString() {
        String s = mantissa.toString();
        if (exponent.length() > 0) {
            s += " x 10^" + exponent.toString();
        }
        // The denominator is printed only when the numerator has text. Mantissa "2", numerator "1"
        // and denominator "4" give "2 + 1 / 4", and mantissa "1.2" with exponent "3" gives "1.2 x
        // 10^3".
        if (numerator.length() > 0) {
            s += " + " + numerator.toString() + " / " + denominator.toString();
        }
        return s;
    }
}
