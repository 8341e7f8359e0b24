/*
 * Splits one file into consecutive pieces of a chosen byte length and writes a Windows batch
 * script that joins them back with "copy /b". It also writes a properties file with the piece
 * count, the original name and length, and Base64 MD5 digests of each piece and of the whole file.
 * main runs the FileSegmenter constructor on a worker thread, and that constructor does all the
 * work: it takes the file and length from the arguments or, when they do not fit, from the modal
 * ArgumentsDialog, then shows a progress window and copies the data. Progress bars are updated
 * through SwingUtilities.invokeLater, while the Abort button sets a volatile flag that the copy
 * loop polls. A failure, an abort or a cancel ends as an exception that main shows in a message
 * box before exiting.
 */
package FileUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import utils.FileField;
import utils.GridLayout3;

/**
 * Progress window whose constructor blocks until segmentation ends or throws; the class has no
 * other instance methods to call afterwards.
 */
public class FileSegmenter extends JFrame
{   
  /**
   * Overall progress, in percent of the source bytes read; its text shows the current segment
   * number.
   */
  private final JProgressBar jpSegments = new JProgressBar();
  /**
   * Progress within the current segment, in percent.
   */
  private final JProgressBar jpCurrentSegment = new JProgressBar ( 0, 100);
  private final Properties properties = new Properties();
  
  static final String TITLE = "FileSegmenter 1.1";
  static final String PREF_FILE = "FileSegmenter.preferences";
  
  /**
   * Set by the Abort button on the event dispatch thread and read by the copy loop on the worker
   * thread, so it stays volatile for the loop to see the change.
   */
  private volatile boolean abortPressed = false;
  
  public final static int MAX_BATCH_ARG_LENGT = 2000; // max length of a "copy /b" line in the batch file
  
