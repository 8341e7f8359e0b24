/*
 * Rebuilds one file from numbered segment files described by a properties descriptor, and shows
 * progress in a small window. The constructor does the whole job on the calling thread. It picks
 * the descriptor, either from the argument or from a file chooser, and reads the segment count,
 * target name, length and MD5 values. It then checks that every segment exists and that their
 * sizes add up, and appends the segments in order into the target while feeding two MD5 digests.
 * Progress bars are updated through SwingUtilities.invokeLater, and the Abort button sets a
 * volatile flag that the copy loop polls; on any failure the partial target is removed and the
 * exception goes back to main.
 */
package FileUtilities;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
<pre>
FileDesegmenter assemble the files together. It's the opposite process of FileSegmenter.
</pre>
**/

public class FileDesegmenter extends JFrame
{
        /**
         * Overall progress as a percentage of the original file length; its range is set to 0..100
         * just before copying starts.
         */
        JProgressBar jpSegments       = new JProgressBar();
        /**
         * Progress within the segment being copied, as a percentage of that segment's length.
         */
        JProgressBar jpCurrentSegment = new JProgressBar(0, 100);
        Properties   properties       = new Properties();

        final static String TITLE = "FileDesegmenter 1.1";
        /**
         * Relative path, so the chooser's remembered directory is read from and written to the
         * process working directory.
         */
        final static String PREF_FILE = "FileDesegmenter.preferences";

        // positionné par le bouton Abort
        private volatile boolean abortPressed = false;

