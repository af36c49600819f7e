package android.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

import lornerix.CalcConstant;
import lornerix.Numeral;

/**
 * What the BASIC calculator asks of the view that hosts it (cz.syredex.view.CalculatorView):
 * its panels' life cycle, the state file, the dialogs and screens it opens, and redraws.
 */
public interface CalculatorHost {

    boolean isInteractive();

    boolean isHistoryEnabled();

    boolean isMemoryEnabled();

    void onPostResume();

    void onPanelResume();

    void onPanelPause();

    void onPanelStart();

    void onPanelStop();

    void onHostStart();

    void onHostStop();

    void reloadLayout();

    void applyScale();

    FileOutputStream getStateFileOutputStream() throws FileNotFoundException;

    FileInputStream getStateFileInputStream();

    /** Returns the index chosen, or -1 when the history opens on its own screen. */
    int openResultHistory(List<Numeral> entries);

    CalcConstant showConstantDialog();

    BigDecimal showConversionDialog();

    void openMemoryStore();

    void openMemoryRecall();

    void showErrorWithException(String messageResourceId, Exception e);

    void refreshDisplayPanel();

    void updateDisplayPanel(boolean animate);

    void showToast(String messageResourceId, boolean longDuration);

    void showOverflowMenu();

    void showAngleUnitMenu();
}
