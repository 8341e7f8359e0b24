/*
 * Holds an include and an exclude filter field for DOS-style wildcards separated by ";". On each
 * key event a field's text is checked with Utils.isDosWildcardValid and drawn black when that
 * check returns null, red otherwise. The getters read the fields on demand and pass on only text
 * that passes the same check.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

import utils.GUIUtils;
import utils.GridLayout3;
import utils.Utils;

/** panel with the include and exclude filter fields */
public final class IncludeExcludeFilterPanel extends JPanel {
   private final JTextField includeFilter = new JTextField();
   private final JTextField excludeFilter = new JTextField();
   
   public IncludeExcludeFilterPanel(String includeFilterDefaultVal, String excludeFilterDefaultVal) {
      super(new BorderLayout(0, 0));
      
      includeFilter.setText(includeFilterDefaultVal);
      excludeFilter.setText(excludeFilterDefaultVal);
      JPanel jp = GUIUtils.niceTitlePanel("Filter (Dos style: *.java, ; separated)", null);
      add(jp, BorderLayout.CENTER);
      JPanel jp2 = new JPanel();
      // Two columns, so each label added is followed by its field on the same row.
      GridLayout3 layout = new GridLayout3(2,jp2);
      jp.add(jp2, BorderLayout.SOUTH);
      layout.add("Include");
      layout.add(includeFilter, true);
      layout.add("Exclude");
      layout.add(excludeFilter, true);
      
      includeFilter.addKeyListener(new KeyAdapter() {
         public void keyTyped( KeyEvent e ) {update();}
         public void keyPressed(KeyEvent e) {update();}
         public void keyReleased(KeyEvent e) {update();}
         // Runs on typed, pressed and released events; a typed event may fire before the field
         // text changes, so the released event gives the final colour.
         void update() {
            if (Utils.isDosWildcardValid(includeFilter.getText())==null) {
               includeFilter.setForeground(Color.black);
            } else {
               includeFilter.setForeground(Color.red);
            }
         }
      });
      excludeFilter.addKeyListener(new KeyAdapter() {
         public void keyTyped( KeyEvent e ) {update();}
         public void keyPressed(KeyEvent e) {update();}
         public void keyReleased(KeyEvent e) {update();}
         void update() {
            if (Utils.isDosWildcardValid(excludeFilter.getText())==null) {
               excludeFilter.setForeground(Color.black);
            } else {
               excludeFilter.setForeground(Color.red);
            }
         }
      });
   }
   
   /**
    * Invalid text yields "" rather than the typed text, so callers only ever receive a filter that
    * the check accepts, or an empty one.
    */
   public final String getIncludeFilter() {
      if (Utils.isDosWildcardValid(includeFilter.getText())==null) return includeFilter.getText();
      else return "";
   }
   
   public final String getExcludeFilter() {
      if (Utils.isDosWildcardValid(excludeFilter.getText())==null) return excludeFilter.getText();
      else return "";
   }
}