  // the constructor does the whole segmentation work
  public FileSegmenter( String fileName, long desiredSegmentLength, boolean exitOnClose)
  throws Exception
  {
    super( FileSegmenter.TITLE);
    
    if ( exitOnClose)
      super.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
    
    // -1 marks a length not supplied by the dialog; getSegmentLength never returns a negative
    // value, so the marker cannot clash with a real answer.
    long segmentLength = -1;
    String fileToSegment = null;
    // if filename is empty, the file doesn't exist, the segment length is negative
    // or larger than the file, we show the ArgumentsDialog
    File fileToTest = new File ( fileName);
    
    if (   fileName.equals("")
    	|| ! fileToTest.exists()
    	|| desiredSegmentLength < 0 
    	|| fileToTest.length() < desiredSegmentLength)
    {
      // The dialog is modal, so its constructor returns only after OK or Cancel has closed it, and
      // okPressed is settled by then.
      ArgumentsDialog argumentsDialog = new ArgumentsDialog( this);
      if ( argumentsDialog.okPressed)
      {
        fileToSegment = argumentsDialog.getFileName();
        segmentLength = argumentsDialog.getSegmentLength();
      }
      else
        throw new Exception("Segmentation not started");
    }
    
    // if dialog didn't set those values, use the given ones
    if ( fileToSegment == null) fileToSegment = fileName;
    if ( segmentLength == -1) segmentLength = desiredSegmentLength;
    
    //------------------------- check segmentation params --------------------------------------
    File file = new File( fileToSegment);
    // Values from the dialog did not go through the test above, so existence is checked here.
    if ( ! file.exists())
      throw new Exception("File to segment does not exist : " + fileToSegment);
    
    // The absolute path is the stem of every output name: the segments, the batch script and the
    // properties file go next to the source file.
    String absolutePath = file.getAbsolutePath();
    
    //------------------------------------ init UI -----------------------------------------------

    // set default close op, set size and position, display
    setDefaultCloseOperation ( exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
    
    JPanel content = new JPanel();

    setContentPane(content);
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.setBorder(new EmptyBorder(5,5,5,5));

    // Both bars stack vertically under the Y_AXIS BoxLayout, above the panel holding the Abort
    // button.
    getContentPane().add ( jpSegments);
    getContentPane().add ( jpCurrentSegment);
    
    JPanel bottomPanel = new JPanel();
    getContentPane().add ( bottomPanel);
    JButton abortButton = new JButton(" Abort ");
    bottomPanel.add ( abortButton);
    abortButton.addActionListener( 
      new java.awt.event.ActionListener() 
      {
        public void actionPerformed( ActionEvent event) 
        {
          // Only raises the flag; the copy loop sees it after its next read and stops by throwing.
          abortPressed = true;
        }
      });
    
    jpSegments.setStringPainted( true);
    jpCurrentSegment.setStringPainted( true);
    
    pack();
    
    // center on screen
    setLocation( (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2 - getSize().getWidth()/2), 
                 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2 - getSize().getHeight()/2));
    setVisible( true);
    
    //-------------------------------- Now process file ---------------------------------------
    if(segmentLength == 0)
    {
      // Zero can arrive from the arguments, since it passes the checks above, or from the dialog,
      // where "0.5" parses to 0.5 bytes and casts to 0. The window is already visible, so it is
      // disposed before throwing.
      dispose();
      throw new Exception( "Zero segment size");
    }
    
    long fileLength = file.length();
    
    FileInputStream inputFile = null;
    FileOutputStream fileDesegmenter = null;
    FileOutputStream segmentFile = null;
    FileOutputStream propertiesOut = null;
    
    // Two digests run over the same bytes: segmentMD5 is reset for each segment, fileMD5 covers
    // the whole source.
    MessageDigest segmentMD5 = MessageDigest.getInstance ( "MD5");
    MessageDigest fileMD5 = MessageDigest.getInstance ( "MD5");
    
    Properties propertiesFile = new Properties();

    try
    {
      // Both output files are opened, and so truncated if present, before any segment is written.
      fileDesegmenter = new FileOutputStream ( new File ( absolutePath+".FileDesegmenter.bat"));
      propertiesOut = new FileOutputStream ( new File ( absolutePath+".FileDesegmenter"));
      
      inputFile = new FileInputStream( new File ( absolutePath));
      if(fileLength == 0 )
        throw new Exception( "Zero length file " + absolutePath );
      System.out.println( "File Length = " + fileLength);
      
      // Rounds up so a short tail gets its own segment; 1000 bytes cut by 300 gives ceil(3.33) = 4
      // segments of 300, 300, 300 and 100 bytes.
      long numberOfSegments = (long) Math.ceil( ((double) fileLength) / ((double) segmentLength));
      propertiesFile.setProperty( "NumberOfSegments", ""+numberOfSegments);
      propertiesFile.setProperty( "FileName", file.getName());
      propertiesFile.setProperty( "FileLength", "" + fileLength);
      
      jpSegments.setMinimum( 0);
      jpSegments.setMaximum( 100);
      
      System.out.println( "Creating " + numberOfSegments + " segments" );  

      // create batch file which will reconstruct it
      StringBuffer sbFileDesegmenter = new StringBuffer();
      // The script is built in memory and written to disk only after every segment and the
      // properties file are done.
      sbFileDesegmenter.append (  "@echo off\r\n"
                                  + "echo Reconstructing file " + absolutePath + " from " + numberOfSegments + " segments\r\n" 
                                  + "copy /b ");
      
      // The buffer never exceeds one segment or 512 KiB, so the first read cannot pass the end of
      // segment 1, and the 512 KiB cap keeps the int cast in range.
      byte buffer [] = new byte[ (int) Math.min ( 1024*512, segmentLength)];
      int bytesRead = inputFile.read( buffer);
      long totalRead = 0;
      
      // current length of the "copy /b " line, starting with the command itself
      int lineTempLength = 8;

      // temp copies used when a batch line gets too long
      Vector segmentsTempFiles = new Vector(); 
        
      final long segmentLengthFinal = segmentLength;
      for( int segmentNumber=0 ; segmentNumber < numberOfSegments ; segmentNumber++)
      {
        segmentMD5.reset();
        final int segIndex = segmentNumber ;
        // Runs on the event dispatch thread; segIndex is a final copy because the anonymous
        // Runnable cannot capture the changing loop variable.
        SwingUtilities.invokeLater( new Runnable() { public void run() { jpSegments.setString( "Segment " + (segIndex+1) + "/" + numberOfSegments); }});
        
        // Names carry the index and the total, so for data.bin in 4 segments the second is
        // data.bin_2_of_4.segmented.
        File segmentFileName = new File ( absolutePath + "_" + (segmentNumber+1) + "_of_" + numberOfSegments + ".segmented");
        // is there still room for filename on the line ?
        sbFileDesegmenter.append ( "\"" + segmentFileName.getName() + "\"");
        // The 2 counts the quotes around the name.
        lineTempLength += segmentFileName.getName().length() + 2;
        // Once a "copy /b" line passes MAX_BATCH_ARG_LENGT, the concatenation so far is written to
        // a temp file and the next line starts from it. For example copy /b "a"+"b" tmp is followed
        // by copy /b tmp+"c"... The counter restarts at 8 without the temp name's length.
        if ( lineTempLength > MAX_BATCH_ARG_LENGT ) 
        {
          // Random numeric name, written without path or quotes, so the running script creates it
          // in its working directory.
          String segmentTempName = (int)(Math.random()*100000000) + ".temp";
          segmentsTempFiles.addElement( segmentTempName);
          sbFileDesegmenter.append ( " " + segmentTempName + "\r\n");
          sbFileDesegmenter.append ( "copy /b " + segmentTempName);
          lineTempLength = 8;
        }
        // Every name except the last is followed by "+"; the last is followed by the destination
        // name appended after the loop.
        if (segmentNumber < numberOfSegments-1 ) // not last one
        {
          sbFileDesegmenter.append( "+");
          lineTempLength++;
        }
        
        segmentFile = new FileOutputStream( segmentFileName);
        System.out.println( "Making segment " + segmentFileName.getName());

        long segmentSizeWritten = 0;
      
        // open segment'i' and copy from file the 'i'th window of segmentLength size, 
        // ajust byte array if segmentLength < buffer.length, update md5
        while ( bytesRead != -1 && segmentSizeWritten < segmentLength)
        {
          segmentSizeWritten += bytesRead;
          totalRead += bytesRead;
          segmentFile.write( buffer, 0, bytesRead);
          segmentMD5.update( buffer, 0, bytesRead);
          fileMD5.update( buffer, 0, bytesRead);
          // Asks for at most what is left of the current segment, so no byte crosses a segment
          // boundary. Once the segment is full the request is for 0 bytes, FileInputStream returns
          // 0, and the next segment's loop starts by writing those 0 bytes before reading a full
          // buffer. In the 1000/300 example each segment takes one 300-byte read, the last read
          // returns 100, and the following read returns -1.
          bytesRead = inputFile.read( buffer, 0, (int) Math.min (segmentLength - segmentSizeWritten, buffer.length));
          
          // see how full is the file and segment and update display
          final long totalReadFinal = totalRead;
          // Final copies for the Runnable below, which runs later on the event dispatch thread and
          // must not see later values.
          final long segmentSizeWrittenFinal = segmentSizeWritten;
          
          SwingUtilities.invokeLater
          ( new Runnable()
            { public void run() 
              { 
                jpSegments.setValue( (int) (totalReadFinal * 100.0 / ( (double) fileLength))); 
                // The last segment may be shorter than segmentLength, so its ratio against
                // segmentLength could stop short of 100; overall progress, which reaches 100 at
                // end of file, is shown instead.
                if ( segIndex < numberOfSegments - 1)
                	 jpCurrentSegment.setValue( (int) (segmentSizeWrittenFinal * 100.0 / ( (double) segmentLengthFinal)));
                else
                	jpCurrentSegment.setValue( (int) (totalReadFinal * 100.0 / ( (double) fileLength)));
              }
            });
          
          // Gives the event dispatch thread a chance to paint the queued updates and to deliver an
          // Abort click.
          Thread.yield();
          
          if ( abortPressed)
          {
            // The script file then holds only this remark, because the built text is written only
            // on success.
            fileDesegmenter.write( "\r\nrem PROGRAM FileSegmenter ABORTED".getBytes());
            throw new Exception( "Segmentation Aborted");
          }
        }
        
        // close segment
        segmentFile.close();
        byte md5[] = segmentMD5.digest();
        // Key is the lowercased segment file name plus "_md5"; a 16-byte MD5 encodes to 24 Base64
        // characters.
        propertiesFile.setProperty( segmentFileName.getName().toLowerCase() + "_md5", encode64( md5));
      }
      
      // md5 of the whole source file
      byte md5[] = fileMD5.digest();
      propertiesFile.setProperty( file.getName().toLowerCase() + "_md5", encode64( md5));
      // Stored only after the last segment, so the properties never list digests of a partial run.
      propertiesFile.store( propertiesOut, "FileSegmenter");
      propertiesOut.close();
      
      System.out.println( "Writing reconstruction batch file");
 
      // The destination is the bare file name, so running the script rebuilds the file in its
      // working directory rather than at absolutePath.
      sbFileDesegmenter.append (" \"" + file.getName() + "\"");
      lineTempLength += 3 + file.getName().length();
      
      sbFileDesegmenter.append ( "\r\necho OK, file "+ absolutePath + " reconstructed\r\npause");
      
      System.out.println( "OK, segmentation successful");
      
      // remove segments temp copies, if any
      if ( segmentsTempFiles.size() > 0)
      {
        // The temp files are intermediate concatenations needed only until the final copy line has
        // run, so the script deletes them last.
        sbFileDesegmenter.append ( "\r\necho deleting temp copy files\r\n");
        for ( Iterator it = segmentsTempFiles.iterator(); it.hasNext();)
          sbFileDesegmenter.append ( "del " + (String)  it.next() + "\r\n");
      }
      
      // getBytes uses the platform default charset for the names in the script.
      fileDesegmenter.write( sbFileDesegmenter.toString().getBytes());
      fileDesegmenter.close();
            
      // close window
      setVisible( false);
      dispose();
    }
    catch( Exception e)
    {
      // The window is disposed before rethrowing so main can show the message; the finally block
      // still closes the streams.
      dispose();
      throw e;
    }
    finally
    {
      // close everything if still open
      try { if ( inputFile!=null) inputFile.close(); } catch( Exception e0) {}
      try { if ( fileDesegmenter!=null)  fileDesegmenter.close(); } catch( Exception e0) {}
      // segmentFile refers only to the last segment opened; earlier ones were closed in the loop,
      // and closing an already closed FileOutputStream does nothing.
      try { if ( segmentFile!=null) segmentFile.close(); } catch( Exception e0) {}
      try { if ( propertiesOut!=null) propertiesOut.close(); } catch( Exception e0) {}
    }
  }
  
