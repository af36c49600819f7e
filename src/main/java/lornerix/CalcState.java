package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Drží zásobník výpočtu, paměť, registry, historii a další stavy výpočtu a ukládá je v pořadí,
 * ve kterém se později načítají. Na zásobníku jsou objekty Token.
 */
public class CalcState {
    /**
     * Fixed register count; writeState writes this many registers, while readState always reads
     * exactly ten, so changing it breaks saved-state compatibility.
     */
    public static int REGISTER_COUNT = 10;

    /**
     * Obsah paměti.
     */
    private BigDecimal memory = BigDecimal.ZERO;

    /**
     * Pole hodnot registrů.
     */
    private BigDecimal[] registers = new BigDecimal[REGISTER_COUNT];
    private TokenList stack = new TokenList();
    private AngleUnit angleUnit;
    private List history = new ArrayList();

    /**
     * Číselná soustava.
     */
    private Radix base;

    /**
     * Inverzní (alternativní) funkce.
     */
    private boolean inverse;

    /**
     * Poslední použitá funkce.
     */
    private Value lastFunction;

    /**
     * Čekající hodnota.
     */
    private BigDecimal pendingValue;

    public CalcState() {
        reset();
    }

    public TokenList getStack() {
        return stack;
    }

    /**
     * Vrací true, pokud je zásobník prázdný.
     */
    public boolean isStackEmpty() {
        return stack.getEntries().isEmpty();
    }

    /**
     * Vloží na vrchol zásobníku číslo.
     */
    public void pushNumber(BigDecimal num) {
        Token s = new Token();
        s.setNumericValue(num);
        stack.getEntries().push(s);
    }

    /**
     * Vloží na vrchol zásobníku token.
     */
    public void pushToken(Value token) {
        Token s = new Token();
        s.setOperator(token);
        stack.getEntries().push(s);
    }

    public void pushEntry(Token t) {
        stack.getEntries().push(t);
    }

    /**
     * Odstraní z vrcholu zásobníku číslo. Před voláním je nutné ověřit, že je na zásobníku alespoň
     * jeden prvek a že jde o číslo.
     */
    public BigDecimal popNumber() {
        assert(stackSize() > 0);
        assert(isTopNumber());
        Token s = (Token)stack.getEntries().pop();
        return s.getNumericValue();
    }

    /**
     * Odstraní z vrcholu zásobníku token. Před voláním je nutné ověřit, že je na zásobníku
     * alespoň jeden prvek a že jde o token.
     */
    public Value popToken() {
        assert(stackSize() > 0);
        assert(!isTopNumber());
        Token s = (Token)stack.getEntries().pop();
        return s.getOperator();
    }

    public Token popEntry() {
        return (Token)stack.getEntries().pop();
    }

    /**
     * Vrací true, pokud je top položka číslo.
     */
    public boolean isTopNumber() {
        assert(stackSize() > 0);
        return peekEntry(0).isNumeric();
    }

    /**
     * Bez odstranění vrací poslední číslo, které je uloženo na zásobníku. Před voláním se musí
     * ujistit, že vrcholem zásobníku je číslo - vyvolejte isTopNumber().
     */
    public BigDecimal peekNumber() {
        assert(stackSize() > 0);
        assert(isTopNumber());
        return peekEntry(0).getNumericValue();
    }

    /**
     * Bez odstranění vrací číslo ležící nejblíže vrcholu zásobníku. Pokud na zásobníku žádné číslo
     * není, vrací null;
     */
    public BigDecimal findTopNumber() {
        // Iteration goes from the top down, so the first numeric entry found is the one nearest
        // the top.
        for (Token s : (LinkedList<Token>)stack.getEntries()) {
            if (s.isNumeric()) {
                return s.getNumericValue();
            }
        }
        return null;
    }

    /**
     * Nahradí číslo na vrcholu zásobníku. Pokud je zásobník prázdný, uloží číslo na zásobník.
     */
    public void replaceTopNumber(BigDecimal value) {
        // On an empty stack the value is pushed instead, so the stack always ends with a number on
        // top.
        if (stackSize() == 0) {
            pushNumber(value);
        }
        else {
            Token s = (Token)stack.getEntries().get(0);
            assert(s.isNumeric());
            s.setNumericValue(value);
        }
    }

    /**
     * Bez odstranění vrací položku zásobníku. Před voláním je nutné ověřit, že je na zásobníku
     * alespoň jeden prvek a že jde o token.
     */
    public Value peekToken() {
        assert(stackSize() > 0);
        assert(!isTopNumber());
        Token s = (Token)stack.getEntries().get(0);
        return s.getOperator();
    }

