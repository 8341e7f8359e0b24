/*
 * Builds a zip archive from a chosen file or folder tree, can wrap it in a password-derived
 * cipher, and can wipe the sources afterwards. The constructor gets the source, either given or
 * picked in a file chooser that carries the options panel, and reads the filter, encryption and
 * wipe choices. It stores them in a properties file in the user's home folder and starts itself as
 * a worker thread. run() picks the destination, gathers files through the include and exclude
 * regular expressions, asks before overwriting, calls zipOperation and then may wipe. The frame's
 * text area logs each step and any error.
 */
package TZip;

import java.awt.BorderLayout;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import utils.AppProperties;
import utils.FileEncryptor.SimpleFileEncryptor;
import utils.ProgressModalDialog;
import utils.Utils;
import utils.crypto.Utilities;

public final class JZip extends JFrame implements Runnable {

    /**
     * root is the file or folder to compress; destinationFile stays null until run() picks it,
     * unless the constructor was given one.
     */
    private File root, destinationFile;
    private static final String TITLE = "T-Downsizer 1.21";
    
    private final JTextArea textArea = new JTextArea();
    private final AppProperties properties = new AppProperties();
    /**
     * Set in the constructor before loadProperties reads it; saveProperties rewrites the same
     * file.
     */
    private File propFile ;
    private final ZipOptionsPanel optionsPanel;
    
    /**
     * True only when the constructor's root exists; it makes run() take the destination-dialog
     * path instead of the options-panel path.
     */
    private boolean
        fileToZipWasGiven = false;
    
    private boolean
        encryptSelected = false;
        
    /**
     * Null means zipOperation writes a plain zip; it is set only after the passphrase confirmation
     * matched.
     */
    private char[] passwordForEncryption = null;
    
    private boolean
        doWipeSources = false;
    
    private String
        excludeFilterRegEx = "",
        includeFilterRegEx = "";
    
    
    /**
     * When true, terminateApp ends the JVM after a successful run; when false, only the frame is
     * hidden.
     */
    public boolean standalone = true;

