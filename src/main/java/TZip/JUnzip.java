/*
 * Builds the main window: a toolbar whose buttons dispatch on their label text, a tree of
 * EntryNodes built from the open archive, a status line and a viewer frame. setFileToUnzip opens a
 * zip, decrypting an .ezip into a temporary zip first, and hangs each entry under a folder node
 * taken from a path map. Extraction and comparison walk the selected node's subtree with disk
 * paths relative to getBaseFolder, and both consult the shared policies. Window geometry, chosen
 * folders and the overwrite policy persist in a properties file in the user's home folder.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import utils.AppProperties;
import utils.FileViewWithAttributes;
import utils.crypto.BadPasswordException;
import utils.crypto.FileCipherManager;
import utils.crypto.SecretKeyID;
import utils.crypto.Utilities;

/**
 * T-Restorizer: shows an archive as a tree of EntryNodes; views, searches, extracts and compares
 * the entries with a folder, and rewrites the archive.
 */
public final class JUnzip extends JFrame
{
	private static final String TITLE = "T-Restorizer 1.21";

	/** How EntryNode shows the entries' times. */
	public static final DateFormat fileDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Loaded from propFile in the constructor and written by saveProperties; it holds the window
	 * geometry, the last chosen folders and the overwrite policy.
	 */
	private final AppProperties properties = new AppProperties();
	private final File propFile;
	/**
	 * Read from the properties at start and written back by saveProperties; extract and
	 * applyOnlyOnDiskPolicy read its choices.
	 */
	private final OverwritePolicy overwritePolicy = new OverwritePolicy();
	/**
	 * Edited in the options dialog and used by compareWithFolder; saveProperties does not store
	 * it, so it starts empty at each run.
	 */
	private final ComparaisonPolicy comparaisonPolicy = new ComparaisonPolicy();

	/**
	 * Replaced with a new node for each archive opened; getSelectedNode falls back to it when
	 * nothing is selected.
	 */
	private EntryNode root = new EntryNode("");
	/**
	 * Replaced together with root; extraction and comparison notify it so that changed nodes are
	 * repainted.
	 */
	private DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	private final JLabel statusLabel = new JLabel(" ");
	private final ViewerFrame viewer;
	/**
	 * Kept so that opening another archive can dispose a dialog still holding the old archive's
	 * nodes.
	 */
	private NodesTextSearchDialog searchDialog = null;

	/**
	 * The file the user chose, which for an .ezip differs from the temporary zip that zipFile
	 * reads.
	 */
	private File baseZipFile = null;
	/**
	 * Null until an archive opens; the viewer, the search dialog and extraction all read entries
	 * through it.
	 */
	private ZipFile zipFile = null;
	private boolean actualArchiveEncrypted = false;
	/** encoding of the entries' names, null for the platform's */
	private String encoding = "CP437";