    /**
     * Nahradí token na vrcholu zásobníku. Pokud je zásobník prázdný, uloží na něj nulu a token.
     */
    public void replaceTopToken(Value value) {
        // An operator needs a left operand, so an empty stack gets a zero first.
        if (stackSize() == 0) {
            pushNumber(BigDecimal.ZERO);
            pushToken(value);
        }
        else {
            Token s = (Token)stack.getEntries().get(0);
            assert(!s.isNumeric());
            s.setOperator(value);
        }
    }

    /**
     * Vrací počet položek na zásobníku.
     */
    public int stackSize() {
        return stack.getEntries().size();
    }

    /**
     * Vrací true, pokud je na zásobníku jen nula, nebo je na vrcholu nula a pod ní otevírací
     * závorka.
     */
    public boolean isNegationPending() {
        // A lone zero, or a zero just opened by a brace, counts as a fresh operand, so a following
        // minus is treated as negation.
        int size = stackSize();
        if (size == 1 && isTopNumber() && peekNumber().compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        if (size > 1) {
            Token entry0 = peekEntry(0);
            Token entry1 = peekEntry(1);
            return (!entry1.isNumeric() && entry1.getOperator() == Value.OPENING_BRACE
                    && entry0.isNumeric()
                    && entry0.getNumericValue().compareTo(BigDecimal.ZERO) == 0);
        }
        return false;
    }

    /**
     * Čte zásobník od vrcholu (indexy 0, 1, 2 ...) a hledá první otevírací závorku. Vrací index
     * položky nad ní. Pokud závorka na zásobníku není, vrací index posledního prvku.
     */
    public int indexOfOpeningBrace() {
        // Index 0 is the top; for top-to-bottom [3, +, 2, (] the brace is at 3 and the result is
        // 2.
        assert(stackSize() > 0) : "Funkce očekává neprázdný zásobník.";
        for (int i = 0; i < stackSize(); i++) {
            Token entry = (Token)stack.getEntries().get(i);
            if (!entry.isNumeric() && entry.getOperator() == Value.OPENING_BRACE) {
                assert(i > 0) : "Při volání této funkce by na stacku vždy mělo být něco za"
                            + " otevírací závorkou.";
                return i - 1;
            }
        }
        return stackSize() - 1;
    }


    /**
     * Čte zásobník bez rozlišení hodnot.
     */
    public Token peekEntry(int index) {
        return (Token)stack.getEntries().get(index);
    }

    /**
     * Vymaže všechny záznamy ze zásobníku.
     */
    public void clearStack() {
        stack.getEntries().clear();
    }

    public int countTokens(Value token) {
        int count = 0;
        for (Token s : (LinkedList<Token>)stack.getEntries()) {
            if (!s.isNumeric() && s.getOperator() == token) {
                count++;
            }
        }
        return count;
    }

    /**
     * Vrací obsah paměti.
     */
    public BigDecimal getMemory() {
        return memory;
    }

    /**
     * Nastaví obsah paměti.
     */
    public void setMemory(BigDecimal memory) {
        this.memory = memory;
    }

    /**
     * Vrací obsah registru.
     */
    public BigDecimal getRegister(int index) {
        if (index < 0 || index >= REGISTER_COUNT) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
        return registers[index];
    }

    /**
     * Nastaví registr s daným indexem.
     */
    public void setRegister(int index, BigDecimal value) {
        if (index < 0 || index >= REGISTER_COUNT) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
        registers[index] = value;
    }

    /**
     * Jednotka úhlu.
     */
    public AngleUnit getAngleUnit() {
        return angleUnit;
    }

    /**
     * Nastaví jednotku úhlu.
     */
    public void setAngleUnit(AngleUnit angleUnit) {
        this.angleUnit = angleUnit;
    }

    public Radix getBase() {
        return base;
    }

    public void setBase(Radix base) {
        this.base = base;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public Value getLastFunction() {
        return lastFunction;
    }

    public void setLastFunction(Value lastFunction) {
        this.lastFunction = lastFunction;
    }

    public BigDecimal getPendingValue() {
        return pendingValue;
    }

    public void setPendingValue(BigDecimal value) {
        this.pendingValue = value;
    }

    public List getHistory() {
        return history;
    }

    /**
     * With removeDuplicates, entries with an equal number and equal display (both null counts as
     * equal) are removed before appending, so the new one lands at the end. BigDecimal.equals
     * compares scale too, so 1.0 and 1.00 are not duplicates.
     */
    public void addHistory(BigDecimal number, Expression display, boolean removeDuplicates) {
        if (removeDuplicates) {
            int size = history.size();
            int i = 0;
            while (i < size) {
                Numeral numeral = (Numeral)history.get(i);
                if (numeral.getValue().equals(number)
                        && (display == null && numeral.getFormat() == null
                        || (display != null && numeral.getFormat() != null
                        && display.equals(numeral.getFormat())))) {
                    history.remove(i);
                    size--;
                }
                else {
                    i++;
                }
            }
            // This removes only list elements equal to the bare BigDecimal, which matters for
            // entries stored as plain numbers rather than Numeral.
            history.removeAll(Collections.singleton(number));
        }
        // A history size of -1 means unlimited; otherwise the oldest entry is dropped so the list
        // stays at the limit after the add.
        if (Settings2.getInstance().getHistorySize() != -1
                && history.size() >= Settings2.getInstance().getHistorySize()) {
            history.remove(0);
        }
        history.add(new Numeral(number, display, getBase()));
    }

    public void trimHistory() {
        int historySize = Settings2.getInstance().getHistorySize();
        if (historySize != -1) {
            int size = history.size();
            // Removes from the front, so the newest historySize entries are kept; e.g. 12 entries
            // with a limit of 10 drop the first two.
            for (int i = 0; i < size - historySize; i++) {
                history.remove(0);
            }
        }
    }

    /**
     * Write order defines the stored format and must match readState exactly; angleUnit and base
     * must be non-null here because their names are written.
     */
    public void writeState(ObjectOutputStream out) throws IOException {
        stack.writeEntries(out);
        out.writeObject(memory);
        for (int i = 0; i < REGISTER_COUNT; i++) {
            out.writeObject(registers[i]);
        }
        out.writeUTF(angleUnit.name());
        out.writeInt(history.size());
        for (Numeral numeral : (List<Numeral>)history) {
            numeral.writeState(out);
        }
        out.writeUTF(base.name());
        out.writeBoolean(inverse);
        out.writeObject(lastFunction != null ? lastFunction.name() : null);
        out.writeObject(pendingValue);
    }

    /**
     * Fields are read in the same order writeState wrote them; newer fields are read only when the
     * stored version is new enough, and missing ones keep their current values.
     */
    public void readState(ObjectInputStream in, Version version)
            throws IOException, ClassNotFoundException {
        stack.readEntries(in, version);
        memory = (BigDecimal)in.readObject();
        // The loop bound is the literal 10, not REGISTER_COUNT, so the two must stay equal for
        // write and read to agree.
        for (int i = 0; i < 10; i++) {
            registers[i] = (BigDecimal)in.readObject();
        }
        angleUnit = AngleUnit.valueOf(in.readUTF());
        // History exists from 1.2.0; from format 14 each entry is a full Numeral, before that only
        // a bare BigDecimal without display or base.
        if (version.isAtLeast(1, 2, 0)) {
            int historySize = in.readInt();
            if (version.isAtLeast(14)) {
                for (int i = 0; i < historySize; i++) {
                    Numeral numeral = new Numeral();
                    numeral.readState(in, version);
                    history.add(numeral);
                }
            }
            else {
                for (int i = 0; i < historySize; i++) {
                    BigDecimal number = (BigDecimal)in.readObject();
                    history.add(new Numeral(number, null, null));
                }
            }
        }
        if (version.isAtLeast(2, 0, 0)) {
            base = Radix.valueOf(in.readUTF());
        }
        // Inverse, last function and pending value were added together, so they are read as a
        // group; lastFunction is written as its name or null.
        if (version.isAtLeast(2, 3, 0)) {
            inverse = in.readBoolean();
            String name = (String)in.readObject();
            lastFunction = name != null ? Value.valueOf(name) : null;
            pendingValue = (BigDecimal)in.readObject();
        }
    }

    /**
     * Kopíruje data z jiného stavu.
     */
    public void copyFrom(CalcState other) {
        // Fields are shared, not copied: both states then use the same stack, register array and
        // history list.
        stack = other.stack;
        memory = other.memory;
        registers = other.registers;
        angleUnit = other.angleUnit;
        history = other.history;
        base = other.base;
        inverse = other.inverse;
        lastFunction = other.lastFunction;
        pendingValue = other.pendingValue;
    }

    /**
     * Clearing the stack also restores angle unit, base, inverse and pending values to their
     * defaults; memory covers the memory value and all registers.
     */
    public void resetParts(boolean stack, boolean memory, boolean history) {
        if (stack) {
            this.stack.clear();
            angleUnit = AngleUnit.DEG;
            base = Radix.DEC;
            inverse = false;
            this.lastFunction = null;
            this.pendingValue = null;
        }
        if (memory) {
            this.memory = BigDecimal.ZERO;
            for (int i = 0; i < REGISTER_COUNT; i++) {
                registers[i] = BigDecimal.ZERO;
            }
        }
        if (history) {
            this.history.clear();
        }
    }

    public void reset() {
        resetParts(true, true, true);
    }
}
