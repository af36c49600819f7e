/*
 * Operations a calculator state store provides: saving, resetting and clearing, undo and redo,
 * streams to a state file, access to history and result, and start, stop, pause and resume steps.
 */
package lornerix;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

public interface StateStore {

    int countItems(List list);

    void reset();

    void reportError(String title, Exception e);

    void save();

    void pause();

    void resume();

    void clear();

    FileInputStream getStateFileInputStream();

    /**
     * Only the output stream declares FileNotFoundException.
     */
    FileOutputStream getStateFileOutputStream() throws FileNotFoundException;

    CalcConstant getHistory();

    BigDecimal getResult();

    void undo();

    void redo();

    boolean isBusy();

    void start();

    void stop();

    void refresh();

    void close();
}
