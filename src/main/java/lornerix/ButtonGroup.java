/*
 * Holds one block of button specs together with its title key, row count and layout flags, and
 * derives the column count from the specs.
 */
package lornerix;

public class ButtonGroup {
   private String title;
   private int rows;
   private int columns;
   boolean main;
   boolean grouped;
   ButtonSpec[] buttons;

   public ButtonGroup(String title, int rows, boolean main, boolean grouped, ButtonSpec[] buttons) {
      this.title = title;
      this.rows = rows;
      this.main = main;
      this.buttons = buttons;
      this.grouped = grouped;
      this.columns = 0;

      // The column count is one past the highest spec column, so specs at columns 0 to 3 give 4;
      // an empty array leaves 0.
      for(int i = 0; i < buttons.length; ++i) {
         this.columns = Math.max(this.columns, buttons[i].column + 1);
      }

   }

   public String getTitle() {
      return this.title;
   }

   public int getRows() {
      return this.rows;
   }

   public int getColumns() {
      return this.columns;
   }

   public boolean isMain() {
      return this.main;
   }

   public boolean isGrouped() {
      return this.grouped;
   }

   public ButtonSpec[] getButtons() {
      return this.buttons;
   }
}