	/** With a null archive, the open-file chooser is shown first. */
	public JUnzip(File archive)
	{
		super(TITLE);
		// Closing is left to the window listener below, which saves the properties before exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		propFile = new File(System.getProperty("user.home", ""), "junzipper.props");
		// A missing or unreadable file leaves the properties empty, so every setting takes its
		// default.
		try (FileInputStream fis = new FileInputStream(propFile))
		{
			properties.load(fis);
		}
		catch (Exception e)
		{
			// no properties yet
		}
		// The policy must be read before the options dialog can show or change it.
		overwritePolicy.setFromProps(properties);
		properties.setComponentSizeAndLocation("MainFrame", this, 800, 600, 200, 100);
		viewer = new ViewerFrame(this, properties);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		statusLabel.setBorder(new EmptyBorder(3, 5, 3, 5));

		// Inside the anonymous listener this refers to the listener, so this alias passes the
		// frame to the dialogs it opens.
		final JUnzip me = this;
		ActionListener actions = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String command = e.getActionCommand();
				// Commands are matched by their button label, so renaming a label in the array
				// below needs the same change here.
				if (command.equals("Open..."))
					openArchive();
				else if (command.equals("Extract..."))
					extractToFolder();
				else if (command.equals("Compare with folder..."))
					compareWithFolder();
				else if (command.equals("Mark / unmark deletion"))
					toggleDeletionMarks();
				else if (command.equals("Rewrite..."))
					new ZipRewriter(me);
				else if (command.equals("Search text..."))
					searchDialog = new NodesTextSearchDialog(EntriesFunctions.getFileNodes(root), me, zipFile);
				else
				{
					// Any label not matched above, which is Options..., lands here, and the
					// properties are saved right after the dialog.
					new OverwriteDialog(me, "Options", null, overwritePolicy, comparaisonPolicy);
					saveProperties();
				}
			}
		};
		for (String command : new String[] { "Open...", "Extract...", "Compare with folder...", "Mark / unmark deletion",
				"Rewrite...", "Search text...", "Options..." })
		{
			JButton button = new JButton(command);
			button.setFocusPainted(false);
			button.addActionListener(actions);
			toolBar.add(button);
		}

		tree.setCellRenderer(new ZipEntriesTreeCellRenderer());
		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				EntryNode node = getSelectedNode();
				statusLabel.setText(node.getStringForStatusLabel());
				// Only file nodes that carry a ZipEntry go to the viewer; folders and nodes
				// without an entry just update the status line.
				if (node.getZipEntry() != null && !node.isDirectory())
					viewer.setEntryToView(node.getZipEntry(), zipFile);
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				saveProperties();
				// Exiting the VM runs the deleteOnExit hooks, which remove the temporary zip of a
				// decrypted archive.
				System.exit(0);
			}
		});

		// When no archive is given and the chooser is cancelled, the frame is disposed without
		// ever being shown.
		if (archive != null)
			setFileToUnzip(archive);
		else if (!openArchive())
		{
			dispose();
			return;
		}
		setVisible(true);
	}

	/** The chooser with the names-encoding accessory; false when cancelled. */
	private boolean openArchive()
	{
		JFileChooser fc = new JFileChooser(properties.getProperty("directoryToUnzip", ""));
		fc.setDialogTitle("Select the archive to open");
		UnzipFileBrowserAccessoryPanel accessory = new UnzipFileBrowserAccessoryPanel();
		fc.setAccessory(accessory);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;

		// The chosen encoding stays in the field, so it also applies to every later setFileToUnzip
		// call.
		encoding = "Default".equals(accessory.getCodePage()) ? null : accessory.getCodePage();
		// The archive's folder becomes the chooser's starting point next time.
		properties.setProperty("directoryToUnzip", fc.getSelectedFile().getAbsoluteFile().getParent());
		setFileToUnzip(fc.getSelectedFile());
		return true;
	}

	/** Opens the archive (an .ezip after its passphrase) and shows its entries as a tree. */
	public void setFileToUnzip(File file)
	{
		// Only the .ezip extension, in any case, marks an archive as encrypted; the content is not
		// inspected.
		boolean encrypted = file.getName().toLowerCase().endsWith(".ezip");
		ZipFile newZipFile;
		try
		{
			// Everything that can fail happens here, before the current archive is touched, so a
			// bad passphrase or a corrupt file leaves the open archive and its tree as they were.
			File zip = encrypted ? decrypt(file) : file;
			if (zip == null)
				return; // no passphrase given
			newZipFile = new ZipFile(zip, encoding);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Cannot open " + file + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only once the new archive is open are the old one closed and the viewer and search
		// dialog, which may show its entries, dropped.
		abortEditionOfFile();
		viewer.setVisible(false);
		if (searchDialog != null)
			searchDialog.dispose();
		zipFile = newZipFile;
		baseZipFile = file;
		actualArchiveEncrypted = encrypted;

		// Sorted, a directory entry comes before the entries in it and gives its node to the folder.
		ArrayList<ZipEntry> entries = Collections.list(zipFile.getEntries());
		// Without the sort, a file listed before its folder's entry would make getFolderNode
		// create a bare folder node, and the folder's own entry would then add a second node
		// beside it.
		entries.sort(new Comparator<ZipEntry>()
		{
			public int compare(ZipEntry a, ZipEntry b)
			{
				return a.getName().compareTo(b.getName());
			}
		});
		root = new EntryNode(file.getName());
		HashMap<String, EntryNode> folders = new HashMap<String, EntryNode>();
		folders.put("", root);
		for (ZipEntry ze : entries)
		{
			// A directory entry such as a/b/ loses its trailing slash to give a/b; slash is then
			// 1, the node is named b and hangs under folder a, and a/b is registered so that a
			// later a/b/c.txt finds it.
			String name = ze.isDirectory() ? ze.getName().substring(0, ze.getName().length() - 1) : ze.getName();
			int slash = name.lastIndexOf('/');
			EntryNode node = new EntryNode(name.substring(slash + 1), ze);
			// Math.max turns the -1 of a top-level name into a substring ending at 0, the key
			// under which root was put.
			getFolderNode(folders, name.substring(0, Math.max(slash, 0))).add(node);
			if (ze.isDirectory())
				folders.put(name, node);
		}
		// A new model replaces the old, so deletion marks, comparison results and nodes found on
		// disk are all dropped with it.
		treeModel = new DefaultTreeModel(root);
		tree.setModel(treeModel);
		statusLabel.setText(root.getStringForStatusLabel());
		setTitle(TITLE + " - " + file.getAbsolutePath());
	}

	/** The node of the folder path, made with its parents when missing. */
	private static EntryNode getFolderNode(HashMap<String, EntryNode> folders, String path)
	{
		// For a/b/c with nothing registered, it recurses to a/b and then a, creates a under the
		// root, b under a and c under b, and registers each path so that later entries reuse them.
		EntryNode node = folders.get(path);
		if (node == null)
		{
			int slash = path.lastIndexOf('/');
			node = new EntryNode(path.substring(slash + 1));
			getFolderNode(folders, path.substring(0, Math.max(slash, 0))).add(node);
			folders.put(path, node);
		}
		return node;
	}

	/**
	 * Asks the passphrase of the .ezip, checks it against the signature of the header, and writes
	 * the zip inside to a temporary file; null when no passphrase is given.
	 */
	private File decrypt(File file) throws Exception
	{
		SecretKeyID keyID = FileCipherManager.getInstance().getKeyIDFromFile(file);
		JPasswordField passphrase = new JPasswordField(20);
		if (JOptionPane.showConfirmDialog(this, passphrase, "Passphrase of " + file.getName(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return null;

		// The key is derived at the length stored in the header, and its signature must equal the
		// stored one; a mismatch throws before anything is decrypted, and setFileToUnzip shows the
		// message.
		SecretKey key = Utilities.generateKeyFromPassphrase(new String(passphrase.getPassword()).getBytes(), keyID.keyLength);
		if (!Arrays.equals(Utilities.computeSignature(key).signature, keyID.signature))
			throw new BadPasswordException("Bad passphrase for " + file.getName());

		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		File zip = File.createTempFile("TRestorizer", ".zip");
		// The temporary zip stays open as zipFile while the archive is shown, so it is only
		// removed when the VM exits.
		zip.deleteOnExit();
		try (DataInputStream dis = new DataInputStream(new FileInputStream(file)))
		{
			// header: version, cipher, key length, signature
			dis.readInt();
			// These reads only move the stream past the header fields so that the cipher starts at
			// the first encrypted byte; their values are not checked here.
			dis.readUTF();
			dis.readInt();
			dis.readFully(new byte[4]);
			// The decrypted stream is gunzipped, so the .ezip holds the zip compressed and then
			// encrypted.
			Files.copy(new GZIPInputStream(new CipherInputStream(dis, cipher)), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return zip;
	}

	/** Closes the open archive, so that it can be replaced. */
	public void abortEditionOfFile()
	{
		// closeQuietly swallows any error on close, so replacing an archive never fails here.
		ZipFile.closeQuietly(zipFile);
	}

	public boolean isActualArchiveEncrypted()
	{
		return actualArchiveEncrypted;
	}

	/** The file that the user opened (the .ezip itself when encrypted). */
	public File getBaseZipFile()
	{
		return baseZipFile;
	}

	public ZipFile getZipFile()
	{
		return zipFile;
	}

	public void setNiceSingleLineComponentHeight(JComponent c)
	{
		StartupChoice.setGoodButtonHeight(c);
	}

	/** Selects the node, shows it and highlights the text; a null node leaves all as it is. */
	public void setFoundNodeForSearchText(EntryNode node, String text)
	{
		if (node == null)
			return;
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		// The viewer is shown even if it was hidden, so each search hit opens it on the found
		// entry.
		viewer.setEntryToView(node.getZipEntry(), zipFile);
		viewer.setVisible(true);
		viewer.search(text);
	}

	/** Every node below the root in tree order, but those marked for deletion and what they hold. */
	public Vector<EntryNode> getNodesForRewriting()
	{
		Vector<EntryNode> nodes = new Vector<EntryNode>();
		addNodesForRewriting(root, nodes);
		return nodes;
	}

	/**
	 * Recursion stops at a marked node, so marking a folder leaves out everything under it without
	 * marking each child.
	 */
	private static void addNodesForRewriting(EntryNode folder, Vector<EntryNode> nodes)
	{
		for (int i = 0; i < folder.getChildCount(); i++)
		{
			EntryNode child = folder.getChildEntryAt(i);
			if (!child.deleteFromZip)
			{
				nodes.add(child);
				addNodesForRewriting(child, nodes);
			}
		}
	}

	/** The selected node, the root when none is. */
	private EntryNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		// Only the lead selection path is used here, while toggleDeletionMarks acts on every
		// selected path.
		return path == null ? root : (EntryNode) path.getLastPathComponent();
	}

	/** The node to which the disk paths are relative: the node itself, or the folder of a file. */
	private EntryNode getBaseFolder(EntryNode node)
	{
		return node == root || node.isDirectory() ? node : node.getParentEntry();
	}

	/**
	 * A linear search among the direct children by name; with duplicate names the first one wins.
	 */
	private static EntryNode findChild(EntryNode node, String name)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (node.getChildEntryAt(i).getName().equals(name))
				return node.getChildEntryAt(i);
		}
		return null;
	}

	private File chooseFolder(String title)
	{
		// Extraction and comparison share the folder key, so each chooser starts where the other
		// left off.
		JFileChooser fc = new JFileChooser(properties.getProperty("folder", ""));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(title);
		fc.setFileView(new FileViewWithAttributes());
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return null;
		properties.setProperty("folder", fc.getSelectedFile().getAbsolutePath());
		return fc.getSelectedFile();
	}

	private OverwriteDialog.CloseOption ask(String question)
	{
		// Unlike the options dialog, no comparison policy is passed; the answer is the close
		// option read once the constructor returns.
		return new OverwriteDialog(this, "Extraction", question, overwritePolicy, null).getCloseOption();
	}

	private void extractToFolder()
	{
		File folder = chooseFolder("Extract to folder");
		if (folder == null)
			return;
		// The walk covers the selected node and everything below it, which with nothing selected
		// is the whole archive.
		EntryNode node = getSelectedNode(), base = getBaseFolder(node);
		try
		{
			for (Enumeration<?> e = node.preorderEnumeration(); e.hasMoreElements();)
			{
				EntryNode n = (EntryNode) e.nextElement();
				// Nodes added by an earlier comparison exist only on disk and have nothing to
				// extract.
				if (n.fileOnlyOnDisk != null)
					continue;
				File target = n.getDiskFile(folder, base);
				if (n.isDirectory())
				{
					// Because the walk is preorder, the folder's disk files are checked before its
					// own entries are written; those entries are skipped by name, so only files
					// the archive lacks are offered for deletion.
					target.mkdirs();
					if (!applyOnlyOnDiskPolicy(n, target))
						break;
				}
				else if (n.getZipEntry() != null && !extract(n, target, folder, base))
					break;
				// Notifies the model so that the node's state, changed by extract or by the
				// policy, is repainted.
				treeModel.nodeChanged(n);
			}
		}
		catch (Exception e)
		{
			// An error ends the walk; the files already written stay on disk.
			JOptionPane.showMessageDialog(this, "Extraction failed: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		statusLabel.setText(node.getStringForStatusLabel());
	}

	/** Writes the entry of the node to target, as the policy says; false stops the extraction. */
	private boolean extract(EntryNode n, File target, File folder, EntryNode base) throws Exception
	{
		ZipEntry ze = n.getZipEntry();
		if (target.exists())
		{
			n.compareWithDisk(folder, zipFile, base, new ComparaisonPolicy()); // the contents of every file, ignored names too
			if (!n.diskCompare_MD5_same)
			{
				// With ASK, YES overwrites, NO skips this file and goes on, and any other answer
				// stops the extraction; KEEP_LATEST overwrites only when the disk copy is older;
				// any other policy value falls through and overwrites.
				if (overwritePolicy.differentContentOverwritePolicy == OverwritePolicy.DifferentContentOverwritePolicy.ASK)
				{
					OverwriteDialog.CloseOption answer = ask("The file\n  " + target + "\nexists with another content:\n  "
							+ n.getStringForStatusLabel() + "\nOverwrite it ?");
					if (answer != OverwriteDialog.CloseOption.YES)
						return answer == OverwriteDialog.CloseOption.NO;
				}
				else if (overwritePolicy.differentContentOverwritePolicy == OverwritePolicy.DifferentContentOverwritePolicy.KEEP_LATEST
						&& n.diskCompare_date != EntryNode.DateCompare.OLDER_ON_DISK)
					return true;
			}
			// Also reached when the contents are equal, so an identical file is rewritten too; the
			// delete must come first because Files.copy refuses an existing target.
			target.delete();
		}
		target.getParentFile().mkdirs();
		try (InputStream in = zipFile.getInputStream(ze))
		{
			Files.copy(in, target.toPath());
		}
		// The extracted file carries the archived modification time rather than the time of
		// extraction.
		target.setLastModified(ze.getTime());
		// Bit 0 of the external attributes is the DOS read-only flag; it is set after writing,
		// since a read-only file could not be written.
		if ((ze.getExternalAttributes() & 1) != 0)
			target.setReadOnly();
		n.setHasBeenUnpacked(target);
		return true;
	}

	/** Applies the policy to the files of the folder that the archive lacks; false stops the extraction. */
	private boolean applyOnlyOnDiskPolicy(EntryNode folderNode, File folder)
	{
		File[] files = folder.listFiles();
		// listFiles gives null when the folder cannot be listed, and that does not stop the
		// extraction.
		if (files == null)
			return true;
		for (File f : files)
		{
			EntryNode child = findChild(folderNode, f.getName());
			// Subfolders are left alone, and so are files whose node has an entry; a file the
			// archive lacks has no node, or one without an entry.
			if (!f.isFile() || (child != null && child.getZipEntry() != null))
				continue;
			// With ASK, Cancel stops the extraction, YES deletes and any other answer keeps the
			// file; DELETE deletes without asking; any other value keeps it.
			if (overwritePolicy.onlyOnDiskFiles_OverwritePolicy == OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.ASK)
			{
				OverwriteDialog.CloseOption answer = ask("The file\n  " + f + "\nis not in the archive. Delete it ?");
				if (answer == OverwriteDialog.CloseOption.CANCEL)
					return false;
				if (answer == OverwriteDialog.CloseOption.YES)
					f.delete();
			}
			else if (overwritePolicy.onlyOnDiskFiles_OverwritePolicy == OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.DELETE)
				f.delete();
		}
		return true;
	}

	private void compareWithFolder()
	{
		File folder = chooseFolder("Compare with folder");
		if (folder == null)
			return;
		EntryNode node = getSelectedNode(), base = getBaseFolder(node);
		try
		{
			// the nodes found only on disk belong to the previous comparison: children are removed before their folder
			Vector<EntryNode> onlyOnDisk = new Vector<EntryNode>();
			for (Enumeration<?> e = node.preorderEnumeration(); e.hasMoreElements();)
			{
				EntryNode n = (EntryNode) e.nextElement();
				// Inserting at the front reverses the preorder, which is how the children end up
				// ahead of their folder.
				if (n != node && n.fileOnlyOnDisk != null)
					onlyOnDisk.add(0, n);
			}
			for (EntryNode n : onlyOnDisk)
				treeModel.removeNodeFromParent(n);
			for (Enumeration<?> e = node.preorderEnumeration(); e.hasMoreElements();)
			{
				EntryNode n = (EntryNode) e.nextElement();
				if (!n.isDirectory())
					n.compareWithDisk(folder, zipFile, base, comparaisonPolicy);
			}
			// Files only on disk are searched for only when a folder or the root is selected; with
			// a file selected its base is its parent, so the scan is skipped.
			if (node == base)
				addNodesOnlyOnDisk(base, folder);
			// The folders are summarised in postorder, after the file comparisons above, so each
			// folder comes after every node below it.
			for (Enumeration<?> e = node.postorderEnumeration(); e.hasMoreElements();)
			{
				EntryNode n = (EntryNode) e.nextElement();
				if (n.isDirectory())
					n.compareWithDisk_folder_summary(folder, base);
				treeModel.nodeChanged(n);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Comparison failed: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		statusLabel.setText(node.getStringForStatusLabel());
	}

	/** Adds a node for each file and folder in the folder, and below, that has none. */
	private void addNodesOnlyOnDisk(EntryNode node, File folder)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			EntryNode child = findChild(node, f.getName());
			if (child == null)
			{
				// The new node is appended, so its index is the last one; telling the model keeps
				// the tree view in step.
				node.add(child = new EntryNode(f.getName(), f));
				treeModel.nodesWereInserted(node, new int[] { node.getChildCount() - 1 });
			}
			// Existing folder nodes are entered as well, so new files deep inside a folder the
			// archive already has are found.
			if (f.isDirectory())
				addNodesOnlyOnDisk(child, f);
		}
	}

	private void toggleDeletionMarks()
	{
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null)
			return;
		for (TreePath path : paths)
		{
			EntryNode node = (EntryNode) path.getLastPathComponent();
			// Each selected node flips on its own, so selecting a marked and an unmarked node
			// swaps both marks; only a repaint follows, since the tree structure is unchanged.
			node.deleteFromZip = !node.deleteFromZip;
		}
		tree.repaint();
	}

	private void saveProperties()
	{
		// The options command also calls this, so the settings are saved even before the window
		// closes.
		properties.saveComponentSizeAndLocation("MainFrame", this);
		overwritePolicy.saveProps(properties);
		try (FileOutputStream fos = new FileOutputStream(propFile))
		{
			properties.store(fos, "T-Restorizer");
		}
		catch (Exception e)
		{
			// A failed save is only printed; the settings in memory stay in use.
			e.printStackTrace();
		}
	}

	/**
	 * No argument: the open-file chooser, then the window; a .gz, .gzip, .bz2, .bzip2, .pack or
	 * .pack200 file is decompressed beside itself; any other file opens as an archive.
	 */
	public static void main(String[] args)
	{
		if (args == null || args.length == 0)
		{
			// The constructor shows the chooser itself and disposes the frame when it is
			// cancelled.
			new JUnzip(null);
			return;
		}
		String name = args[0].toLowerCase();
		// The test is on the lower-cased name alone; single compressed files go to the
		// decompressor instead of the archive window.
		if (name.endsWith(".gz") || name.endsWith(".gzip") || name.endsWith(".bz2") || name.endsWith(".bzip2")
				|| name.endsWith(".pack") || name.endsWith(".pack200"))
			new SingleFileDecompressors(args, null, new AppProperties());
		else
			new JUnzip(new File(args[0]));
	}
}
