/*
 * Opens a small launch window for one file. It offers to compress the file in a chosen format, to
 * decompress it when its suffix is a known compressed type, to hand it to JUnzip, or to compute a
 * checksum. Compress and decompress actions call the static methods of SingleFileCompressUI and
 * SingleFileDecompressors, then end the process with System.exit(0) whether or not they succeed.
 * The static exitAtChoiceEnd flag links the buttons to the window listener: actions that hand off
 * to another window clear it before the frame goes away, so closing the frame exits the process
 * only when no hand-off happened.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import utils.AppProperties;
import utils.GridLayout3;
import utils.crypto.HashcodeDialog;

public class StartupChoice {

    /** if true the app will exit when the choice dialog is closed */
    public static boolean exitAtChoiceEnd = true;

    /** Ask the user to confirm if needed */
    private static File ensureCanSaveToOrAsk(File f) {
	// Returns f when it does not exist yet, after trying to create it empty. Otherwise it asks:
	// Yes keeps f, No opens a chooser, and Cancel or closing the dialog ends the whole process.
	boolean canWrite = true;
	// A file that did not exist is created empty here, so it already exists before any compressor
	// opens it; the method returns f whether or not that creation worked.
	if (!f.exists()) {
	    try {
		f.createNewFile();
	    } catch (Exception e) {
		canWrite = false;
	    }
	    if (!f.canWrite()) {
		canWrite = false;
	    }
	} else {
	    int ret = JOptionPane.showConfirmDialog(null, // null parent
		    "Overwrite file " + f + " ?", "Confirm overwrite", JOptionPane.YES_NO_CANCEL_OPTION);

	    if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
		System.exit(0);
	    }

	    if (ret == JOptionPane.NO_OPTION) {
		// The chooser starts at f and preselects it, so approving without changes keeps the same
		// file.
		JFileChooser fc = new JFileChooser(f);
		fc.setSelectedFile(f);
		fc.setDialogTitle("Choose the destination file");
		if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
		    System.exit(0);
		}
		f = fc.getSelectedFile();
	    }
	}
	return f;
    }

    /** Set the preferred height of the component from the label font size */
    public static void setGoodButtonHeight(JComponent c) {

	Font f = UIManager.getFont("Label.font");
	int sz = f.getSize();
	// Keeps the preferred width and sets the height to 1.7 times the label font size; for example,
	// a 12-point font gives 204/10 = 20 pixels with integer division.
	c.setPreferredSize(new Dimension((int) c.getPreferredSize().getWidth(), (sz * 17) / 10));
	if (c instanceof JButton) {
	    JButton b = (JButton) c;
	    // Buttons also stop painting a focus rectangle.
	    b.setFocusPainted(false);
	}
    }

    /** A small dialog giving option to the user */
    public static void choiceDialogForFile(final File file) {

	final JFrame me = new JFrame("T-Downsizer launch choices");
	JTextArea info = new JTextArea("What do you want to do with the file\r\n  " + file
		+ " ?");
	
	info.setBorder(new EmptyBorder(5, 5, 5, 5));
	info.setEditable(false);
	me.getContentPane().add(info, BorderLayout.NORTH);

	// The Compress handler's index checks depend on this order: 0 Zip, 1 BZip2, 2 GZ, 3 Pack200
	// and GZ, 4 Pack200.
	final JComboBox zipalgo = new JComboBox(new String[] { "Zip", "BZip2", "GZ", "Pack200 and GZ", "Pack200" });

	JPanel p0 = new JPanel();
	p0.setBorder(new EmptyBorder(4, 4, 4, 4));
	me.getContentPane().add(p0, BorderLayout.CENTER);
	GridLayout3 g = new GridLayout3(1, p0);

	String fileNameLC = file.getName().toLowerCase();
	// Preselects GZ for .pack files and Pack200 and GZ for .jar files; for any other name the
	// first entry, Zip, stays selected.
	if (fileNameLC.endsWith(".pack")) {
	    zipalgo.setSelectedIndex(2);
	}
	if (fileNameLC.endsWith(".jar")) {
	    zipalgo.setSelectedIndex(3);
	}

	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	g.add(p1);
	final JButton compres = new JButton("Compress");

	setGoodButtonHeight(compres);

	p1.add(compres);
	p1.add(new JLabel("  with  "));
	p1.add(zipalgo);
	setGoodButtonHeight(zipalgo);
	compres.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Cleared before dispose, because dispose fires windowClosed and the listener would
		// otherwise exit the process.
		exitAtChoiceEnd = false;
		me.dispose();
		if (zipalgo.getSelectedIndex() == 0) {
		    // Zip hands the file to JZip and returns before the try block, so this path skips the
		    // System.exit in finally.
		    new JZip(file, null);
		    return;
		}

		try {
		    if (zipalgo.getSelectedIndex() == 1) {
			// The name is the full path plus .bz2; ensureCanSaveToOrAsk may swap it for another
			// chosen file or end the process.
			File ff = ensureCanSaveToOrAsk(new File(file.getAbsolutePath() + ".bz2"));
			if (ff != null) {
			    SingleFileCompressUI.compress_BZip2(file, ff);
			}
		    } else if (zipalgo.getSelectedIndex() == 2) {
			File ff = ensureCanSaveToOrAsk(new File(file.getAbsolutePath() + ".gz"));
			if (ff != null) {
			    SingleFileCompressUI.compress_GZip(file, ff);
			}
		    } else if (zipalgo.getSelectedIndex() == 3) {
			File ff = ensureCanSaveToOrAsk(new File(file.getAbsolutePath() + ".pack.gz"));
			if (ff != null) {
			    // The Pack200 output goes to a temporary .pack file, which is then gzipped into
			    // ff, so lib.jar becomes lib.jar.pack.gz; deleteOnExit still removes the temp file
			    // if an exception skips the delete.
			    File temp = File.createTempFile("TDownsizer", ".pack");
			    temp.deleteOnExit();
			    SingleFileCompressUI.compress_pack(file, temp);
			    SingleFileCompressUI.compress_GZip(temp, ff);
			    temp.delete();
			}
		    } else if (zipalgo.getSelectedIndex() == 4) {
			File ff = ensureCanSaveToOrAsk(new File(file.getAbsolutePath() + ".pack"));
			if (ff != null) {
			    SingleFileCompressUI.compress_pack(file, ff);
			}
		    }

		} catch (Exception e2) {
		    JOptionPane.showMessageDialog(null, "" + e2.getMessage(), "Error during compression",
			    JOptionPane.ERROR_MESSAGE);
		} finally {
		    // Runs both after success and after the error box, ending the process.
		    System.exit(0);
		}
	    }
	});
	String filLC = file.getName().toLowerCase();
	if (filLC.endsWith(".gz") || filLC.endsWith(".gzip")) {
	    String absPath = file.getAbsolutePath();
	    // Drops the last suffix, e.g. /d/a.tar.gz gives /d/a.tar; the suffix test above guarantees
	    // that a dot exists.
	    int dot = absPath.lastIndexOf(".");
	    final File dest = new File(absPath.substring(0, dot));

	    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    final JButton gunzip = new JButton("Decompress to " + dest.getName());
	    setGoodButtonHeight(gunzip);
	    p2.add(gunzip);
	    g.add(p2);
	    gunzip.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			// The overwrite check runs at click time, before gunzip opens anything.
			SingleFileDecompressors.gunzip(file, ensureCanSaveToOrAsk(dest));
		    } catch (Exception e2) {
			JOptionPane.showMessageDialog(null, "" + e2.getMessage(), "Error during compression",
				JOptionPane.ERROR_MESSAGE);
		    } finally {
			System.exit(0);
		    }
		}
	    });
	}

	// Uses the same layout and flow as the GZIP button, but calls bunzip2.
	if (filLC.endsWith(".bz") || filLC.endsWith(".bzip2") || filLC.endsWith(".bz2")) {
	    String absPath = file.getAbsolutePath();
	    int dot = absPath.lastIndexOf(".");
	    final File dest = new File(absPath.substring(0, dot));
	    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    final JButton bunzip = new JButton("Decompress to " + dest.getName());
	    setGoodButtonHeight(bunzip);
	    g.add(p2);
	    p2.add(bunzip);
	    bunzip.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			SingleFileDecompressors.bunzip2(file, ensureCanSaveToOrAsk(dest));
		    } catch (Exception e2) {
			JOptionPane.showMessageDialog(null, "" + e2.getMessage(), "Error during compression",
				JOptionPane.ERROR_MESSAGE);
		    } finally {
			System.exit(0);
		    }

		}
	    });
	}

	// Follows the same pattern for Pack200 input; the result is a rebuilt JAR whose name drops the
	// suffix.
	if (filLC.endsWith(".pack") || filLC.endsWith(".pack200") || filLC.endsWith(".p200")) {
	    String absPath = file.getAbsolutePath();
	    int dot = absPath.lastIndexOf(".");
	    final File dest = new File(absPath.substring(0, dot));
	    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    final JButton unpack = new JButton("Decompress to " + dest.getName());
	    setGoodButtonHeight(unpack);
	    g.add(p2);
	    p2.add(unpack);
	    unpack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			SingleFileDecompressors.unpack200(file, ensureCanSaveToOrAsk(dest));
		    } catch (Exception e2) {
			JOptionPane.showMessageDialog(null, "" + e2.getMessage(), "Error during compression",
				JOptionPane.ERROR_MESSAGE);
		    } finally {
			System.exit(0);
		    }

		}
	    });
	}

	JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	final JButton tUnzipB = new JButton("Open with T-Restorizer");
	setGoodButtonHeight(tUnzipB);
	g.add(p3);
	p3.add(tUnzipB);
	tUnzipB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Clears the flag and hides the frame rather than disposing it, leaving the process
		// running for JUnzip.
		exitAtChoiceEnd = false;
		me.setVisible(false);
		new JUnzip(file);
	    }
	});

	final JButton hashcode = new JButton("Calculate checksum");
	setGoodButtonHeight(hashcode);
	g.add(hashcode);
	hashcode.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The checksum action neither closes the frame nor exits; the dialog gets this frame as
		// parent and a fresh AppProperties.
		AppProperties p=new AppProperties();
		new HashcodeDialog(me, file, p);
	    }
	});

	me.pack();
	me.setLocationRelativeTo(null);
	me.setVisible(true);

	// The listener is attached after the frame is shown; closing (the window's close button) and
	// closed (dispose) both exit only while the flag is still true.
	me.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		if (exitAtChoiceEnd) {
		    System.exit(0);
		}
	    }

	    public void windowClosed(WindowEvent e) {
		if (exitAtChoiceEnd) {
		    System.exit(0);
		}
	    }

	});
    }

    public static void main(String[] args) {
	// With no arguments the dialog opens for a fixed fallback path; otherwise the first argument
	// names the file and any further arguments are ignored.
	if (args == null || args.length == 0) {
	    choiceDialogForFile(new File("c:/temp/aa"));
	    return;
	}
	if(args.length>0) {
	    choiceDialogForFile(new File(args[0]));
	}
    }
}
