/*
 * Searches the text content of archive entries for the typed string, showing one hit at a time in
 * the owning JUnzip. Each key release calls searchNext, which stops and joins any running worker,
 * then starts a new one that resumes from the stored entry index and character position. These two
 * positions carry over between keystrokes: Enter moves past the current hit, a text that is not an
 * extension resets them, and typing more letters keeps them so the search goes on from the current
 * hit. Results are handed to JUnzip on the event thread, and the background animates while a
 * worker runs.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.tools.zip.ZipFile;

import utils.AnimatedColorPanel;
import utils.Utils;

public final class NodesTextSearchDialog extends JDialog
   {
   
   /**
    * Entries in search order; actualEntriesPos indexes into this vector.
    */
   private final Vector<EntryNode> entries;
   private final JTextField searchTF = new JTextField(10);
   private final JUnzip unzip;
   private final ZipFile zipFile;
   private final AnimatedColorPanel plasmaBackgroundPanel = new AnimatedColorPanel(new BorderLayout(), 100L);
   private final JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
   /**
    * Written by the event thread when a search starts and set to null by the worker when it ends.
    */
   private Thread actualsearchThread;
   
   
   public NodesTextSearchDialog(final Vector<EntryNode> _entries, final JUnzip _unzip, final ZipFile _zipFile)
      {
      super(_unzip, "Text search in content", false);
      
      entries = _entries;
      unzip = _unzip;
      zipFile = _zipFile;
      
      setContentPane(plasmaBackgroundPanel);
      getContentPane().add(inputPanel, BorderLayout.CENTER);
      
      inputPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      inputPanel.add(new JLabel("Search: "));
      inputPanel.add(searchTF);
      
      searchTF.addKeyListener(new KeyAdapter()
         {
         @Override
         public void keyReleased(final KeyEvent _event)
            {
            if (_event.getKeyCode() == KeyEvent.VK_ENTER)
               {
               // Moving one past the hit makes indexOf find the next occurrence; a position of -1
               // is left as is, so the next search moves to the following entry.
               if (lastFoundPositionInText >= 0) lastFoundPositionInText++; // next hit: past the current one
               }
            else if (_event.getKeyCode() == KeyEvent.VK_ESCAPE)
               {   
               setVisible(false);
               return;
               }
            else if (searchTF.getText().equals(actualSearchedString)) // Shift, an arrow...: the text is the same, the hit stays
               return;
            else if (searchTF.getText().startsWith(actualSearchedString) == false) // Means last letter is erased or just another search
               {
               actualEntriesPos = -1;
               lastFoundPositionInText = -1;
               }
            searchNext();
            }
         });
      
      pack();
      setLocationRelativeTo(_unzip);
      setVisible(true);
      }
   
   
   /**
    * Volatile stop flag, checked by the worker between steps; it is set back to true only after
    * the old worker has ended.
    */
   private volatile boolean shouldSearchWork = true;
   private String actualSearchedString = "";
   private final void searchNext()
      {
      final Thread previousThread = actualsearchThread; // the worker sets the field to null when it ends
      // join blocks the event thread until the old worker sees the flag; search() checks it only
      // between the steps of reading an entry, so a large entry can delay the key.
      if (previousThread != null)
          {
          shouldSearchWork = false; // To ask thread to stop
          try {previousThread.join();} catch(Exception e) {e.printStackTrace();}
          }
      
      actualSearchedString = searchTF.getText();
      shouldSearchWork = true;
      
      actualsearchThread = new Thread()
          {
          @Override
          public void run()
            {
            try
                {
                search_next_runnable();
                }
            finally
                {
                actualsearchThread = null;
                EventQueue.invokeLater(new Runnable()
                    {
                    @Override
                    public void run()
                       {
                       // Only the last worker to finish resets the look, so a newer search stays
                       // shown as busy.
                       if (actualsearchThread != null) // a newer search runs: it stays shown as busy
                          return;
                       inputPanel.setOpaque(true);
                       plasmaBackgroundPanel.activateAnimation(false);
                       repaint();
                       }
                    });
                }
            }
          };
      
      
      // Clears the red background left by an earlier miss.
      searchTF.setBackground(UIManager.getColor("TextField.background"));
      plasmaBackgroundPanel.activateAnimation(true);
      inputPanel.setOpaque(false);
      
      actualsearchThread.setPriority(Thread.NORM_PRIORITY - 1);
      actualsearchThread.start();
      }
   
   private int
      actualEntriesPos = -1,
      lastFoundPositionInText = -1;
   
   private final void search_next_runnable()
      {
      // the positions change only when the search ends: a stopped one leaves them as it found them
      int firstEntry = actualEntriesPos, foundPosition = lastFoundPositionInText;
      final String searchedString = actualSearchedString; // the text of this search, which a later key may change
      // -1 means the last entry gave no hit or was finished, so the search starts at the next one:
      // after a reset, entry -1 becomes entry 0.
      if (foundPosition == -1) // We had reached end of text of last item, and goes to next one
         firstEntry++;
      
      for(int n = firstEntry; n < entries.size(); n++)
         {
         final EntryNode en = entries.elementAt(n);
         // After the first entry misses, foundPosition is -1, which indexOf treats as 0, so every
         // later entry is searched from its start.
         foundPosition = search(en, searchedString, foundPosition);
         // A stopped search returns without touching the stored positions.
         if (!shouldSearchWork)
            return;
         if (foundPosition >= 0)
            {
            actualEntriesPos = n;
            lastFoundPositionInText = foundPosition;
            EventQueue.invokeLater(new Runnable()
               {
               @Override
               public void run()
                  {
                  unzip.setFoundNodeForSearchText(en, searchedString);
                  requestFocus();
                  searchTF.requestFocus();
                  }
               });
            return;
            }
         }
      
      // No hit up to the last entry: positions reset, so the next search starts again at the first
      // entry.
      actualEntriesPos = -1;
      lastFoundPositionInText = -1;
      
      EventQueue.invokeLater(new Runnable()
         {
         @Override
         public void run()
            {
            unzip.setFoundNodeForSearchText(null, searchedString);
            searchTF.setBackground(Color.red);
            }
         });
      }

   /**
    * Reads the whole entry into a String with the platform default charset and returns the index
    * of the string from _fromIndex, or -1 when the node has no zip entry, the search was stopped,
    * nothing was found or reading failed.
    */
   private final int search(final EntryNode _en, final String _searchedString, final int _fromIndex)
      {
      org.apache.tools.zip.ZipEntry zipEntry = _en.getZipEntry();
      if (zipEntry == null)
         return -1;
      InputStream is = null;
      
      try
         {
         is = zipFile.getInputStream(zipEntry);
         
         if (!shouldSearchWork)
            return -1;
         
         String readText = new String(Utils.getFullContent(is));
         
         if (!shouldSearchWork)
            return -1;
         
         int found = readText.indexOf(_searchedString, _fromIndex);
         if (found >= 0)
            return found;
         }
      catch(Exception e)
         {
         e.printStackTrace();
         }
      finally
         {
         // is can still be null if getInputStream failed; the resulting exception is swallowed
         // here.
         try {is.close();} catch(Exception e) {}
         }
      
      return -1;
      }
   
   
   }