        /**
         * Returns only after a fully verified merge; every other outcome, including a cancelled
         * chooser, missing segment, size mismatch, abort or digest mismatch, ends in an exception.
         * fileName must not be null, and an empty string means "ask the user".
         */
        public FileDesegmenter(final String fileName, final boolean bCloseWhenFinished) throws Exception
        {
                super(TITLE);

                // quitter l'application à la fermeture de la fenêtre si demandé
                if (bCloseWhenFinished == true)
                {
                        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }

                // si le nom n'est pas donné, afficher un file chooser
                String fullFileName = null;
                final File fileNameFile = new File(fileName);
                // A missing path and an empty name are treated alike: the chooser is shown instead
                // of failing at once.
                if ((fileName.equals("") == true) || (fileNameFile.exists() == false))
                {
                        final ArgumentsDialog argumentsDialog = new ArgumentsDialog(this);
                        if (argumentsDialog.okPressed == false)
                        {
                                throw new Exception("Desegmentation not started");
                        }
                        fullFileName = argumentsDialog.getFileName();
                }
                // Uses the chooser's absolute path when one was picked, otherwise the argument as
                // given.
                final String fullFileNameResolved = fullFileName == null ? fileName : fullFileName;

                // extract path from filename
                final File fullFileNameFile = new File(fullFileNameResolved);
                // Segments and the restored file are all looked up in the descriptor's own
                // directory, so a relative argument is resolved against the working directory
                // first.
                final String path = fullFileNameFile.getAbsoluteFile().getParentFile().getAbsolutePath();

                // le flux de lecture
                FileInputStream fis = null;

                // le message digest sur chaque segment
                MessageDigest md5SubFile = null;

                // le message digest total sur le fichier restauré
                MessageDigest md5File = null;

                // la longueur totale calculée à partir des segments 
                long segmentedFileLength = 0;

                // initialisations
                md5SubFile = MessageDigest.getInstance("MD5");
                md5File = MessageDigest.getInstance("MD5");

                // le fichier descripteur
                final File f = new File(fullFileNameResolved);
                // Checked again because a path typed into the chooser need not exist.
                if (f.exists() == false)
                {
                        throw new Exception("FileDesegmenter file does not exist : " + fullFileNameResolved);
                }

                final Properties properties = new Properties();
                fis = new FileInputStream(f);
                properties.load(fis);
                fis.close();

                // on y lit le nombre de segments à merger
                final int numberOfSegments = Integer.parseInt(properties.getProperty("NumberOfSegments", "0"));
                // A missing NumberOfSegments key falls back to "0" and is rejected here, before
                // any segment is looked up.
                if (numberOfSegments == 0)
                {
                        throw new Exception("Bad informations in " + f.getName());
                }

                // le nom du fichier a restaurer !
                final String destFileName = properties.getProperty("FileName", "");
                // The restored file is placed next to the descriptor, whatever directory the
                // segments were made in.
                final File destFile       = new File(path, destFileName);

                // longueur du fichier d'origine : doit être égale à la longueur cumulée des segments
                final long initialFileLength = Long.parseLong(properties.getProperty("FileLength", "0"));

                // reconstruction de la liste des fichiers segmentés
                final Vector filesToAssemble = new Vector();

                // recherche des différents fichiers composants
                for (int i=1; i<=numberOfSegments; i++)
                {
                        // Segment names follow the pattern <FileName>_<i>_of_<n>.segmented,
                        // numbered from 1; for FileName data.bin and 3 segments the first is
                        // data.bin_1_of_3.segmented. Vector order is the merge order.
                        final File subFile = new File(path, destFileName + "_" + i + "_of_" + numberOfSegments + ".segmented");
                        if (subFile.exists() == true)
                        {
                                segmentedFileLength += subFile.length();
                                filesToAssemble.addElement(subFile);
                        }
                        else
                        {
                                throw new Exception("File " + subFile.getAbsolutePath() + " is missing");
                        }
                }
                // The size check runs before the window opens or the target is created, so a
                // missing or truncated segment leaves no partial output behind.
                if (initialFileLength != segmentedFileLength)
                {
                        throw new Exception("File length don't match, segments are corrupted");
                }

                // Closing the window ends the program only when the caller asked for it; otherwise
                // just this frame is disposed.
                this.setDefaultCloseOperation(bCloseWhenFinished == true ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
                this.getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
                this.getContentPane().add(jpSegments);
                this.getContentPane().add(jpCurrentSegment);

                final JPanel jp = new JPanel();
                this.getContentPane().add(jp);
                final JButton jb = new JButton(" Abort ");
                jp.add(jb);

                jb.addActionListener(
                                new ActionListener()
                                {
                                        public void actionPerformed(final ActionEvent e)
                                        {
                                                // Runs on the event thread while the merge runs on
                                                // another thread, hence the volatile field read by
                                                // the copy loop.
                                                abortPressed = true;
                                        }
                                }
                               );

                jpSegments.setStringPainted(true);
                jpCurrentSegment.setStringPainted(true);
                pack();
                this.setLocation(
                                (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2 - this.getSize().getWidth()/2),
                                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2 - this.getSize().getHeight()/2));
                this.setVisible(true);

                // on crée le fichier final qui regroupera les fichiers décomposés
                FileOutputStream fileToRestoreOutputStream = null;

                try
                {
                        // Opening the stream creates or truncates the target, so an existing file
                        // of that name is overwritten.
                        fileToRestoreOutputStream = new FileOutputStream(destFile);
                        jpSegments.setMinimum(0);
                        jpSegments.setMaximum(100);

                        // on recopie les différentes parties
                        System.out.println("Merging " + numberOfSegments + " segments");

                        // 512 KiB per read; each chunk is written, hashed twice and reported
                        // before the next read.
                        final byte buffer[] = new byte[512*1024];
                        int read = 0;
                        long totalLengthAssembled = 0;
                        // Segments are appended strictly in the order built above; md5File spans
                        // all of them and is never reset, while md5SubFile is reset per segment.
                        for (int i=0; i<numberOfSegments; i++)
                        {
                                // calcul du MD5 de chaque segment
                                md5SubFile.reset();

                                // create an input stream to copy the sub-file
                                final File subFile = (File)filesToAssemble.elementAt(i);
                                // Length is captured once and used both as the loop bound and as
                                // the divisor of the per-segment percentage.
                                final long subFileLength = subFile.length();
                                final int segmentNumber = i;
                                // Swing components are touched only through invokeLater because
                                // this code runs off the event thread.
                                SwingUtilities.invokeLater(new Runnable()
                                                {
                                                public void run()
                                                {
                                                jpSegments.setString("Segment " + (segmentNumber+1) + "/" + numberOfSegments);
                                                }
                                                });

                                fis = new FileInputStream(subFile);
                                System.out.println("Copying segment " + subFile.getName());

                                // lecture et recopie du sous fichier
                                long segmentSize = 0;
                                read = fis.read(buffer);
                                // Stops at end of stream or once the bytes copied reach the
                                // captured segment length, whichever comes first.
                                while ((read != -1) && (segmentSize < subFileLength))
                                {
                                        segmentSize += read;
                                        totalLengthAssembled += read;
                                        fileToRestoreOutputStream.write(buffer, 0, read);

                                        // calcule du md5 du fichier segmenté pour resynchronsation
                                        md5SubFile.update(buffer, 0, read);
                                        md5File.update(buffer, 0, read);

                                        // prochain read ...
                                        read = fis.read(buffer);
                                        // Final copies let the Runnable capture this iteration's
                                        // values; with a 3,000,000-byte file and 1,500,000 bytes
                                        // copied, the overall bar shows 50.
                                        final long totalLengthAssembledTemp = totalLengthAssembled;
                                        final long currentSegmentAssembledTemp = segmentSize;

                                        SwingUtilities.invokeLater(new Runnable()
                                                        {
                                                        public void run()
                                                        {
                                                        jpSegments.setValue((int)(100.0 * totalLengthAssembledTemp / initialFileLength));
                                                        jpCurrentSegment.setValue((int)(100.0 * currentSegmentAssembledTemp / subFileLength));
                                                        }
                                                        });
                                        // Gives other threads, such as the event thread, a chance
                                        // to run between chunks.
                                        Thread.yield();

                                        // arrêt demandé par l'utilisateur
                                        if (abortPressed == true)
                                        {
                                                // Checked once per chunk, so an abort takes effect
                                                // after at most one more 512 KiB write; the catch
                                                // below then deletes the partial target.
                                                throw new Exception("Segmentation Aborted");
                                        }
                                }

                                fis.close();
                                // digest() finishes and resets the per-segment hash; its Base64
                                // form must equal the descriptor value under the segment's
                                // lower-cased name plus "_md5", e.g.
                                // data.bin_1_of_3.segmented_md5.
                                if (encode64(md5SubFile.digest()).equals(properties.getProperty(subFile.getName().toLowerCase() + "_md5", "")) == false)
                                {
                                        throw new Exception("MD5 verification failed " + subFile.getName());
                                }
                        }

                        // The whole-file digest is looked up under the restored file's lower-cased
                        // name plus "_md5", and it is checked only after every segment has passed.
                        if (encode64(md5File.digest()).equals(properties.getProperty(destFile.getName().toLowerCase() + "_md5", "")) == false)
                        {
                                throw new Exception("Reconstructed file MD5 verification failed.");
                        }

                        // supprimer tous les sous fichiers
                        for (int i=0; i<numberOfSegments; i++)
                        {
                                ((File)filesToAssemble.elementAt(i)).delete();
                        }

                        // supprimer le fichier de configuration
                        f.delete();

                        // le .bat de merge
                        (new File(f.getAbsolutePath()+".bat")).delete();

                        // Reached only after both checks passed and the segments, the descriptor
                        // and the descriptor's ".bat" companion were deleted; delete() results are
                        // not checked.
                        System.out.println("OK, desegmentation successful");

                        // finir comme il faut.
                        this.setVisible(false);
                        this.dispose();
                }
                catch (final Exception e)
                {
                        // the partly written file is corrupt: drop it
                        if (fileToRestoreOutputStream != null)
                        {
                                // The stream is closed before the delete so no open handle keeps
                                // the partial file; the original exception is then rethrown
                                // unchanged.
                                fileToRestoreOutputStream.close();
                                destFile.delete();
                        }
                        throw e;
                }
                finally
                {
                        // Close failures here are swallowed so they cannot replace an exception
                        // already propagating.
                        try
                        {
                                if (fileToRestoreOutputStream != null)
                                {
                                        fileToRestoreOutputStream.close();
                                }
                        }
                        catch (final Exception e) {}

                        // Closes the last segment stream when an exception left it open mid-copy.
                        try
                        {
                                if (fis != null)
                                {
                                        fis.close();
                                }
                        }
                        catch (final Exception e) {}

                        try
                        {
                                if (fis != null)
                                {
                                        fis.close();
                                }
                        }
                        catch (final Exception e) {}
                }
        }

