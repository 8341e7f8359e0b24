/*
 * Restores a file written by one of the compressors. The constructor resolves a source (from args
 * or a file chooser), derives a destination next to it, then picks bunzip2, gunzip or unpack200
 * from the source's lowercase suffix while a progress dialog is shown. Each of the three static
 * methods streams the whole source into the target and lets exceptions reach the caller, which
 * reports them. bunzip2 expects the source to begin with the two marker bytes that compress_BZip2
 * writes before its compressed data.
 */
package TZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.tools.bzip2.CBZip2InputStream;

import utils.AppProperties;
import utils.ProgressModalDialog;

/**
 * Give access to the various decompression formats supported by the program
 *
 */
public class SingleFileDecompressors {

    /**
     * Set by the constructor: the file being decompressed and the file its content is written to.
     */
    private File srcFile = null;
    private File dest = null;

    /**
     * args[0], when present, names the source and skips the chooser; args[1] names the
     * destination; a non-null prop remembers the chooser's last directory under Unbzip.defDir.
     */
    public SingleFileDecompressors(String[] args, JFrame parent, AppProperties prop) {
	if (args == null || args.length == 0) {
	    JFileChooser fc = new JFileChooser(prop == null ? "." : prop.getProperty("Unbzip.defDir", "."));
	    fc.setMultiSelectionEnabled(false);
	    fc.setDialogTitle("Choose the bzip2 file you want to decompress");
	    fc.addChoosableFileFilter(new FileFilter() {
		public String getDescription() {
		    return "BZIP2, GZIP and pack200 files";
		}

		public boolean accept(File f) {
		    // Directories pass the filter so the user can still navigate into them.
		    if (f.isDirectory())
			return true;
		    String l = f.getName().toLowerCase();
		    return l.endsWith(".bz2") || l.endsWith(".bzip2") || l.endsWith(".gzip") || l.endsWith(".gz")
			    || l.endsWith(".pack") || l.endsWith(".pack200");
		}
	    });

	    if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
		return;
	    }

	    srcFile = fc.getSelectedFile();
	    
	    if(prop != null) {
		// Failures here, such as a selected file with no parent, are ignored; only the remembered
		// directory is lost.
		try {
		    prop.setProperty("Unbzip.defDir",
			   srcFile.getParentFile().getAbsolutePath());
		} catch (Exception e) {
		    // ignore
		}
	    }
	    
	} else {
	    srcFile = new File(args[0]);
	}

	// Applies both to a name typed into the chooser and to an args path that does not exist.
	if (!srcFile.exists()) {
	    JOptionPane.showMessageDialog(parent, "The file " + srcFile + " don't exist");
	    return;
	}

	if (args == null || args.length <= 1) {
	    // Strips everything from the last dot of the full path, e.g. /data/a.txt.bz2 becomes
	    // /data/a.txt; a path with no dot gets .decompressed appended instead.
	    int dot = srcFile.getAbsolutePath().lastIndexOf(".");
	    if (dot <= 0) {
		dest = new File(srcFile.getAbsolutePath() + ".decompressed");
	    } else {
		dest = new File(srcFile.getAbsolutePath().substring(0, dot));
	    }

	} else {
	    dest = new File(args[1]);
	}

	System.out.println("Decompress " + srcFile + " => " + dest);

