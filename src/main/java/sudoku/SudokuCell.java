package sudoku;

import java.util.HashSet;

/**
 * One cell of the grid: its value (0 when empty), the candidates the solver found for it, and
 * the error flag the renderer paints red.
 */
public class SudokuCell {
   private int value = 0;
   public boolean error = false;
   public HashSet<Integer> possibleValues = new HashSet<Integer> ();
   
   public int getValue () {
      return this.value;
   }
   
   public void setValue (int value) {
      this.value = value;
   }
   
   /**
    * "" for an empty cell, else the number, which setValueAt parses back.
    */
   public String toString () {
      return this.value == 0 ? "" : "" + this.value;
   }
}
