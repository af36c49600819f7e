/*
 * Vertical keypad made of two grids of CalcButton2 keys built from the KeyLayouts tables. The
 * function grid comes first and uses the extended sizing, then the main grid with the main sizing.
 * Each KeySpec becomes one button at its table row and its own column. The button is told its span
 * so that its measured width covers those cells. computeSize gives a minimum size from
 * pocket-layout theme values, in unscaled theme units.
 */
package lornerix;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class KeypadLayout extends BaseCalcLayout {

    public KeypadLayout(Context context) {
        super(context);
    }

    private void addButton(GridLayout gl, boolean isMain, int row, int col, int span,
                           ButtonDefinition bd) {
        Context context = getContext();
        CalcButton2 button = new CalcButton2(context);
        // The label is the translated message for the definition's label key.
        button.setText(Messages.getMessage(bd.getLabelKey()));
        button.setButtonDefinition(bd);
        button.setMain(isMain);
        // Span is set on both the button, for its measured width, and the grid spec, for the cells
        // it takes; the two must agree.
        button.setSpan(span);
        // The MENU key is kept in the inherited menuButton field; if a table had two, the later
        // one would win.
        if (bd.getType() == Value.MENU) {
            menuButton = button;
        }
        GridLayout.Spec rows = GridLayout.spec(row, 1);
        GridLayout.Spec cols = GridLayout.spec(col, span);
        GridLayout.LayoutParams glp = new GridLayout.LayoutParams(rows, cols);
        gl.addView(button, glp);
    }

    private View createFunctionPad() {
        AppHolder.getCalculator();
        KeySpec[][] keys = KeyLayouts.FUNCTION_KEYS;
        Context c = getContext();
        GridLayout gl = new GridLayout(c);
        ViewGroup.LayoutParams glLlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gl.setLayoutParams(glLlp);
        gl.setFocusableInTouchMode(false);
        for (int i = 0; i < keys.length; i++) {
            KeySpec[] row = keys[i];
            for (int j = 0; j < row.length; j++) {
                ButtonDefinition bd = row[j].getDefinition();
                addButton(gl, false, i, row[j].getColumn(), row[j].getSpan(), bd);
            }
        }
        return gl;
    }

    private View createMainPad() {
        // Refreshes the calculator display before the main keys are built.
        AppHolder.getCalculator().getDisplay().refresh();

        KeySpec[][] keys = KeyLayouts.NUMBER_KEYS;
        Context c = getContext();
        GridLayout gl = new GridLayout(c);
        ViewGroup.LayoutParams glLlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gl.setLayoutParams(glLlp);
        gl.setFocusableInTouchMode(false);
        for (int i = 0; i < keys.length; i++) {
            KeySpec[] row = keys[i];
            for (int j = 0; j < row.length; j++) {
                ButtonDefinition bd = row[j].getDefinition();
                addButton(gl, true, i, row[j].getColumn(), row[j].getSpan(), bd);
            }
        }
        return gl;
    }

    @Override
    public void refreshLayout() {
        StyledNodeBase app = AppHolder.getTheme();
        int paddingTop = (int) (app.getInt("CALCULATOR_BORDER") * AppHolder.getScaleY());
        setPadding(0, paddingTop, 0, 0);
    }

    public void layoutKeypad() {
        setOrientation(VERTICAL);
        // The function pad is added first, so it sits above the main pad.
        addView(createFunctionPad());
        addView(createMainPad());
        // Applies the theme's top border as padding, scaled by scaleY.
        this.refreshLayout();
    }

    /**
     * Builds the keypad on the first attach; a later reattach keeps the existing pads.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppHolder.getTheme();
        if (getChildCount() == 0) {
            layoutKeypad();
        }
    }
    
    public static Point computeSize() {
        Point r = new Point();
        StyledNodeBase app = AppHolder.getTheme();
        
        CalcMode ksLe = CalcMode.forLayout(ScreenLayout.POCKET);
        int etc = ksLe.getColumnCount();
        int etbw = app.getIntFor("EXT_BUTTON_WIDTH",ScreenLayout.POCKET);
        int etgxs = app.getIntFor("EXT_GAP_X_SIZE",ScreenLayout.POCKET);
        
        int ertc = ksLe.getRowCount();
        int etbh = app.getIntFor("EXT_BUTTON_HEIGHT",ScreenLayout.POCKET);
        int etgys = app.getIntFor("EXT_GAP_Y_SIZE",ScreenLayout.POCKET);
        
        int mrsl = ksLe.getSpanLimit();
        int mtbw = app.getIntFor("MAIN_BUTTON_WIDTH",ScreenLayout.POCKET);
        int mtgxs = app.getIntFor("MAIN_GAP_X_SIZE",ScreenLayout.POCKET);
        int mlwu = ksLe.getPaddingUnits();
        int mtbh = app.getIntFor("MAIN_BUTTON_HEIGHT",ScreenLayout.POCKET);
        int mtgys = app.getIntFor("MAIN_GAP_Y_SIZE",ScreenLayout.POCKET);

        // Width is the wider of two sums. The function rows count a gap after every key, and the
        // main rows count gaps only between keys. Widths 60 and 70, gaps 4 and 6, 5 columns and a
        // span limit of 4 give max(5*64, 4*70 + 3*6) = max(320, 298) = 320.
        r.x = Math.max(etc*(etbw + etgxs),mrsl*mtbw + (mrsl - 1)*mtgxs);
        // Height stacks the main rows, padding-units many of them, over the function rows; each
        // row adds its key height and its vertical gap.
        r.y = mlwu*(mtbh + mtgys) + ertc*(etbh + etgys);
        return r;
    }


    @Override
    public Point getMinimumSize() {
        // Recomputed from the theme on every call.
        return computeSize();
    }
}