	ProgressModalDialog progressDialog = new ProgressModalDialog(parent, "Compression progress", false);
	try {
	    progressDialog.start();
	    progressDialog.setCommentLabel("Decompress " + srcFile);
	    String srcName = srcFile.getName().toLowerCase();
	    // Suffix matching is case-insensitive because srcName was lowercased.
	    if (srcName.endsWith(".bz2") || srcName.endsWith(".bzip2")) {
		bunzip2(srcFile, dest);
	    } else if (srcName.endsWith(".gzip") || srcName.endsWith(".gz")) {
		gunzip(srcFile, dest);
	    } else if (srcName.endsWith(".pack") || srcName.endsWith(".pack200")) {
		unpack200(srcFile, dest);
	    } else {
		// No output is written for an unknown extension, and the file named dest is left as it is.
		JOptionPane.showMessageDialog(progressDialog, "Unknown extension for " + srcName);
		return;
	    }

	    progressDialog.setCommentLabel("Decompression done");
	    // Copies the compressed file's modification time onto the restored file.
	    if (dest.exists() && srcFile.exists()) {
		dest.setLastModified(srcFile.lastModified());
	    }
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(progressDialog, "Cannot decompress: " + e.getMessage());
	    e.printStackTrace();
	    return;
	} finally {
	    progressDialog.closeDialog();
	}
    }

    public static void main(String[] args) {
	new SingleFileDecompressors(args, null, null);
    }

    /**
     * @param source        The file to decompress
     * @param target        The decompressed file
     * @throws Exception    If any error happens.
     */
    public static void bunzip2(File source, File target) throws Exception {

	if (!source.exists()) {
	    throw new Exception("source file doesn't exist");
	}

	FileInputStream finput = null;
	FileOutputStream foutput = null;

	CBZip2InputStream zipinput = null;
	try {
	    finput = new FileInputStream(source);

	    foutput = new FileOutputStream(target);

	    // -- Skip the "BZ" bzip2 header
	    finput.read();
	    // Both bytes are discarded without being checked; CBZip2InputStream then reads from the
	    // position right after them.
	    finput.read();
	    zipinput = new CBZip2InputStream(finput);

	    int r = -1;
	    byte[] buffer = new byte[1024 * 1];
	    // Copies 1024 bytes at a time until read returns -1.
	    while ((r = zipinput.read(buffer)) != -1) {
		foutput.write(buffer, 0, r);
	    }
	} catch (Exception e) {
	    throw e; // rethrow
	} finally {
	    // Closing finput releases the file that zipinput reads from; zipinput is not closed on its
	    // own here.
	    if (finput != null)
		finput.close();
	    if (foutput != null)
		foutput.close();

	}
    }

    /**
     * @param source        The file to decompress
     * @param target        The decompressed file
     * @throws Exception    If any error happens.
     */
    public static void gunzip(File source, File target) throws Exception {

	if (!source.exists()) {
	    throw new Exception("source file doesn't exist");
	}

	FileInputStream finput = null;
	FileOutputStream foutput = null;

	GZIPInputStream zipinput = null;
	try {
	    finput = new FileInputStream(source);
	    foutput = new FileOutputStream(target);

	    // The GZIP header is read when this stream is built, so a non-GZIP source fails here after
	    // target has already been opened and emptied.
	    zipinput = new GZIPInputStream(finput);

	    int r = -1;
	    byte[] buffer = new byte[1024 * 1];
	    while ((r = zipinput.read(buffer)) != -1) {
		foutput.write(buffer, 0, r);
	    }
	} catch (Exception e) {
	    throw e; // rethrow
	} finally {
	    if (zipinput != null)
		zipinput.close(); // ends its inflater, and closes finput
	    if (finput != null)
		finput.close();
	    if (foutput != null)
		foutput.close();
	}
    }

    /**
     * @param source        The file to decompress
     * @param target        The decompressed file
     * @throws Exception    If any error happens.
     */
    public static void unpack200(File source, File target) throws Exception {
	FileOutputStream foutput = null;

	Pack200.Unpacker unpacker = null;
	JarOutputStream myJar = null;
	try {
	    foutput = new FileOutputStream(target);
	    // The unpacked entries are rebuilt as a JAR written into target; closing myJar writes the
	    // JAR's central directory and closes foutput.
	    myJar = new JarOutputStream(foutput);
	    unpacker = Pack200.newUnpacker();
	    // With this hint set to true, the rebuilt entries are stored deflated rather than
	    // uncompressed.
	    unpacker.properties().put(Pack200.Unpacker.DEFLATE_HINT, "true");
	    unpacker.unpack(source, myJar);
	    myJar.close();
	} catch (Exception e) {
	    throw e; // rethrow
	} finally {
	    if (myJar != null)
		myJar.close(); // ends its deflater, also when unpacking failed
	    if (foutput != null)
		foutput.close();
	}
    }

}
