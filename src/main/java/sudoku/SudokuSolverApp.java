/*
 * Builds the Swing window for a 9×9 sudoku grid and wires its controls to the table model, which
 * holds all grid state. The JTable shows the model and draws cells through the model's own
 * renderer. The step button and the Load, Save and Clear menu items act on the model through
 * solveOneStep, setData and getData. Files hold one text line per grid row with nine
 * whitespace-separated integers, so a saved file loads back unchanged. Once the window is visible,
 * a fixed demo puzzle is put into the model, with 0 marking an empty cell.
 */
package sudoku;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

public class SudokuSolverApp extends JFrame {
   private final SudokuTableModelController tableModel = new SudokuTableModelController();
   private final JTable table = new JTable(this.tableModel);
   
   
   /**
    * When exitOnClose is true, closing the window ends the whole JVM; when it is false, only this
    * frame is disposed and the rest of the process keeps running.
    */
   public SudokuSolverApp (boolean exitOnClose) {
      super ("Sudoku solver [someone@puzzle.example]");
      
      // Standard Dinge durchführen
      setDefaultCloseOperation (exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
      
      // Haupttabelle hinzufuegen
      getContentPane().add (this.table, BorderLayout.CENTER);
      // Column dragging stays off because the renderer indexes the model's cell array with the
      // view column it is given, so a moved column would colour the wrong cells.
      this.table.getTableHeader().setReorderingAllowed (false);
      this.table.setRowHeight (30);
      // getValueAt returns strings and the model keeps the default Object column class, so this
      // one renderer draws every cell, including the red error background.
      this.table.setDefaultRenderer (Object.class, this.tableModel.renderer);
      
      // Buttons in das Panel darunter hinzufuegen
      JPanel panel = new JPanel(); 
      getContentPane().add (panel, BorderLayout.SOUTH);
      
      JButton button = new JButton ("Solve one step forward");
      button.setFocusPainted (false);
      panel.add (button);
      button.addActionListener (new ActionListener (){
         public void actionPerformed (ActionEvent e) {
            // Each click runs one full sweep over the grid; see solveOneStep for which cells a
            // sweep fills.
            tableModel.solveOneStep ();
         }
      });
      
      // Menu mit File
      setJMenuBar (new JMenuBar ());
      
      JMenu menuFile = new JMenu ("File");
      getJMenuBar().add (menuFile);
      
      JMenuItem load = new JMenuItem ("Load");
      menuFile.add (load);
      load.addActionListener (new ActionListener (){
         public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            if (fileChooser.showOpenDialog (SudokuSolverApp.this) == JFileChooser.APPROVE_OPTION) {
               File file = fileChooser.getSelectedFile();
               FileInputStream fis = null;
               // The numbers go into a fresh array that is handed to the model only after all 81
               // are read, so a short or malformed file leaves the grid as it was.
               int data [][] = new int [9][9];
               try {
                  fis = new FileInputStream (file);
                  DataInputStream datais = new DataInputStream (fis);
                  for (int y=0 ; y<9 ; y++) {
                     // Exactly nine lines are read; if the file ends early, readLine yields null
                     // and the tokenizer throws, which lands in the catch below.
                     String line = datais.readLine();
                     // The default delimiters split on whitespace, so the tabs written by Save and
                     // plain spaces both work, and tokens past the ninth on a line are ignored.
                     StringTokenizer tokenizer = new StringTokenizer (line);
                     for (int x=0 ; x<9 ; x++) {
                        data [y][x] = Integer.parseInt (tokenizer.nextToken());
                     }
                  }
                  tableModel.setData (data);
               } catch (Exception ex) {
                  // Load errors only go to stderr; the user sees no message.
                  ex.printStackTrace();
               } finally {
                  try {
                     fis.close ();
                  } catch (Exception ex) {
                  }
               }
            }
         }
      });
      JMenuItem save = new JMenuItem ("Save");
      menuFile.add (save);
      save.addActionListener (new ActionListener (){
         public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            if (fileChooser.showSaveDialog (SudokuSolverApp.this) == JFileChooser.APPROVE_OPTION) {
               File file = fileChooser.getSelectedFile();
               FileOutputStream fos = null;
               // The grid is copied before the file is opened, so the file receives one snapshot
               // of the model.
               int data [][] = tableModel.getData();
               try {
                  fos = new FileOutputStream (file);
                  PrintWriter writer = new PrintWriter (fos);
                  for (int y=0 ; y<9 ; y++) {
                     for (int x=0 ; x<9 ; x++) {
                        // Every value, including the ninth in a row, is followed by a tab, and
                        // Load's whitespace tokenizer ignores the trailing one.
                        writer.write (data [y][x] + "\t");
                     }
                     writer.write ("\n");
                  }
                  // Closing the writer flushes its buffered text to the file; without this call
                  // the file could stay empty.
                  writer.close();
               } catch (Exception ex) {
                  ex.printStackTrace();
                  JOptionPane.showMessageDialog (SudokuSolverApp.this, "Save failed: " + ex.getMessage());
               } finally {
                  try {
                     fos.close ();
                  } catch (Exception ex) {
                  }
               }
            }
         }
      });
      JMenuItem clear = new JMenuItem ("Clear");
      menuFile.addSeparator ();
      menuFile.add (clear);
      clear.addActionListener (new ActionListener (){
         public void actionPerformed(ActionEvent e) {
            // An all-zero grid counts as entirely empty.
            tableModel.setData (new int [9][9]);
         }
      });
      
      // Fenster anzeigen
      setSize (345, 358);
      // A null argument centres the frame on the screen.
      setLocationRelativeTo (null);
      setVisible (true);

      // Voreingef./ansprechendes Sudoku laden
      int demoSudoku [][] = {
                              { 0, 0, 4,   0, 2, 1,   0, 7, 0},
                              { 5, 0, 0,   0, 0, 6,   0, 8, 0},
                              { 3, 0, 0,   0, 0, 9,   0, 2, 0},

                              { 0, 0, 1,   0, 8, 0,   5, 0, 0},
                              { 6, 0, 7,   0, 0, 0,   9, 0, 8},
                              { 0, 0, 9,   0, 3, 0,   4, 0, 0},

                              { 0, 6, 0,   5, 0, 0,   0, 0, 1},
                              { 0, 2, 0,   1, 0, 0,   0, 0, 3},
                              { 0, 9, 0,   7, 4, 0,   8, 0, 0}
                            };
      // The demo is loaded after setVisible, and the model's change event makes the visible table
      // repaint with these values.
      tableModel.setData (demoSudoku);
   }
   
   public static void main (String[] args) {
      // Swing components must be created on the event dispatch thread, so construction is queued
      // there instead of running on the main thread.
      EventQueue.invokeLater (new Runnable () {
         public void run () {
            new SudokuSolverApp (true);
         }
       });
   }
   
}
