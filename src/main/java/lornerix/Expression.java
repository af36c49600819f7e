/*
 * Holds an ordered list of Result items, each either a number's text or a single token, plus a
 * terminator token that starts as EMPTY. Items are added with addToken and addNumber, or straight
 * through the list that getItems returns. writeState and readState move the whole list and the
 * terminator through an object stream in one fixed order.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Expression implements Serializable {
    /**
     * Raw list whose elements are cast to Result wherever it is read, so only Result objects may
     * be put in it.
     */
    private List items;
    private Value terminator;

    public Expression() {
        this.items = new ArrayList();
        this.terminator = Value.EMPTY;

    }

    /**
     * Only the list is new; both expressions refer to the same Result objects, so adding or
     * removing items stays separate but a change inside a shared Result shows in both.
     */
    public Expression(Expression other) {
        this.items = new ArrayList(other.getItems());
        this.terminator = other.terminator;
    }

    public Value getTerminator() {
        return terminator;
    }

    public void setTerminator(Value terminator) {
        this.terminator = terminator;
    }

    public void addToken(Value token) {
        Result result = new Result();
        result.setValue(token);
        items.add(result);
    }

    public void addNumber(NumberText number) {
        Result result = new Result();
        result.setExpression(number);
        items.add(result);
    }

    public List getItems() {
        return items;
    }

    /**
     * Each item is written as a flag, then either its NumberText state or its token name, then its
     * own token list, and the terminator comes last; readState must read back in exactly this
     * order.
     */
    public void writeState(ObjectOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Result result : (List<Result>)items) {
            out.writeBoolean(result.getUsesExpression());
            if (result.getUsesExpression()) {
                result.getExpression().writeState(out);
            }
            else {
                out.writeUTF(result.getValue().name());
            }
            result.getSession().writeEntries(out);
        }
        out.writeUTF(terminator.name());
    }

    public void readState(ObjectInputStream in, Version version)
            throws IOException, ClassNotFoundException {
        int size = in.readInt();
        items.clear();
        for (int i = 0; i < size; i++) {
            Result result = new Result();
            if (in.readBoolean()) {
                NumberText expression = new NumberText();
                expression.readState(in, version);
                result.setExpression(expression);
            }
            else {
                result.setValue(Value.valueOf(in.readUTF()));
            }
            // The item's token list is emptied first because streams older than version 14 carry
            // no entries for it and the loop then skips reading them.
            result.getSession().clear();
            if (version.isAtLeast(14)) {
                result.getSession().readEntries(in, version);
            }
            items.add(result);
        }
        terminator = Value.valueOf(in.readUTF());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Expression other = (Expression)obj;
        // Terminators are compared by reference, and items are compared with List.equals, element
        // by element in order.
        if (terminator != other.terminator) {
            return false;
        }
        if (items == null) {
            if (other.items != null) {
                return false;
            }
        }
        else if (!items.equals(other.items)) {
            return false;
        }
        return true;
    }

    public void clear() {
        items.clear();
        terminator = Value.EMPTY;
    }

    @Override
    public String toString() {
        String s = "[ ";
        boolean first = true;
        for (Result result : (List<Result>)items) {
            if (first) {
                first = false;
            }
            else {
                s += ", ";
            }
            if (result.getUsesExpression()) {
                s += result.getExpression().toString();
            }
            else {
                s += result.getValue().name();
            }
        }
        // An empty list gives "[  ]"; with a terminator set, that becomes "[  ], " followed by the
        // terminator's name.
        s += " ]";
        if (terminator != Value.EMPTY) {
            s += ", " + terminator.name();
        }
        return s;
    }
}
