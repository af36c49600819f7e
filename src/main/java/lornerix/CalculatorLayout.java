/*
 * Builds the full calculator's view tree from the ButtonLayouts tables and sizes it from theme
 * metrics. On the first attach, populate reads the current base, and createPanelLayout stacks a
 * top row of menu and edit panels, a three-cell selector row and a grid from buildLayout. Each
 * group becomes a panel through createGroupPanel, whose cells come from addButton or addSpacer.
 * addButton binds check handlers for selector commands, collecting buttons into fseButtons or
 * modeButtons so that a handler can redraw its siblings, and it records the menu button.
 * computeLayoutSize repeats the grid arithmetic statically, so a minimum size is known without
 * creating views.
 */
package lornerix;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CalculatorLayout extends BaseCalcLayout {
   /**
    * Set by addButton whenever a MENU-type definition is added, and again by createMenuPanel; it
    * stays null until populate runs.
    */
   CalcButton2 menuButton2;

   /**
    * Notation buttons registered by createFseHandler; FseModeCheckHandler invalidates all of them
    * when one is checked.
    */
   List fseButtons = new ArrayList();
   /**
    * Base buttons and angle buttons share this list, so checking either kind redraws both kinds.
    */
   List modeButtons = new ArrayList();

   public CalculatorLayout(Context context) {
      super(context);
   }

   @Override
   public CalcButton2 getMenuButton() {
      return this.menuButton2;
   }

   private CheckedHandler createFseHandler(CalcButton2 button, DisplayNotation mode) {
      this.fseButtons.add(button);
      return new FseModeCheckHandler(this, Objects.requireNonNull(button), mode);
   }

   private CheckedHandler createBaseHandler(CalcButton2 button, Radix mode) {
      this.modeButtons.add(button);
      return new BaseModeCheckHandler(this, Objects.requireNonNull(button), mode);
   }

   private CheckedHandler createAngleHandler(CalcButton2 button, AngleUnit mode) {
      this.modeButtons.add(button);
      return new AngleModeCheckHandler(this, Objects.requireNonNull(button), mode);
   }

   /**
    * Only the listed commands get a handler, and any other command leaves the button without one.
    * The conversion commands TO_DEG, TO_RAD and TO_GRAD also register in modeButtons, so they are
    * redrawn along with the selectors.
    */
   private void bindCheckedHandler(CalcButton2 b) {
      switch(b.getCommand()) {
      case TO_DEG:
      case TO_RAD:
      case TO_GRAD:
         b.setCheckedHandler(this.createAngleHandler(b, (AngleUnit)null));
         break;
      case BASE_BIN:
         b.setCheckedHandler(this.createBaseHandler(b, Radix.BIN));
         break;
      case BASE_OCT:
         b.setCheckedHandler(this.createBaseHandler(b, Radix.OCT));
         break;
      case BASE_DEC:
         b.setCheckedHandler(this.createBaseHandler(b, Radix.DEC));
         break;
      case BASE_HEX:
         b.setCheckedHandler(this.createBaseHandler(b, Radix.HEX));
         break;
      case DEG:
         b.setCheckedHandler(this.createAngleHandler(b, AngleUnit.DEG));
         break;
      case RAD:
         b.setCheckedHandler(this.createAngleHandler(b, AngleUnit.RAD));
         break;
      case GRAD:
         b.setCheckedHandler(this.createAngleHandler(b, AngleUnit.GRAD));
         break;
      case FSE_NORM:
         b.setCheckedHandler(this.createFseHandler(b, DisplayNotation.NORM));
         break;
      case FSE_FIX:
         b.setCheckedHandler(this.createFseHandler(b, DisplayNotation.FIX));
         break;
      case FSE_SCI:
         b.setCheckedHandler(this.createFseHandler(b, DisplayNotation.SCI));
         break;
      case FSE_ENG:
         b.setCheckedHandler(this.createFseHandler(b, DisplayNotation.ENG));
         break;
      case FSE_ENG_SI:
         b.setCheckedHandler(this.createFseHandler(b, DisplayNotation.ENG_SI));
      }

   }

   /**
    * Adds a BaseButton with no definition as a placeholder; it gets the same main flag, span and
    * width ratio that a real button at that spot would get.
    */
   private BaseButton addSpacer(GridPanel panel, int row, int col, boolean main, float widthRatio, int rowSpan) {
      Context context = this.getContext();
      BaseButton spacer = new BaseButton(context);
      spacer.setMain(main);
      spacer.setSpan(rowSpan);
      spacer.setWidthRatio(widthRatio);
      panel.addView(spacer, new GridParams(GridPanel.spec(col, 1), GridPanel.spec(row, rowSpan)));
      return spacer;
   }

   /**
    * The label is looked up in Messages by the definition's label key. bindCheckedHandler runs
    * after setButtonDefinition and reads the button's command.
    */
   private CalcButton2 addButton(GridPanel panel, int row, int col, boolean main, ButtonDefinition buttonDef, float widthRatio, int rowSpan) {
      Context context = this.getContext();
      CalcButton2 button = new CalcButton2(context);
      button.setText(Messages.getMessage(buttonDef.getLabelKey(), new Object[0]));
      button.setButtonDefinition(buttonDef);
      button.setMain(main);
      button.setSpan(rowSpan);
      button.setWidthRatio(widthRatio);
      this.bindCheckedHandler(button);
      if (buttonDef.getType() == Value.MENU) {
         this.menuButton2 = button;
      }

      panel.addView(button, new GridParams(GridPanel.spec(col, 1), GridPanel.spec(row, rowSpan)));
      return button;
   }

   /**
    * Left 5, top 4 and bottom 6; the right side is 5 when the flag is set and 12 otherwise.
    * measureButton uses the same values, so computed sizes match the panels that are built.
    */
   private static Rect createRelPadding(boolean bottomGroup) {
      int rp = bottomGroup ? 0 : 7;
      return new Rect(5, 4, 5 + rp, 6);
   }

   /**
    * A true main selects a BorderedView and false a PaddedView. A non-null title key is resolved
    * through Messages and shown in a DisplayView at the first cell, spanning cols.
    */
   private GridPanel createTitledPanel(String title, int cols, boolean main, boolean grouped) {
      Object panel;
      if (main) {
         panel = new BorderedView(this.getContext());
      } else {
         panel = new PaddedView(this.getContext());
      }

      if (title != null) {
         String text = Messages.getMessage(title, new Object[0]);
         DisplayView titleView = new DisplayView(this.getContext());
         titleView.setText(text);
         GridParams params = new GridParams(GridPanel.spec(0, 1), GridPanel.spec(0, cols));
         params.setGravity(Gravity.FILL_HORIZONTAL);
         ((GridPanel)panel).addView(titleView, params);
      }

      ((PaddedView)panel).setRelPadding(createRelPadding(grouped));
      return (GridPanel)panel;
   }

   private GridPanel createGroupPanel(ButtonGroup g, boolean isBottom) {
      // The group's row count is passed as the title span, its grouped flag as the bordered-panel
      // choice, and isBottom as the padding flag.
      GridPanel panel = this.createTitledPanel(g.getTitle(), g.getRows(), g.isGrouped(), isBottom);

      int c;
      for(c = 0; c < g.getButtons().length; ++c) {
         ButtonSpec b = g.getButtons()[c];
         int col = b.getColumn();
         // the title occupies the first cell
         if (g.getTitle() != null) {
            ++col;
         }

         if (b.getDefinition() == null) {
            this.addSpacer(panel, b.getRow(), col, g.isMain(), b.getWidthRatio(), b.getRowSpan());
         } else {
            this.addButton(panel, b.getRow(), col, g.isMain(), b.getDefinition(), b.getWidthRatio(), b.getRowSpan());
         }
      }

      return panel;
   }

   /**
    * Each outer entry becomes a vertical stack. The outer LinearLayout keeps its default
    * horizontal orientation, so the stacks sit side by side, and the final entry is flagged as the
    * bottom one.
    */
   private ViewGroup buildLayout(ButtonGroup[][] groups) {
      LinearLayout layout = new LinearLayout(this.getContext());

      for(int row = 0; row < groups.length; ++row) {
         LinearLayout rowPanel = new LinearLayout(this.getContext());
         rowPanel.setOrientation(LinearLayout.VERTICAL);

         for(int col = 0; col < groups[row].length; ++col) {
            ButtonGroup g = groups[row][col];
            GridPanel panel = this.createGroupPanel(g, row == groups.length - 1);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Neighbouring grouped panels in a stack drop the border they share. In DECIMAL_GRID's
            // last stack, memory is not grouped, so the digit group keeps its top border and loses
            // its bottom one, and the keypad loses its top border.
            if (g.isGrouped()) {
               if (col > 0 && groups[row][col - 1].isGrouped()) {
                  ((BorderedView)panel).setOmitTopBorder(true);
               }

               if (col < groups[row].length - 1 && groups[row][col + 1].isGrouped()) {
                  ((BorderedView)panel).setOmitBottomBorder(true);
               }

               // Non-main grouped panels get width -1, which is Android's MATCH_PARENT, so they
               // stretch to the stack width; the keypad, being main, wraps its content.
               if (!g.isMain()) {
                  lp.width = -1;
               }
            }

            rowPanel.addView(panel, lp);
         }

         layout.addView(rowPanel);
      }

      return layout;
   }

   /**
    * The menu key at ratio 1.5 sits above a 0.5 spacer and a 1.0 spacer that spans 2.
    */
   private GridPanel createMenuPanel() {
      GridPanel panel = this.createTitledPanel((String)null, 1, false, false);
      this.menuButton2 = this.addButton(panel, 0, 0, false, ButtonDefinition.MENU, 1.5F, 1);
      this.addSpacer(panel, 1, 0, false, 0.5F, 1);
      this.addSpacer(panel, 2, 0, false, 1.0F, 2);
      return panel;
   }

   /**
    * Two spacers spanning 2 each at positions 0 and 2, followed by backspace at 4 and clear at 5.
    */
   private GridPanel createEditPanel() {
      GridPanel panel = this.createTitledPanel((String)null, 2, false, false);
      this.addSpacer(panel, 0, 0, false, 0.5F, 2);
      this.addSpacer(panel, 2, 0, false, 1.0F, 2);
      this.addButton(panel, 4, 0, false, ButtonDefinition.BACKSPACE, 1.5F, 1);
      this.addButton(panel, 5, 0, false, ButtonDefinition.CLEAR, 1.5F, 1);
      return panel;
   }

   private GridParams createCellParams(int col) {
      return new GridParams(GridPanel.alignedSpec(0, GridPanel.FILL), GridPanel.alignedSpec(col, GridPanel.FILL));
   }

   /**
    * DEC picks the decimal selectors and grid, and any other Radix picks the base tables. The
    * result stacks vertically the menu/spacer/edit row, a three-cell selector row and the button
    * grid. The selector cells drop their inner borders: the first loses its right border, the
    * middle both sides, the last its left.
    */
   private ViewGroup createPanelLayout(Radix base) {
      AppHolder.getTheme();
      boolean baseMode = base == Radix.DEC;
      GridPanel menuPanel = this.createMenuPanel();
      GridPanel editPanel = this.createGroupPanel(ButtonLayouts.SPACER, false);
      GridPanel actionPanel = this.createEditPanel();
      GridPanel goniometricPanel = this.createGroupPanel(baseMode ? ButtonLayouts.DECIMAL_SELECTORS[0] : ButtonLayouts.BASE_SELECTORS[0], false);
      ((BorderedView)goniometricPanel).setOmitRightBorder(true);
      LinearLayout appLayout = new LinearLayout(this.getContext());
      appLayout.setOrientation(LinearLayout.VERTICAL);
      ViewGroup layout = new LinearLayout(this.getContext());
      layout.addView(menuPanel);
      layout.addView(editPanel);
      layout.addView(actionPanel);
      appLayout.addView(layout);
      PaddedView row2 = new PaddedView(this.getContext());
      GridParams cellParams = this.createCellParams(0);
      row2.addView(goniometricPanel, cellParams);
      GridPanel panel1;
      if (baseMode) {
         panel1 = this.createGroupPanel(ButtonLayouts.DECIMAL_SELECTORS[1], false);
         ((BorderedView)panel1).setOmitLeftBorder(true);
         ((BorderedView)panel1).setOmitRightBorder(true);
         cellParams = this.createCellParams(1);
         row2.addView(panel1, cellParams);
         panel1 = this.createGroupPanel(ButtonLayouts.DECIMAL_SELECTORS[2], true);
         ((BorderedView)panel1).setOmitLeftBorder(true);
         cellParams = this.createCellParams(2);
         row2.addView(panel1, cellParams);
      } else {
         panel1 = this.createGroupPanel(ButtonLayouts.GROUPED_SPACER, false);
         ((BorderedView)panel1).setOmitLeftBorder(true);
         ((BorderedView)panel1).setOmitRightBorder(true);
         cellParams = this.createCellParams(1);
         row2.addView(panel1, cellParams);
         panel1 = this.createGroupPanel(ButtonLayouts.BASE_ANSWER_SELECTORS[1], true);
         ((BorderedView)panel1).setOmitLeftBorder(true);
         cellParams = this.createCellParams(2);
         row2.addView(panel1, cellParams);
      }

      appLayout.addView(row2);
      ButtonGroup[][] grid = baseMode ? ButtonLayouts.DECIMAL_GRID : ButtonLayouts.BASE_GRID;
      appLayout.addView(this.buildLayout(grid));
      return appLayout;
   }

   @Override
   public void refreshLayout() {
      // The theme's CALCULATOR_BORDER is scaled per axis and cast to int; with a border of 3 and a
      // scale of 1.5, 4.5 becomes 4.
      StyledNodeBase theme = AppHolder.getTheme();
      int paddingX = (int)(theme.getInt("CALCULATOR_BORDER") * AppHolder.getScaleX());
      int paddingY = (int)(theme.getInt("CALCULATOR_BORDER") * AppHolder.getScaleY());
      this.setPadding(paddingX, paddingY, paddingX, paddingY);
   }

   public void populate() {
      this.setOrientation(LinearLayout.VERTICAL);
      Calculator c = AppHolder.getCalculator();
      this.addView(this.createPanelLayout(c.getState().getBase()));
   }

   /**
    * The layout is built on the first attach only; later attaches keep the existing views.
    */
   @Override
   public void onAttachedToWindow() {
      if (this.getChildCount() == 0) {
         this.populate();
      }
   }

   /**
    * Width is (button width + gap) times the first count, plus left and right padding. Height is
    * (button height + gap) times the second count, plus the title anchor height and the top and
    * bottom padding. For example, a width of 40 and a gap of 4 give 44 × 3 + 5 + 12 = 149 for a
    * non-last group with a count of 3.
    */
   private static Point measureButton(int rowSpan, int colSpan, boolean isMain, boolean hasTitle, boolean isLastRow) {
      StyledNodeBase theme = AppHolder.getTheme();
      int hText = hasTitle ? (int)theme.getGroupTitleAnchor((DisplayView)null).y : 0;
      int wBtn;
      int wSpace;
      int hBtn;
      int hSpace;
      if (isMain) {
         wBtn = theme.getIntFor("MAIN_BUTTON_WIDTH", ScreenLayout.EXPANDED);
         wSpace = theme.getIntFor("MAIN_GAP_X_SIZE", ScreenLayout.EXPANDED);
         hBtn = theme.getIntFor("MAIN_BUTTON_HEIGHT", ScreenLayout.EXPANDED);
         hSpace = theme.getIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED);
      } else {
         wBtn = theme.getIntFor("EXT_BUTTON_WIDTH", ScreenLayout.EXPANDED);
         wSpace = theme.getIntFor("EXT_GAP_X_SIZE", ScreenLayout.EXPANDED);
         hBtn = theme.getIntFor("EXT_BUTTON_HEIGHT", ScreenLayout.EXPANDED);
         hSpace = theme.getIntFor("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED);
      }

      Rect padding = createRelPadding(isLastRow);
      return new Point((wBtn + wSpace) * rowSpan + padding.left + padding.right, (hBtn + hSpace) * colSpan + hText + padding.top + padding.bottom);
   }

   public static Point computeLayoutSize() {
      Point p = new Point();
      AppHolder.getTheme();
      p.x = 0;
      // The height starts with one untitled and one titled single-line height; with a count of 0
      // their widths hold only padding and are ignored.
      p.y = measureButton(0, 1, false, false, false).y;
      Point tmp = measureButton(0, 1, false, true, false);
      p.y += tmp.y;
      int yStack0 = 0;
      int xStack1 = 0;
      // Always measures DECIMAL_GRID, whatever the current base.
      ButtonGroup[][] grid = ButtonLayouts.DECIMAL_GRID;

      // Mirrors buildLayout: within an outer entry the heights add up and the width is the widest
      // group's; across entries the widths add up and the height is the tallest stack's.
      for(int row = 0; row < grid.length; ++row) {
         int xStack0 = 0;
         int yStack1 = 0;
         ButtonGroup[] groups = grid[row];

         for(int i = 0; i < groups.length; ++i) {
            ButtonGroup g = groups[i];
            boolean titled = g.getTitle() != null;
            tmp = measureButton(g.getRows(), g.getColumns(), g.isMain(), titled, row == grid.length - 1);
            xStack0 = Math.max(xStack0, tmp.x);
            yStack1 += tmp.y;
         }

         xStack1 += xStack0;
         yStack0 = Math.max(yStack0, yStack1);
      }

      p.x = Math.max(p.x, xStack1);
      p.y += yStack0;
      return p;
   }

   @Override
   public Point getMinimumSize() {
      return computeLayoutSize();
   }
}