  public static String encode64( byte [] bytes)
  {
    // Standard Base64 alphabet with padding and no line breaks.
    return Base64.getEncoder().encodeToString(bytes);
  }
  
  public static void main( String args[])
  {
    // check args     
    if ( args.length < 2)
    {
      System.out.println( "Usage :  FileSegmenter fileName segment_length_in_bytes");
      System.out.println( " action: produce fileName_i, i=1..n and fileName.bat to reconstruct the file");
    }
    
    // The work runs on its own thread because the constructor blocks until segmentation ends, and
    // the event dispatch thread must stay free to paint progress and deliver Abort clicks.
    Thread t = new Thread() 
      { public void run()
       {
        try
        {
          // Exactly two arguments are used as given; any other count, more than two included,
          // forces the dialog by passing an empty name.
          if ( args.length == 2)
          {
            String fileName = args[0];
            // A non-numeric length throws NumberFormatException, which ends in the message box
            // below.
            long segmentLength = Long.parseLong( args[1]);
            new FileSegmenter( fileName, segmentLength, true);
          }
          else // just ask for params
          {
            new FileSegmenter( "", 1400000, true);
          }
        }
        // all exceptions end here
        catch ( Exception e)
        {
          JOptionPane.showMessageDialog( new JFrame(), e.getMessage());
          // the windows left behind would keep the program running unseen
          System.exit( 1);
        }
      } 
    };
    
    t.setPriority( Thread.NORM_PRIORITY);
    t.start();        
  }
  
