/*
 * Lets a user pick one file and writes a compressed copy next to it in GZip, BZip2 or Pack200
 * form. The panel is set as the accessory of a file chooser, so the format combo sits beside the
 * file list. After approval, singleFileCompressDialog_NON_EDT reads the chosen format, derives the
 * target name, asks before overwriting, and hands source and target to one of three static
 * compress methods. StartupChoice also calls those methods directly; each opens, fills and closes
 * its own streams and rethrows any failure to the caller.
 */
package TZip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.tools.bzip2.CBZip2OutputStream;

import utils.AppProperties;
import utils.EnumUtils;
import utils.GridLayout3;
import utils.ProgressModalDialog;

public class SingleFileCompressUI extends JPanel {
    /**
     * Each constant carries the suffix that is appended, after a dot, to the source's full path to
     * name the compressed file.
     */
    private static enum CompressFormat {
	GZip("gz"), Bzip2("bz2"), Pack200("pack");
	String extension;

	private CompressFormat(String extension) {
	    this.extension = extension;
	}

	
	/**
	 * @return the file extension.
	 */
	public String getExtension() {
	    return extension;
	}
    }

    /**
     * Holds the format choices; getSelectedFormat casts its selection back to CompressFormat, so
     * its items must be the enum constants.
     */
    private final JComboBox formatCB;

    public SingleFileCompressUI() {
	formatCB = new JComboBox(EnumUtils.getEnumItems(CompressFormat.class));

	GridLayout3 g = new GridLayout3(1, this);
	g.add("Compression format:");
	g.add(formatCB);

    }

    
    public CompressFormat getSelectedFormat() {
	return (CompressFormat) formatCB.getSelectedItem();
    }

    /**
     * Runs the dialog with no saved properties and no parent, on a thread of its own rather than
     * the main thread.
     */
    public static void main(String[] args) {
	new Thread() {
	    public void run() {
		singleFileCompressDialog_NON_EDT(null, null);
	    }
	}.start();
    }

    /**
     * Blocks until the user cancels or the compression ends; a null prop turns off remembering the
     * last chosen file.
     */
    public static void singleFileCompressDialog_NON_EDT(AppProperties prop, JFrame parent) {

	JFileChooser fc = new JFileChooser("");
	
	
	if(prop != null) {
	    // Preselects the last compressed file, which is stored under this key as an absolute path.
	    fc.setSelectedFile(new File(prop.getProperty("SingleFileCompressUI.defFile", "")));
	}
	
	final SingleFileCompressUI ui = new SingleFileCompressUI();

	fc.setAccessory(ui);

	fc.setDialogTitle("Choose a file to compress to the wanted format");
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

	fc.setMultiSelectionEnabled(false);
	fc.setApproveButtonText("Compress selected file");
	if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
	    return;
	}

	File file = fc.getSelectedFile();

	if(prop != null) {
	    prop.setProperty("SingleFileCompressUI.defFile", file.getAbsolutePath());
	}
	
	CompressFormat format = ui.getSelectedFormat();
	// For example, /data/lib.jar with Pack200 chosen gives /data/lib.jar.pack.
	File target = new File(file.getAbsolutePath() + "." + format.getExtension());

	if (target.exists()) {
	    // Any answer other than Yes, including No, Cancel or closing the box, stops before
	    // anything is written.
	    if (JOptionPane.showConfirmDialog(parent, "File " + target
		    + " already exist\n" + "Do you want to continue and overwrite it ?") != JOptionPane.YES_OPTION) {
		return;
	    }
	}