        /**
         * Standard Base64 text of the given bytes; a 16-byte MD5 digest gives 24 characters, the
         * form the descriptor values are compared against.
         */
        public static String encode64(final byte[] b)
        {
                return (Base64.getEncoder().encodeToString(b));
        }

        /**
         * The merge runs on a new thread, not the event thread, so the invokeLater progress
         * updates can paint while it copies. Exactly one argument is used as the descriptor path;
         * no argument or more than one opens the chooser.
         */
        public static void main(final String[] args)
        {
                if (args.length < 1)
                {
                        System.out.println("Usage :  FileDesegmenter fileName");
                        System.out.println(" action: reconstruct fileName from his segments named fileName_i.segment, i=1..n");
                }

                final Thread thread = new Thread()
                {
                        public void run()
                        {
                                try
                                {
                                        if (args.length == 1)
                                        {
                                                final String fileName = args[0];
                                                new FileDesegmenter(fileName, true);
                                        }
                                        else
                                        {
                                                new FileDesegmenter("", true);
                                        }
                                }
                                catch (final Exception e)
                                {
                                        e.printStackTrace();
                                        // Also reached when the chooser is cancelled, so the user
                                        // sees "Desegmentation not started" before the exit.
                                        JOptionPane.showMessageDialog(new JFrame(), e.getMessage());
                                        // the windows left behind would keep the program running unseen
                                        System.exit(1);
                                }
                        }
                };
                thread.start();
        }

