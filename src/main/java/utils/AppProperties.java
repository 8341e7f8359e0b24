/*
 * Extends Properties with typed getters and setters that store each value as text and parse it on
 * read, returning a default when the key is absent. Window geometry is kept under four keys built
 * from one prefix plus the suffixes _x, _y, _w and _h; saveComponentSizeAndLocation writes them
 * and setComponentSizeAndLocation applies them.
 */
package utils;

import java.awt.Component;
import java.util.Properties;

public class AppProperties extends Properties {

   public AppProperties() {
      super ();
   }

   public int getInteger (String key, int defaultValue) {
      // The cast expects string values, which is how every setter here stores them.
      String value = (String) this.get (key);
      if (value != null) {
         // A value that is present but not numeric throws NumberFormatException instead of
         // returning the default.
         return Integer.parseInt (value);
      }
      return defaultValue;
   }
   
   public long getLong (String key, long defaultValue) {
      String value = (String) this.get (key);
      if (value != null) {
         return Long.parseLong (value);
      }
      return defaultValue;
   }
   
   public boolean getBoolean (String key, boolean defaultValue) {
      String value = (String) this.get (key);
      if (value != null) {
         // Any stored text other than "true", in any letter case, reads as false.
         return value.equalsIgnoreCase ("true");
      }
      return defaultValue;
   }
   
   public double getDouble (String key, double defaultValue) {
      String value = (String) this.get (key);
      if (value != null) {
         try {
            return Double.parseDouble (value);
         } catch (Exception ex) {
            // Unlike getInteger and getLong, a malformed double falls back to the default.
            return defaultValue;
         }
      }
      return defaultValue;
   }
   
   public void setInteger (String key, int value) {
      this.put (key, "" + value);
   }
   
   /**
    * Stores a long in the same text form, to be read back with getLong.
    */
   public void setInteger (String key, long value) {
      this.put (key, "" + value);
   }
 
   public void setBoolean (String key, boolean value) {
      this.put (key, "" + value);
   }
   
   public void setDouble (String key, double value) {
      this.put (key, "" + value);
   }
   
   /*
    * Methoden um Fenstergroesse und -positionen zu speichern bzw.
    * wiederherzustellen
    */
   public void setComponentSizeAndLocation (String key, Component c, int defW, int defH, 
                                            int defX, int defY) {
      c.setLocation (getInteger (key + "_x", defX), getInteger (key + "_y", defY));
      int w = getInteger (key + "_w", defW);
      // A stored width or height of 0 is replaced by the default, so a zero size is never applied.
      if (w == 0) {
         w = defW;
      }
      int h = getInteger (key + "_h", defH);
      if (h == 0) {
         h = defH;
      }
      c.setSize (w, h);
   }
   
   public void saveComponentSizeAndLocation (String key, Component c) {
      // Sizes and positions are truncated from double to int before they are stored.
      setInteger (key + "_w", (int) c.getSize().getWidth());
      setInteger (key + "_h", (int) c.getSize().getHeight());
      setInteger (key + "_x", (int) c.getLocation().getX());
      setInteger (key + "_y", (int) c.getLocation().getY());
   }

}