   /**
    * Modal parameter dialog; constructing it shows it and blocks until OK or Cancel closes it,
    * after which the getters read the field values.
    */
   class ArgumentsDialog extends JDialog
   {
     /**
      * Holds the remembered file name and length between runs, kept in PREF_FILE, resolved against
      * the working directory.
      */
     Properties properties = new Properties();

     JButton
       okButton = new JButton(" Segment "),
       cancelButton = new JButton(" Cancel ");

     FileField nameField = new FileField( "", false, JFileChooser.FILES_ONLY, "Choose the file to segment", 30);
     JTextField lengthField = new JTextField(15);
     
     /**
      * Set only by OK; Cancel or the window's close box leave it false, which the caller treats as
      * cancellation.
      */
     boolean okPressed = false;
     
     /**
      * Each entry's text before the bracket is copied into lengthField and later parsed by
      * getSegmentLength, so the labels must keep the number-and-unit form.
      */
     JComboBox sizeChoice = 
        new JComboBox( new String [] { "1.43 MB [Floppy]", "10 MB    ", "100 MB  [Zip100]", "250 MB  [Zip250]", "750 MB  [Zip750]", "650 MB  [CD]", "700 MB  [CD]", "1 GB    [1GB]", "4.2 GB  [DVD]", "8.4 GB  [DVD]", "1 TB    [terrabyte]"});
      