    public JZip(final File _root, final File _destFile) {
        super(TITLE);
        
        root = _root;
        destinationFile = _destFile;
        
        // A given root that does not exist counts as not given, so the chooser opens instead.
        fileToZipWasGiven = (root != null && root.exists());
        
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // Must be set before loadProperties, which reads from this file.
        propFile = new File(System.getProperty("user.home", ""), "jzipper.props") ;

        loadProperties();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        textArea.setEditable(false);
        
        // Restores the frame geometry stored under "MainFrame", with the given numbers as defaults
        // when nothing is stored.
        properties.setComponentSizeAndLocation("MainFrame", this, 500, 300, 300, 300);

         includeFilterRegEx = properties.getProperty("includeFilter", "");
         excludeFilterRegEx = properties.getProperty("excludeFilter", "");
            
            // Built from the stored filters and useFolderName flag; it is the chooser's accessory,
            // and run() later uses it for the destination name and the archive comment, even when
            // a source was given.
            optionsPanel = new ZipOptionsPanel(
                false,
                properties.getBoolean("useFolderName", true),
                false,
                includeFilterRegEx,
                excludeFilterRegEx);
        
        if (!fileToZipWasGiven)
        {
            String defaultPath = properties.getProperty("directoryToZip", "");
            JFileChooser fc = new JFileChooser(new File(defaultPath));
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setDialogTitle("Select a folder or a file to zip (to compress)");
            fc.setAccessory(optionsPanel);

            // Cancelling disposes the frame and returns before the worker thread is started, so
            // nothing is zipped.
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                textArea.append("\n\nZip operation cancelled");
                dispose();
                return;
            }

            encryptSelected = optionsPanel.doEncrypt();
            doWipeSources = optionsPanel.doDeleteOriginalFiles();
         
            includeFilterRegEx = optionsPanel.getIncludeExcludeFilterPanel().getIncludeFilter();
            excludeFilterRegEx = optionsPanel.getIncludeExcludeFilterPanel().getExcludeFilter();

            // On a bad confirmation or a short passphrase the frame is shown with the message and
            // the constructor returns without starting the thread; for example, a one-character
            // passphrase is rejected here.
            if (encryptSelected)
            {
                if (!optionsPanel.getEncryptPanel().passwordMatches())
                {
                    textArea.append("\n\nBad passphrase confirmation!");
                    passwordForEncryption = null;
                    setVisible(true);
                    return;
                }

                passwordForEncryption = optionsPanel.getEncryptPanel().getPassword();
                
                if (passwordForEncryption.length < 2)
                {
                    textArea.append("\n\nPassphrase must be at least of length 2!");
                    passwordForEncryption = null;
                    setVisible(true);
                    return;
                }
            }
            
            // Choices are saved before zipping starts, so the next launch shows the same filters
            // even if this run fails.
            properties.setBoolean("useFolderName", optionsPanel.useFolderNameForArchive());
            properties.setProperty("includeFilter", includeFilterRegEx);
            properties.setProperty("excludeFilter", excludeFilterRegEx);

            
            File selectedFile = fc.getSelectedFile();
            // Only the parent folder is kept, so the next chooser opens beside the last selection.
            properties.setProperty("directoryToZip", selectedFile.getParent());
            saveProperties();
            root = selectedFile;

        }
        
        
        // Zipping runs on its own thread so the constructor returns; run() uses the fields set
        // above.
        new Thread(this).start();

        
        
    }
    
    
    
    /**
     * Runs once per frame, started by the constructor; every path either disposes, shows the frame
     * with a message, or ends through terminateApp.
     */
    @Override
    public void run() {
        
        if (fileToZipWasGiven)
        {
            String defaultPath = new File("").getAbsolutePath(); // current folder
            // Proposed destination: the given one, else the source path with ".zip" appended, e.g.
            // /data/photos becomes /data/photos.zip; the starting value above is always replaced.
            if (destinationFile != null)
                defaultPath = destinationFile.getAbsolutePath();
            else
                defaultPath = root.getAbsolutePath() + ".zip";
            
            
            ZipDestinationAndOptionsDialog zdao = new ZipDestinationAndOptionsDialog(
                    this,
                    "T-Downsizing (zipping) " + root.getAbsolutePath(),
                    defaultPath,
                    encryptSelected,
                    includeFilterRegEx,
                    excludeFilterRegEx,
                    false,
                    true);
            
            // Cancelling here disposes the frame without zipping.
            if (zdao.wasCancelled())
            {
                textArea.append("\n\nCancelled");
                dispose();
                return;
            }

            destinationFile = zdao.getDestinationFile();
            encryptSelected = zdao.doEncrypt();
            doWipeSources = zdao.doWipeSources();
         
            includeFilterRegEx = zdao.getIncludeExcludeFilterPanel().getIncludeFilter();
            excludeFilterRegEx = zdao.getIncludeExcludeFilterPanel().getExcludeFilter();
            // Filters are saved before the password check, so they persist even if the
            // confirmation fails below.
            properties.setProperty("includeFilter", includeFilterRegEx);
            properties.setProperty("excludeFilter", excludeFilterRegEx);
            saveProperties();
            
            if (encryptSelected)
            {
                // Only the confirmation is checked on this path; a mismatch shows the frame and
                // stops before any file is read.
                if (!zdao.getEncryptPanel().passwordMatches())
                {
                    textArea.append("\n\nBad password confirmation!");
                    passwordForEncryption = null;
                    setVisible(true);
                    return;
                }
                
                passwordForEncryption = zdao.getEncryptPanel().getPassword();
            }
        }
        else
        {
            // With useFolderName the archive sits beside the source, named after it: /data/photos
            // gives /data/photos.zip, or /data/photos.ezip when encrypting.
            if (optionsPanel.useFolderNameForArchive())
                destinationFile = new File(
                        root.getParentFile(),
                        encryptSelected ?
                            root.getName() + ".ezip"
                        :
                            root.getName() + ".zip");

            // Otherwise the user picks the destination file; its parent folder is stored as the
            // next starting folder.
            if (destinationFile == null && !optionsPanel.useFolderNameForArchive())
            {
                String defaultPath = properties.getProperty("destinationZipFile", "");
                JFileChooser fc = new JFileChooser(new File(defaultPath));
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setDialogTitle("Select the destination file");

                if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                    textArea.append("\n\nCancelled");
                    dispose();
                    return;
                }

                File selectedFile = fc.getSelectedFile();
                properties.setProperty("destinationZipFile", selectedFile.getParent());
                saveProperties();
                destinationFile = selectedFile;
            }
        }
        
        // Fills the file list
        
        Vector<File> allFiles = new Vector<File>();
        // Fills allFiles with the files matching the regular-expression filters under root and
        // returns their total size in bytes for the log line.
        long totalSizeToCompact = Utils.getAllFilesRecurse(allFiles, root, true, includeFilterRegEx, excludeFilterRegEx);


        textArea.setText("Compacting " + allFiles.size() + " files (" + Utils.formatSize(totalSizeToCompact) +")\n");
        if (root.isDirectory())
            textArea.append("\nRoot = " + root.getParentFile() + "");

        textArea.append("\nDestination = " + destinationFile.getAbsolutePath());
        textArea.append("\n");


        ProgressModalDialog pmd = new ProgressModalDialog(this, "T-Downsizer progress", false);
        pmd.start();

        try
        {
            pmd.setProgressBounds(allFiles.size());

            // Declining the overwrite throws, so the catch below shows "Downsize aborted" in the
            // frame and nothing is written.
            if (destinationFile.exists())
            {
                if (JOptionPane.showConfirmDialog(
                        this,
                        "The file\n   " + destinationFile.getAbsolutePath() + "\nalready exists. Do you want to overwrite it ?",
                        "File already existing",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    throw new Exception("Downsize aborted");
            }

            // Entry names are made relative to root's parent, so they start with root's own name:
            // root /data/photos gives entries such as photos/a.jpg.
            zipOperation(allFiles, root.getAbsoluteFile().getParentFile(), destinationFile, pmd, optionsPanel.getComment(), passwordForEncryption);
            
            // Wiping runs only after zipOperation returned without an exception, so a failed
            // archive leaves the sources in place.
            if (doWipeSources)
            {
                System.out.println("Wiping " + allFiles.size() + " files");
                pmd.setProgressValue(0, "Wiping original files");
                pmd.setProgressBounds(allFiles.size());
                for(File toDelete : allFiles)
                {
                    SimpleFileEncryptor.wipeFile(toDelete, 256, null, 3);
                    pmd.incrementProgress(1);
                }
            }
                
            // Success hides the frame and exits the JVM when standalone.
            setVisible(false);
            terminateApp();
        }
        catch(Exception e)
        {
            // Any failure, including the overwrite refusal, is shown in the frame, which stays
            // open.
            e.printStackTrace();
            textArea.append("\n\nERROR: " + e.getMessage());
            setVisible(true);
        }
        finally
        {
            // The progress dialog closes on every outcome, success or error.
            pmd.closeDialog();
        }
    }


    /**
     * Synchronized, and exits only when standalone is true; otherwise it does nothing.
     */
    public final synchronized void terminateApp() {
        if (standalone)
            System.exit(0);
    }
    
    
    
/** 
 * Compacts a vector of file into a zip file.
 * All files of the vector should be recursively a children of the given parent directory
 * (considering the entries name = all chars before the _parentDir length offset).
 * 
 * @param _filesToCompact
 * @param _destFile
 * @param _progressDialog Showing progression of zip operation
 * @throws Exception 
 */    
    private final void zipOperation(
            final Vector<File> _filesToCompact,
            final File _parentDir,
            final File _destFile,
            final ProgressModalDialog _progressDialog,
            final String _zipComment,
            final char[] _passwdToEncrypt) throws Exception
    {
        // outputStream is kept apart only in the encrypted branch, so finally can close the raw
        // file even if the stream chain fails to close.
        ZipOutputStream out = null;
        FileOutputStream outputStream = null;
        
        try 
        {
            // Encrypted layout: an int 2, the UTF string "B", the key length, four signature
            // bytes, then the cipher stream carrying a gzip stream of the zip, so the result is
            // not readable as a plain zip file.
            if (_passwdToEncrypt != null) {
                // getBytes uses the platform default charset, so a passphrase with non-ASCII
                // characters can give different key bytes under another default charset.
                byte[] keybytes = new String(_passwdToEncrypt).getBytes();     // A Key
		SecretKey secretKey = null;
		
                // create secret key for encryption
		secretKey = Utilities.generateKeyFromPassphrase(keybytes, 128 / 8);

                // The Cipher is initialised before the file is opened, so a bad key fails before
                // the destination is created.
                Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, secretKey);

                outputStream = new FileOutputStream(_destFile);
                DataOutputStream encryptDataStream = new DataOutputStream(outputStream);

                
                // To specify that file is an encrypted one
                encryptDataStream.writeInt(2);
                
                // Cipher format marker
                encryptDataStream.writeUTF("B");

                // To save the key length, so it is read when decrypting
                encryptDataStream.writeInt(secretKey.getEncoded().length);
                
                // To save the signature in the file, for quick checking if encrypted file is ok, with a correct password
                encryptDataStream.write(Utilities.computeSignature(secretKey).signature, 0, 4);
                
                // Writes pass zip to gzip to cipher to the data stream to the file; closing out
                // closes the chain, which flushes the gzip trailer and the final padded cipher
                // block.
                CipherOutputStream cipherOutput = new CipherOutputStream(encryptDataStream, c);
                
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(cipherOutput);
		out = new ZipOutputStream(gzipOutputStream);
            }
            else
		out = new ZipOutputStream(_destFile);


        if (out.getEncoding() != null)
        {
            System.out.println("ZOS Encoding was: " + out.getEncoding());
            textArea.append("\nEncoding was: " + out.getEncoding());
        }
        
        // Entry names are encoded with Cp437 when the JVM supports it, otherwise the stream keeps
        // its own encoding.
        String forcedEncoding = "Cp437";

        if (Charset.isSupported(forcedEncoding))
        {
            out.setEncoding(forcedEncoding);
        }
        else
            System.out.println("Charset eoncoding not supported: " + forcedEncoding);
        
        // A null or empty comment leaves the archive without one.
        if (_zipComment != null && _zipComment.length() > 0)
            out.setComment(_zipComment);
        
        // Post-incremented, so the progress value is the count finished before the current file:
        // the first file shows 0.
        int nbFilesProceeded = 0;
        for(File actFile : _filesToCompact)
        {
            String fileRelName = Utils.getRelativePath(actFile, _parentDir);
            _progressDialog.setProgressValue(nbFilesProceeded++, "Adding " + fileRelName);
            textArea.append("\nAdding " + fileRelName);
            System.out.println("adding " + fileRelName);
            // Entry name is the relative path from _parentDir, as built above.
            ZipEntry ze = new ZipEntry(fileRelName);

            ze.setTime(actFile.lastModified());
            // Unix mode in the high 16 bits (0666 or 0444), DOS attributes in the low byte
            if (actFile.canWrite())
                ze.setExternalAttributes(2176188448L);
            else
                ze.setExternalAttributes(2166620193L);

               out.putNextEntry(ze);



                        // Directories get an entry with no data; they skip the copy and closeEntry
                        // below.
                        if (actFile.isDirectory())
                            continue;

                        FileInputStream in = null;

                        try {
                                in = new FileInputStream(actFile);

                                // Transfer bytes from the file to the ZIP file
                                byte[] buf = new byte[256];
                                int len = -1; // read length
                                // Copies the file in 256-byte chunks until read returns -1 at end
                                // of file.
                                while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                }

                                // Complete the ZIP file
                                out.closeEntry();
                        }
                        catch(Exception e)
                        {
                                // Rethrown so run() reports it and skips wiping; the finally still
                                // closes the input file.
                                throw e;
                        }
                        finally 
                        {
                                if (in != null )
                                        try 
                                        {
                                                in.close();
                                        }
                                        catch(Exception e)
                                        {
                                        }
                        }
        }
        out.close(); // writes the central directory: a failure here must not pass as success
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                    // After the successful close above this is a second close; its exceptions,
                    // like those of an earlier failure, are ignored so the first error is what
                    // propagates.
                    if (out != null)
                        out.close();
            }
            catch(Exception e)
            {
            }

            try
            {
                    if (outputStream != null)
                        outputStream.close();
            }
            catch(Exception e)
            {
            }


        }
                
    }
    
    
    
    
    
    /**
     * @param args the command line arguments
     */
    public static final void main(String[] args)
    {
        System.out.println("JZip " + args);
        // No argument opens the chooser; one argument routes archive-like files to StartupChoice
        // and compresses anything else; two arguments give the source and the proposed
        // destination.
        if (args == null || args.length == 0)
            new JZip(null, null);
        else if (args.length == 1)
        {
            File givenFile = new File(args[0]);
            if (givenFile.isFile())
            {
                String path = givenFile.getAbsolutePath().toLowerCase();
                // The path was lowercased, so .ZIP or .Jar match as well.
                if (path.endsWith(".zip") || path.endsWith(".jar"))
                {
                    StartupChoice.choiceDialogForFile(givenFile);
                    return;
                }
                else if (path.endsWith(".ezip"))
                {
                    StartupChoice.choiceDialogForFile(givenFile);
                    return;
                }
                else if (
                    path.endsWith(".bz2")
                    || path.endsWith(".bzip2")
                    || path.endsWith(".gz")
                    || path.endsWith(".gzip")
                    || path.endsWith(".pack")
                    || path.endsWith(".pack200"))
                {
                    StartupChoice.choiceDialogForFile(givenFile);
                    return;
                }
            }

            // If file is not compressed one we assume it shall be compacted
            new JZip(givenFile, null);
        }
        else
            new JZip(new File(args[0]), new File(args[1]));
        }

    /**
     * A missing file leaves the defaults; read errors are ignored, so a corrupt file only loses
     * the stored choices.
     */
    private final void loadProperties() {
        if (propFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(propFile);
                properties.load(fis);
            } catch (Exception e) {
                // Just ignore error
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        // Just ignore error
                    }
                }
            }
        }
    }

    /**
     * Also stores the current frame geometry, then rewrites the whole file; write errors are
     * ignored.
     */
    private final void saveProperties() {
        properties.saveComponentSizeAndLocation("MainFrame", this);

        FileOutputStream fos = null;
        try
            {
            fos = new FileOutputStream(propFile);
            properties.save(fos, "T-Downsizer");
        } catch (Exception e) {
            // Just ignore error
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // Just ignore error
                }
            }
        }
    }
}
