/*
 * Holds the 81 sudoku cells as a Swing table model and also runs the solving logic on them. The
 * table reads and edits cells through getValueAt and setValueAt, and whole grids move in and out
 * as int arrays through setData and getData. solveOneStep fills each empty cell that has exactly
 * one candidate left, where the candidates are the values 1 to 9 not already used in the cell's
 * 3×3 block, column or row. Each change fires a table event. The inner renderer reads each cell's
 * error flag directly from the shared array and paints cells that have no candidate red.
 */
package sudoku;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SudokuTableModelController extends AbstractTableModel {
   /**
    * Indexed [row][column]; every entry is created once in the constructor and afterwards only
    * mutated, never replaced.
    */
   private final SudokuCell cells[][] = new SudokuCell [9][9];
   public SudoCellRenderer renderer = new SudoCellRenderer ();
   
   
   public SudokuTableModelController () {
      super ();
      for (int y=0 ; y<9 ; y++) {
         for (int x=0 ; x<9 ; x++) {
            this.cells [y][x] = new SudokuCell ();
         }
      }
   }
   
   public Object getValueAt (int row, int col) {
      return this.cells [row][col].toString ();
   }
   
   public int getColumnCount() {
      return 9;
   }

   public int getRowCount() {
      return 9;
   }

   public boolean isCellEditable (int row, int col) {
      return true;
   }

   public void setValueAt (Object value, int row, int col) {
      // String concatenation turns a null value into the text "null", which fails to parse and is
      // ignored like any other non-number.
      String s = "" + value;
      // Clearing the editor text empties the cell by storing 0.
      if (s.length() == 0 ) {
         cells [row][col].setValue (0);
      } else {
         try {
            // Any integer that parses, even one outside 1 to 9, goes to setValue unchanged; text
            // that fails to parse leaves the cell as it was, but the change event still fires.
            cells [row][col].setValue (Integer.parseInt (s));
         } catch (Exception ex) {
         }
      }
      fireTableDataChanged();
   }
   
   public void setData (int data [][]) {
      for (int y=0 ; y<9 ; y++) {
         for (int x=0 ; x<9 ; x++) {
            // The array must be at least 9×9, and only its first nine rows and columns are read.
            this.cells [y][x].setValue (data [y][x]);
         }
      }
      fireTableDataChanged();
   }
   
   public int [][] getData () {
      int [][] result = new int [9][9];
      for (int y=0 ; y<9 ; y++) {
         for (int x=0 ; x<9 ; x++) {
            result [y][x] = this.cells [y][x].getValue ();
         }
      }
      return result;
   }
   
   public void solveOneStep () {
      int success = 0;
      // Cells filled earlier in the same sweep already count as used for cells visited later in
      // row-major order, so one step can resolve cells that only became determined by an earlier
      // fill.
      for (int y=0 ; y<9 ; y++) {
         for (int x=0 ; x<9 ; x++) {
            // Every cell's error flag is reset on each sweep, so a red cell clears once it has
            // candidates again or has been filled.
            this.cells [y][x].error = false;
            if (this.cells [y][x].getValue () == 0) {
               // Wird dieses Feld noch benoetigt? Ansonsten direkt ignorieren
               computePossibleValuesForCell (y,x);
               if (this.cells [y][x].possibleValues.size () == 1) {
                  // Erfolgreiche Ermittlung
                  HashSet<Integer> tmp = new HashSet<Integer> ();
                  getUsedValuesInBlock (y,x,tmp);
                  Iterator<Integer> iter = this.cells [y][x].possibleValues.iterator ();
                  // With exactly one candidate left, the iterator's first element is that value.
                  this.cells [y][x].setValue (iter.next ());
                  success ++;
               } else if (this.cells [y][x].possibleValues.size () == 0) {
                  // No candidate means the filled cells around this empty cell already conflict,
                  // so the cell is flagged for the renderer.
                  this.cells [y][x].error = true;
               }
            }
         }
      }
      fireTableDataChanged();
   }
   
   private void computePossibleValuesForCell (int y, int x) {
      HashSet<Integer> usedNumbers = new HashSet<Integer> ();
      // Im Block werden die Zahlen durchgegangen
      getUsedValuesInBlock (y, x, usedNumbers);
      // Nun die Werte in der Spalte/Zeile
      getUsedValuesInLineAndColumn (y, x, usedNumbers);
      // Hinzufuegen der Zahlen in die Liste der moeglichen, welche im Feld stecken koennen
      this.cells [y][x].possibleValues.clear ();
      for (int i=1 ; i<10 ; i++) {
         if (usedNumbers.contains (i) == false) {
            this.cells [y][x].possibleValues.add (i);
         }
      }
   }
   
   private void getUsedValuesInBlock (int y, int x, HashSet<Integer> usedNumbers) {
      // Integer division snaps to the block's top-left corner; for example, row 7 gives 7/3*3 = 6,
      // so rows 6 to 8 are scanned.
      int startY = (y / 3) * 3;
      int startX = (x / 3) * 3;
      for (int yy=startY ; yy<startY+3 ; yy++) {
         for (int xx=startX ; xx<startX+3 ; xx++) {
            int v = this.cells [yy][xx].getValue ();
            // Empty cells hold 0 and are skipped, so the cell being examined never adds itself.
            if (v > 0) {
               usedNumbers.add (v);
            }
         }
      }
   }
   
   private void getUsedValuesInLineAndColumn (int y, int x, HashSet<Integer> usedNumbers) {
      // Spalte zuerst
      for (int yy=0 ; yy<9 ; yy++) {
         int v = this.cells [yy][x].getValue ();
         if (v > 0) {
            usedNumbers.add (v);
         }
      }
      // Und dann die Zeile
      for (int xx=0 ; xx<9 ; xx++) {
         int v = this.cells [y][xx].getValue ();
         if (v > 0) {
            usedNumbers.add (v);
         }
      }
   }

   class SudoCellRenderer extends DefaultTableCellRenderer
   {
      public SudoCellRenderer() {
         super();
      }
      
      public Component getTableCellRendererComponent (JTable table, 
                                                      Object value, boolean isSelected, 
                                                      boolean hasFocus, int row, 
                                                      int column ) {
         Component c = super.getTableCellRendererComponent 
            (table, value, isSelected, hasFocus, row, column );
      
         // The error colour wins even over the selection colour.
         if (SudokuTableModelController.this.cells [row][column].error) {
            c.setBackground (Color.red);
         } else if (!isSelected) {
            // The renderer component is reused for every cell, so the background must be reset
            // each time; a selected cell keeps the selection background.
            c.setBackground (UIManager.getColor ("Table.background"));
         }
      
         return c;
      }
   }
}