      public ArgumentsDialog( JFrame frame)
      {
        super( frame, TITLE + " Parameters", true);
        
        loadProperties();
        // Defaults apply when the preferences file is missing or lacks the key.
        nameField.setPath( properties.getProperty( "fileName", "???"));
        lengthField.setText( properties.getProperty( "fileLength", "1.43 MB"));
        
        getContentPane().setLayout ( new BorderLayout());
        
        JPanel panel;
        getContentPane().add ( panel = new JPanel(), BorderLayout.SOUTH);
        panel.add( cancelButton);
        panel.add( okButton);
        
        getContentPane().add ( panel = new JPanel(), BorderLayout.NORTH);
        panel.setBorder( new EmptyBorder( 5, 5, 5, 5));
        GridLayout3 gridLayout = new GridLayout3( 2, panel);
        
        gridLayout.add ( "File to cut " );
        gridLayout.add ( nameField);
        gridLayout.add ( "Segments length ");
        panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0));
        gridLayout.add( panel);
        panel.add ( lengthField);
        panel.add( sizeChoice);
        // Matches the combo's height to the text field so both line up in the row.
        sizeChoice.setPreferredSize( new Dimension( (int)sizeChoice.getPreferredSize().getWidth(), (int)lengthField.getPreferredSize().getHeight()));
        sizeChoice.setMaximumRowCount( 15);
        
        // listeners on buttons
        okButton.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent event) 
          {
            // Preferences are saved before closing, so a run that later fails still remembers
            // these values.
            saveProperties();
            okPressed = true; setVisible( false); dispose(); 
          }
        });
        
        cancelButton.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent event) 
          { setVisible( false); dispose(); }});
        
        // listener on size combobox
        sizeChoice.addActionListener( new ActionListener()
          { public void actionPerformed( ActionEvent a)
            { 
              String size = (String) sizeChoice.getSelectedItem();
              // "650 MB  [CD]" yields "650 MB", while "10 MB    " has no bracket and is only
              // trimmed to "10 MB".
              int i = size.indexOf( "[");
              if ( i == -1)
                lengthField.setText( size.trim());
              else
                lengthField.setText( size.substring( 0, i).trim()); 
            }});

        // fill in the dialog
        pack();
        
        // center the dialog
        setLocationRelativeTo ( null);
        setVisible(true);
      }
      
      /**
       * Strips an optional two-letter suffix in decimal units (kb/ko, mb/mo, gb/go, tb/to) and
       * multiplies; "1.43 MB" becomes 1.43 × 1,000,000 = 1,430,000 bytes, while a plain "500"
       * stays 500 bytes.
       */
      public long getSegmentLength() throws Exception
      {
        long factor = 1;  // supposing it's bytes by default
        
        String size = lengthField.getText().trim().toLowerCase();
        if ( size.endsWith( "ko") || size.endsWith( "kb"))
        {
          factor = 1000;
          size = size.substring( 0, size.length()-2).trim();
        }
        else if ( size.endsWith( "mo") || size.endsWith( "mb"))
        {
          factor = 1000 * 1000;
          size = size.substring( 0, size.length()-2).trim();
        }
        else if ( size.endsWith( "go") || size.endsWith( "gb"))
        {
          factor = 1000l * 1000 * 1000;
          size = size.substring( 0, size.length()-2).trim();
        }
        else if ( size.endsWith( "to") || size.endsWith( "tb"))
        {
          factor = 1000l * 1000 * 1000 * 1000;
          size = size.substring( 0, size.length()-2).trim();
        }
        
        double segmentLength = -1;
        
        try
        {
          // Both a parse failure and the negative-value exception are caught right below, so
          // either ends as "Bad segment length" with the stripped text.
          segmentLength = Double.parseDouble( size);
          if ( segmentLength < 0)
            throw new Exception( "Invalid Segment Length, l=" + segmentLength);     
        }
        catch( Exception e)
        {
          throw new Exception( "Bad segment length '" + size + "'");
        }
        
        // The cast truncates the fraction, so "0.5" gives 0 bytes, which the caller rejects as
        // zero size.
        return (long) (factor * segmentLength);
      }
      
      public String getFileName() throws Exception
      {
        // Absolute, so later checks and output names do not depend on the working directory.
        return nameField.getPath().getAbsolutePath();
      }
      
      private void loadProperties()
      {
        FileInputStream in = null;  
        try
        {
          in = new FileInputStream( PREF_FILE);
          // A missing or unreadable file is ignored, and the fields keep their defaults.
          properties.load( in);
        }
        catch ( Exception e)
        {
        }
        finally
        {
          try { if ( in != null) in.close(); } catch ( Exception e){}
        }
      }
      
      private void saveProperties()
      {
        // put current field values in properties 
        properties.setProperty( "fileName", nameField.getPath().getAbsolutePath());
        properties.setProperty( "fileLength", lengthField.getText());
        
        // save properties
        FileOutputStream out=null;
        
        try
        {
          // Write errors are ignored; segmentation goes on without saved preferences.
          out = new FileOutputStream( PREF_FILE);
          properties.store( out, "FileSegmenter");
        }
        catch ( Exception e)
        {
        }
        finally
        {
          try { if ( out != null) out.close(); } catch ( Exception e){}
        }
      }
    }
  
}