	ProgressModalDialog progressDialog = new ProgressModalDialog(parent, "Compression progress", false);
	try {
	    progressDialog.start();
	    progressDialog.setCommentLabel("Compressing " + file);
	    if (format == CompressFormat.GZip) {
		compress_GZip(file, target);
	    } else if (format == CompressFormat.Bzip2) {
		compress_BZip2(file, target);
	    } else if (format == CompressFormat.Pack200) {
		compress_pack(file, target);
	    } else {
		throw new Exception("Unsupported compression format " + format);
	    }

	    progressDialog.setCommentLabel("Compress terminated");
	    // Gives the compressed file the source's modification time.
	    if (target.exists() && file.exists()) {
		target.setLastModified(file.lastModified());
	    }
	    
	    progressDialog.setCommentLabel("Exiting");
	} catch (Exception e1) {
	    // The error box is parented to the progress dialog; the finally block still closes that
	    // dialog on this early return.
	    JOptionPane.showMessageDialog(progressDialog, "Error, can't compress the file " + file + "\nerror=" + e1.getMessage());
	    return;
	} finally {
	    progressDialog.closeDialog();
	}
    }

    /**
     * Compress the input file to the given output file using the pack200
     * algorithm..
     */
    public static void compress_pack(File source, File target) throws Exception {

	// The source must be a JAR, since it is opened as a JarFile; the properties below go into the
	// packer's own map before pack is called.
	Pack200.Packer packer = Pack200.newPacker();

	// Initialize the state by setting the desired properties
	Map p = packer.properties();

	// take more time choose better compression
	p.put(Pack200.Packer.EFFORT, "7");

	// use largest-possible archive segments.
	p.put(Pack200.Packer.SEGMENT_LIMIT, "-1");

	// reorder files for better compression.
	p.put(Pack200.Packer.KEEP_FILE_ORDER, String.valueOf(false));

	// smear modification times to a single value.
	p.put(Pack200.Packer.MODIFICATION_TIME, Pack200.Packer.LATEST);

	// ignore all JAR deflation requests,transmit a single request to use
	// "store" mode.
	p.put(Pack200.Packer.DEFLATE_HINT, String.valueOf(false));
	// discard debug attributes
	p.put(Pack200.Packer.CODE_ATTRIBUTE_PFX + "LineNumberTable", Pack200.Packer.STRIP);
	// throw an error if an attribute is unrecognized
	p.put(Pack200.Packer.UNKNOWN_ATTRIBUTE, Pack200.Packer.ERROR);

	FileOutputStream fostream = null;
	JarFile jarFile = null;

	// If pack fails partway, the finally block closes whichever of the JAR and the output stream
	// were opened.
	try {
	    jarFile = new JarFile(source);
	    fostream = new FileOutputStream(target);
	    packer.pack(jarFile, fostream);
	    jarFile.close();
	    fostream.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    if (jarFile != null) {
		jarFile.close();
	    }
	    if (fostream != null) {
		fostream.close();
	    }
	}
    }

    public static void compress_GZip(File source, File target) throws Exception {

	FileInputStream fileinput = null;
	FileOutputStream fileoutput = null;

	try {
	    fileinput = new FileInputStream(source);
	    fileoutput = new FileOutputStream(target);

	    // Bytes pass through the GZIP stream into fileoutput, so closing gzipoutput below writes
	    // the GZIP trailer and closes the file as well.
	    GZIPOutputStream gzipoutput = new GZIPOutputStream(fileoutput);

	    BufferedInputStream in = new BufferedInputStream(fileinput);
	    // Copies 2048 bytes at a time and writes only the r bytes each read actually returned,
	    // until read signals end of input with -1.
	    byte[] buffer = new byte[1024 * 2];
	    int r = -1;

	    while ((r = in.read(buffer)) != -1) {
		gzipoutput.write(buffer, 0, r);
	    }

	    in.close();
	    gzipoutput.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	} finally {

	    if (fileinput != null)
		fileinput.close();
	    if (fileoutput != null)
		fileoutput.close();
	}
    }

    public static void compress_BZip2(File source, File target) throws Exception {

	FileInputStream finput = null;
	FileOutputStream fostream = null;
	try {
	    finput = new FileInputStream(source);
	    fostream = new FileOutputStream(target);

	    // Append the real bzip2 header
	    fostream.write("BZ".getBytes());

	    // compress the file
	    CBZip2OutputStream out = new CBZip2OutputStream(fostream);

	    // Uses the same 2048-byte copy loop as compress_GZip; closing out below flushes the last
	    // compressed block into fostream.
	    BufferedInputStream in = new BufferedInputStream(finput);
	    byte[] buffer = new byte[1024 * 2];
	    int r = -1;

	    while ((r = in.read(buffer)) != -1) {
		out.write(buffer, 0, r);
	    }

	    in.close();
	    out.close();
	} catch (Exception e) {
	    // Rethrown unchanged, without the stack trace print that the other two methods do.
	    throw e;
	} finally {

	    if (finput != null)
		finput.close();
	    if (fostream != null)
		fostream.close();
	}
    }

}
