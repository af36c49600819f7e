/*
 * Holds an ordered sequence of Token objects in a LinkedList and moves it to and from Java object
 * streams and other lists. writeEntries stores the count, then for each token a numeric flag
 * followed by either its BigDecimal or its operator's name(). readEntries reads that same layout
 * in the same order and replaces the current contents. copyFrom rebuilds the tokens one by one,
 * and equals compares the lists through Token.equals.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;

public class TokenList {

	private LinkedList entries = new LinkedList();

	public LinkedList getEntries() {
		return entries;
	}

	public int entryCount() {
		return entries.size();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (getClass() != o.getClass()) {
			return false;
		} else {
			TokenList b2 = (TokenList) o;
			if (entries == null) {
				if (b2.entries != null)
					return false;
			} else if (!entries.equals(b2.entries)) {
				return false;
			}
			return true;
		}

	}

	public void writeEntries(ObjectOutputStream out) throws IOException {

		out.writeInt(entries.size());

		for (Iterator it = entries.iterator(); it.hasNext();) {

			Token t = (Token) it.next();

			out.writeBoolean(t.numeric);

			if (t.numeric) {
				out.writeObject(t.numericValue);
			} else {
				out.writeUTF(t.operator.name());
			}
		}

	}

	public void readEntries(ObjectInputStream in, Version version)
			throws IOException, ClassNotFoundException {

		int n = in.readInt();

		// Because the list is cleared after the count is read but before the loop, a stream that
		// fails midway leaves this list partly filled.
		entries.clear();

		for (int i = 0; i < n; i++) {

			Token t = new Token();

			t.numeric = in.readBoolean();

			if (t.numeric) {
				t.numericValue = (BigDecimal) in.readObject();
			} else {
				t.operator = Value.valueOf(in.readUTF());
			}

			entries.add(t);

		}

	}

	public void copyFrom(TokenList other) {

		entries.clear();

		for (Iterator it = other.getEntries().iterator(); it.hasNext();) {

			Token destinationToken = (Token) it.next();

			Token newToken = new Token();

			// The new Token shares the BigDecimal and operator references with the source; only
			// the Token objects themselves are new, so setting a field on one list's tokens leaves
			// the other list unchanged.
			newToken.numeric = destinationToken.numeric;

			if (newToken.numeric) {
				newToken.numericValue = destinationToken.numericValue;
			} else {
				newToken.operator = destinationToken.operator;
			}
			entries.add(newToken);
		}

	}

	public void clear() {
		entries.clear();
	}

	@Override
	public String toString() {
		String out = "[ ";
		boolean first = true;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			final Token t = (Token) it.next();
			if (!first) {
				out += ", ";
			} else {
				first = false;
			}
			out += t.isNumeric() ? t.getNumericValue().toString() : t
					.getOperator().name();
		}
		return out + " ]";
	}

}