        /**
         * A file chooser that opens modally from its own constructor; after construction okPressed
         * tells whether a file was approved. The last directory used is kept in PREF_FILE.
         */
        class ArgumentsDialog extends JFileChooser
        {
                Properties properties = new Properties();
                public boolean okPressed = false;

                public ArgumentsDialog(final JFrame parent)
                {
                        this.loadProperties();

                        // Starts in the directory saved by the last approved selection, or "c:/"
                        // when no preference was loaded.
                        setCurrentDirectory(new File(properties.getProperty("CurrentDirectory", "c:/")));
                        setDialogTitle("Select Desegment File");
                        setDialogType(JFileChooser.OPEN_DIALOG);
                        // Directories stay visible so the user can navigate; other files are shown
                        // only if their name ends in ".filedesegmenter", ignoring case.
                        setFileFilter(new FF());

                        setLocation(
                                        (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2 - this.getSize().getWidth()/2),
                                        (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2 - this.getSize().getHeight()/2));

                        // Blocks until the dialog closes; the directory is remembered and
                        // okPressed set only on approval.
                        if (showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
                        {
                                this.saveProperties();
                                okPressed = true;
                        }
                }

                class FF extends FileFilter
                {
                        public boolean accept(final File f)
                        {
                                if (f.isDirectory())
                                {
                                        return true;
                                }

                                return f.getName().toLowerCase().endsWith(".filedesegmenter");
                        }

                        public String getDescription()
                        {
                                return "FileDesegmenter";
                        }
                }

                public String getFileName() throws Exception
                {
                        // Meaningful only after approval, which is why the caller checks okPressed
                        // first.
                        return (this.getSelectedFile().getAbsolutePath());
                }

                private void loadProperties()
                {
                        FileInputStream is = null;
                        // A missing or unreadable preference file is ignored, leaving the
                        // properties empty so the defaults apply.
                        try
                        {
                                is = new FileInputStream(PREF_FILE);
                                properties.load(is);
                        }
                        catch (final Exception e)
                        {
                        }
                        finally
                        {
                                try
                                {
                                        if (is != null)
                                        {
                                                is.close();
                                        }
                                }
                                catch (final Exception e1) {}
                        }
                }

                private void saveProperties()
                {
                        // Stores the chooser's current directory; write failures are ignored, so
                        // the selection still proceeds.
                        properties.setProperty("CurrentDirectory", this.getCurrentDirectory().getAbsolutePath());
                        FileOutputStream os = null;
                        try
                        {
                                os = new FileOutputStream(PREF_FILE);
                                properties.store(os, "FileDesegmenter");
                        }
                        catch (final Exception e)
                        {
                        }
                        finally
                        {
                                try
                                {
                                        if (os != null)
                                        {
                                                os.close();
                                        }
                                }
                                catch (final Exception e1) {}
                        }
                }
        }
}
