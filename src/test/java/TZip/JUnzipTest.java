/*
 * Exercises the archive browser JUnzip through its Swing window: opening plain and encrypted
 * archives, viewing and searching entries, extracting under overwrite policies, comparing with a
 * folder, rewriting the archive, and options kept between windows. Before each test, user.home
 * moves into the temporary folder and four dated files are written under data. A class named Zip,
 * loaded by reflection, then builds data.zip from them. The static helpers find nodes by absolute
 * name, answer choosers and dialogs, and wait on windows, because most actions end on other
 * threads; tearDown disposes every window and restores user.home.
 */
package TZip;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static utils.SwingTestUtils.button;
import static utils.SwingTestUtils.clickLater;
import static utils.SwingTestUtils.find;
import static utils.SwingTestUtils.onEdt;
import static utils.SwingTestUtils.waitFor;
import static utils.SwingTestUtils.waitForWindow;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SwingTestUtils;
import utils.crypto.FileCipherManager;
import utils.crypto.Utilities;

/** T-Restorizer driven through its window. */
class JUnzipTest
{
	static final long T0 = 1577880000000L, DAY = 24 * 3600 * 1000L, WAIT = 20000;

	@TempDir
	File tmp;
	File zip;
	/**
	 * Read when the test instance is built, before setUp changes the property, so tearDown can put
	 * the real value back.
	 */
	String home = System.getProperty("user.home");

	@BeforeEach
	void zipMadeByZip() throws Exception
	{
		// Properties stored under user.home then land in the temporary folder, so each test starts
		// without stored settings.
		System.setProperty("user.home", tmp.getPath());
		File data = new File(tmp, "data");
		write(new File(data, "notes.txt"), "some words, then the needle", 0);
		write(new File(data, "sub/b.txt"), "needle first", 0);
		write(new File(data, "sub/c.txt"), "third", 0);
		write(new File(data, "sub/d.txt"), "fourth", 0);
		zip = new File(tmp, "data.zip");
		// The class is looked up by name at run time; its constructor takes the data folder twice
		// and then the archive to write.
		Class.forName("Zip").getConstructor(File.class, File.class, File.class).newInstance(data, data, zip);
	}

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
		System.setProperty("user.home", home);
	}

	static File write(File f, String text, long shift) throws Exception
	{
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		// Every file is dated T0 plus shift, so a shift of DAY or -DAY makes a disk copy one day
		// newer or older than its entry.
		f.setLastModified(T0 + shift);
		return f;
	}

	static String read(File f) throws Exception
	{
		return Files.readString(f.toPath());
	}

	static JUnzip open(File archive)
	{
		JUnzip[] w = new JUnzip[1];
		// The window is built on the event thread; the one-element array carries it out of the
		// lambda, and it is read after onEdt returns.
		onEdt(() -> w[0] = new JUnzip(archive));
		return w[0];
	}

	static JTree tree(JUnzip w)
	{
		return find(w, JTree.class, t -> true);
	}

	static EntryNode node(JUnzip w, String absoluteName)
	{
		// Walks the whole tree in preorder from the root; the first node with a matching absolute
		// name is returned, and null means there is none.
		for (Enumeration<?> e = ((EntryNode) tree(w).getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();)
		{
			EntryNode n = (EntryNode) e.nextElement();
			// The root has no parent, so it is never returned even if its name matches.
			if (n.getParent() != null && n.getAbsoluteName().equals(absoluteName))
				return n;
		}
		return null;
	}

	static void select(JUnzip w, String absoluteName)
	{
		onEdt(() -> tree(w).setSelectionPath(new TreePath(node(w, absoluteName).getPath())));
	}

	static EntryNode selected(JUnzip w)
	{
		TreePath p = tree(w).getSelectionPath();
		return p == null ? null : (EntryNode) p.getLastPathComponent();
	}

	static String rendered(JUnzip w, String absoluteName)
	{
		String[] text = new String[1];
		JTree t = tree(w);
		EntryNode n = node(w, absoluteName);
		// Asks the renderer for the label it would paint for the node, unselected and unfocused,
		// so that marks such as "(Only on disk)" can be read as text.
		onEdt(() -> text[0] = ((JLabel) t.getCellRenderer().getTreeCellRendererComponent(t, n, false, false, n.isLeaf(), 0, false)).getText());
		return text[0];
	}

	/** Presses the button, then picks the file in the chooser that it opens. */
	static void choose(Window w, String buttonText, String chooserTitle, File file)
	{
		// A null button text means the chooser is already opening, as when main shows it itself.
		if (buttonText != null)
			clickLater(w, buttonText);
		JFileChooser fc = find(waitForWindow(chooserTitle, WAIT), JFileChooser.class, c -> true);
		onEdt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	/** Waits until the window is hidden and the action that showed it has ended. */
	static void closed(Window w)
	{
		waitFor(() -> !w.isShowing(), WAIT, "closing");
		// An empty run on the event thread returns only after the events queued before it, such as
		// the rest of the handler that hid the window.
		onEdt(() -> {});
	}

	static JComboBox<?> combo(Window w, int items)
	{
		// Combo boxes are told apart by item count: the one with 4 items holds the only-on-disk
		// policies and the one with 3 the different-content policies.
		return find(w, JComboBox.class, c -> c.getItemCount() == items);
	}

	static ViewerFrame viewer(JUnzip w)
	{
		// The viewer is found among the windows the browser owns; null if none has been opened.
		for (Window o : w.getOwnedWindows())
			if (o instanceof ViewerFrame)
				return (ViewerFrame) o;
		return null;
	}

	static JTextPane viewerText(JUnzip w)
	{
		return find(viewer(w), JTextPane.class, p -> true);
	}

	static boolean highlightedAt(JUnzip w, int at)
	{
		StyledDocument doc = (StyledDocument) viewerText(w).getDocument();
		// A character counts as a search hit when its background attribute is blue.
		return Color.blue.equals(StyleConstants.getBackground(doc.getCharacterElement(at).getAttributes()));
	}

	static void keyReleased(JTextField field, int keyCode)
	{
		onEdt(() -> {
			// Each key listener is called directly with a synthetic release, so the field need not
			// have the focus.
			for (KeyListener l : field.getKeyListeners())
				l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	void mainWithoutArgumentShowsTheChosenArchiveAsATree()
	{
		// main waits in the file chooser, so it runs on its own thread while the test answers it.
		new Thread(() -> JUnzip.main(new String[0])).start();
		Window chooser = waitForWindow("Select the archive", WAIT);
		assertTrue(find(chooser, JFileChooser.class, c -> true).getAccessory() instanceof UnzipFileBrowserAccessoryPanel);
		choose(null, null, "Select the archive", zip);
		JUnzip w = (JUnzip) waitForWindow("data.zip", WAIT);

		assertTrue(tree(w).getCellRenderer() instanceof ZipEntriesTreeCellRenderer);
		EntryNode root = (EntryNode) tree(w).getModel().getRoot();
		assertEquals("[notes.txt, sub]", Collections.list(root.children()).toString());
		assertEquals("[b.txt, c.txt, d.txt]", Collections.list(node(w, "sub").children()).toString());
		select(w, "sub/b.txt");
		// The status line shows the name, the date formatted by fileDateFormat and the size:
		// "needle first" is 12 bytes.
		String status = "b.txt " + JUnzip.fileDateFormat.format(T0) + ", size=12 B";
		assertNotNull(find(w, JLabel.class, l -> status.equals(l.getText())));
	}

	/** The zip as JZip encrypts it: int 2, "B", key length, 4 signature bytes, Blowfish over gzip over zip. */
	File ezip(String passphrase) throws Exception
	{
		File ezip = new File(tmp, "data.ezip");
		// The key is 16 bytes long, matching the key length written in the header.
		SecretKey key = Utilities.generateKeyFromPassphrase(passphrase.getBytes(), 16);
		Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(ezip)))
		{
			dos.writeInt(2);
			dos.writeUTF("B");
			dos.writeInt(16);
			dos.write(Utilities.computeSignature(key).signature, 0, 4);
			// gzip wraps the cipher stream, so the zip is compressed first and then encrypted.
			// Closing gz writes the gzip trailer and the cipher's padding through to the file.
			try (GZIPOutputStream gz = new GZIPOutputStream(new CipherOutputStream(dos, c)))
			{
				Files.copy(zip.toPath(), gz);
			}
		}
		return ezip;
	}

	@Test
	void encryptedArchiveOpensOnlyWithItsPassphrase() throws Exception
	{
		File ezip = ezip("secret");
		// The constructor can wait on the passphrase dialog, so it runs off the test thread.
		new Thread(() -> new JUnzip(ezip)).start();
		answerPassphrase("wrong");
		Window error = waitForWindow("Error", WAIT);
		assertTrue(find(error, JOptionPane.class, p -> true).getMessage().toString().contains("Bad passphrase"));
		clickLater(error, "OK");
		// After the refusal, the window still opens under its default title with no archive
		// loaded.
		JUnzip w = (JUnzip) waitForWindow("T-Restorizer", WAIT);
		assertNull(w.getZipFile());

		// Loading again into the same window asks for the passphrase again, this time the right
		// one.
		new Thread(() -> w.setFileToUnzip(ezip)).start();
		answerPassphrase("secret");
		waitFor(() -> w.getZipFile() != null && node(w, "sub/b.txt") != null, WAIT, "decrypted archive");
		assertTrue(w.isActualArchiveEncrypted());
		assertEquals(ezip, w.getBaseZipFile());

		// a version 1 header names its cipher, and Blowfish is the one that it may name
		File v1 = new File(tmp, "v1.ezip");
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(v1)))
		{
			dos.writeInt(1);
			dos.writeUTF("Blowfish");
			dos.writeInt(16);
			dos.write(new byte[4]);
		}
		// The file holds the header alone, with no body; its key length is read back as it was
		// written.
		assertEquals(16, FileCipherManager.getInstance().getKeyIDFromFile(v1).keyLength);
	}

	static void answerPassphrase(String passphrase)
	{
		Window d = waitForWindow("Passphrase", WAIT);
		JPasswordField field = find(d, JPasswordField.class, f -> true);
		onEdt(() -> field.setText(passphrase));
		clickLater(d, "OK");
		// Returns only once the dialog is gone and its handler has ended, so the next step sees
		// the result.
		closed(d);
	}

	@Test
	void viewerShowsTheSelectedEntryAndHighlightsItsSearch() throws Exception
	{
		write(new File(tmp, "data/page.html"), "<html><body>page</body></html>", 0);
		// setUp is run again so that data.zip also holds page.html.
		zipMadeByZip();
		JUnzip w = open(zip);
		// An HTML entry is shown before a text entry, to check that the viewer switches back from
		// HTML.
		select(w, "page.html");
		select(w, "notes.txt");
		assertEquals("some words, then the needle", viewerText(w).getText());
		JTextField search = find(viewer(w), JTextField.class, f -> true);
		onEdt(() -> {
			search.setText("needle");
			search.postActionEvent();
		});
		// "some words, then the " is 21 characters, so the hit starts at offset 21; offset 20 is
		// the space before it.
		assertTrue(highlightedAt(w, 21));
		assertFalse(highlightedAt(w, 20));
		// the text shown after an HTML entry is still laid out: the hit stays where it is
		double[] x = new double[2];
		onEdt(() -> assertDoesNotThrow(() -> {
			x[0] = viewerText(w).modelToView2D(0).getX();
			x[1] = viewerText(w).modelToView2D(21).getX();
		}));
		// modelToView2D gives each offset's x position; the hit lies right of offset 0 only if the
		// plain text was laid out again after the HTML.
		assertTrue(x[1] > x[0]);
	}

	@Test
	void textSearchSelectsEachHitInTreeOrder() throws Exception
	{
		JUnzip w = open(zip);
		clickLater(w, "Search text");
		JTextField field = find(waitForWindow("Text search", WAIT), JTextField.class, f -> true);
		onEdt(() -> field.setText("n"));
		keyReleased(field, KeyEvent.VK_N);
		// In tree order, notes.txt holds the first "n".
		waitFor(() -> selected(w) == node(w, "notes.txt"), WAIT, "first letter's hit");
		// the next keys released back to back stop the searches that they follow; the longer text is looked for from the same hit on
		onEdt(() -> {
			// Run in a single event-thread task, so each release follows the previous one with no
			// event in between.
			for (String typed : new String[] { "ne", "nee", "need", "needl", "needle" })
			{
				field.setText(typed);
				keyReleased(field, KeyEvent.VK_E);
			}
		});
		// Offset 26 is the last letter of "needle" (21 + 5), so the longer text was found at the
		// same hit.
		waitFor(() -> selected(w) == node(w, "notes.txt") && highlightedAt(w, 26), WAIT, "same hit, longer");
		// a key that changes no text, such as Shift, leaves the hit where it is
		keyReleased(field, KeyEvent.VK_SHIFT);
		// A fixed pause, since a hit that stays in place gives nothing to wait for.
		Thread.sleep(500);
		assertTrue(highlightedAt(w, 26));
		keyReleased(field, KeyEvent.VK_ENTER);
		// Enter moves on to the next hit: b.txt starts with "needle", at offset 0.
		waitFor(() -> selected(w) == node(w, "sub/b.txt") && highlightedAt(w, 0), WAIT, "second hit");
		keyReleased(field, KeyEvent.VK_ENTER);
		// With no hit left, the field turns red and the selection stays on b.txt.
		waitFor(() -> Color.red.equals(field.getBackground()), WAIT, "no further hit");
		assertEquals(node(w, "sub/b.txt"), selected(w));
		// another archive opened: the viewer and the search dialog of the closed one go
		onEdt(() -> w.setFileToUnzip(zip));
		assertFalse(viewer(w).isShowing());
		assertNull(SwingTestUtils.findWindow("Text search"));
	}

	@Test
	void extractionWritesFilesWithTheirDatesAndFollowsThePolicies() throws Exception
	{
		File out = new File(tmp, "out");
		// On disk, notes.txt and d.txt differ and are a day newer, c.txt differs and is a day
		// older, extra.txt exists only on disk, and b.txt is missing.
		File notes = write(new File(out, "notes.txt"), "changed on disk", DAY);
		File c = write(new File(out, "sub/c.txt"), "older c", -DAY);
		File d = write(new File(out, "sub/d.txt"), "newer d", DAY);
		File extra = write(new File(out, "sub/extra.txt"), "only on disk", 0);
		File b = new File(out, "sub/b.txt");
		// notes.log goes into the archive; an identical copy is written to out only after the zip
		// is rebuilt.
		write(new File(tmp, "data/notes.log"), "log", 0);
		zipMadeByZip();
		write(new File(out, "notes.log"), "log", 0);
		JUnzip w = open(zip);
		// the names that the comparison ignores are still compared by the extraction: no question for the same notes.log
		clickLater(w, "Options");
		Window options = waitForWindow("Options", WAIT);
		// *.log becomes the pattern of names ignored by comparison.
		onEdt(() -> find(options, JTextField.class, f -> true).setText("*.log"));
		clickLater(options, "Close");
		closed(options);

		// A new properties file gives ASK for other contents: Cancel stops everything
		choose(w, "Extract", "Extract to folder", out);
		Window ask = waitForWindow("Extraction", WAIT);
		assertTrue(find(ask, JTextArea.class, t -> true).getText().contains("notes.txt"));
		clickLater(ask, "Cancel");
		closed(ask);
		// With b.txt absent, Cancel wrote nothing, not even the files that had no conflict.
		assertFalse(b.exists());

		// In the question, switch to "keep latest" and "delete", and keep notes.txt with No
		choose(w, "Extract", "Extract to folder", out);
		Window ask2 = waitForWindow("Extraction", WAIT);
		onEdt(() -> {
			combo(ask2, 4).setSelectedItem(OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.DELETE);
			combo(ask2, 3).setSelectedItem(OverwritePolicy.DifferentContentOverwritePolicy.KEEP_LATEST);
		});
		clickLater(ask2, "No");
		closed(ask2);

		// notes.txt is kept by No, extra.txt is deleted under DELETE, b.txt is written with its
		// entry's date T0, c.txt (older on disk) is replaced under KEEP_LATEST, and d.txt (newer
		// on disk) is kept.
		assertEquals("changed on disk", read(notes));
		assertFalse(extra.exists());
		assertEquals("needle first", read(b));
		assertEquals(T0, b.lastModified());
		assertTrue(node(w, "sub/b.txt").hasBeenUnpacked);
		assertEquals("third", read(c));
		assertEquals("newer d", read(d));
	}

	/** cmp holds notes.txt changed, b.txt and d.txt as in the archive, no c.txt and a new.txt. */
	JUnzip compareWithChangedCopy() throws Exception
	{
		File cmp = new File(tmp, "cmp");
		write(new File(cmp, "notes.txt"), "some words, then the NEEDLE", 0);
		write(new File(cmp, "sub/b.txt"), "needle first", 0);
		write(new File(cmp, "sub/d.txt"), "fourth", 0);
		write(new File(cmp, "sub/new.txt"), "new", 0);
		JUnzip w = open(zip);
		choose(w, "Compare", "Compare with folder", cmp);
		// Waits for a disk-only node and for the folder's comparison flag, then flushes the event
		// queue so the marks are all applied.
		waitFor(() -> node(w, "sub/new.txt") != null && node(w, "sub").comparedWithDisk, WAIT, "comparison");
		onEdt(() -> {});
		return w;
	}

	@Test
	void comparisonMarksChangedMissingAndNewFiles() throws Exception
	{
		write(new File(tmp, "cmp/extra/e.txt"), "e", 0);
		JUnzip w = compareWithChangedCopy();
		assertEquals("notes.txt [different content]", rendered(w, "notes.txt"));
		assertEquals("extra (Only on disk)", rendered(w, "extra"));
		assertEquals("b.txt", rendered(w, "sub/b.txt"));
		assertEquals("c.txt (Only in archive)", rendered(w, "sub/c.txt"));
		assertEquals("new.txt (Only on disk)", rendered(w, "sub/new.txt"));
		// sub holds unchanged, missing and new files, so its colour state is Mixed.
		assertEquals(EntryNode.CompareResultColor.Mixed, node(w, "sub").folderColorState);

		// the nodes found only on disk belong to the comparison that found them
		choose(w, "Compare", "Compare with folder", new File(tmp, "data"));
		// Comparing with the data folder itself removes extra and new.txt again.
		waitFor(() -> node(w, "extra") == null && node(w, "sub/new.txt") == null, WAIT, "second comparison");
		assertEquals("[notes.txt, sub]", Collections.list(((EntryNode) tree(w).getModel().getRoot()).children()).toString());
	}

	@Test
	void rewrittenArchiveLacksTheMarkedEntryAndHoldsTheFileOnlyOnDisk() throws Exception
	{
		JUnzip w = compareWithChangedCopy();
		select(w, "sub");
		onEdt(() -> button(w, "Mark").doClick());
		// Marking sub leaves notes.txt as the only node to rewrite: the list holds the nodes kept,
		// not those marked.
		assertEquals("[notes.txt]", w.getNodesForRewriting().toString());
		onEdt(() -> button(w, "Mark").doClick());
		select(w, "notes.txt");
		onEdt(() -> button(w, "Mark").doClick());
		// Mark toggles: the second click unmarks sub, and the disk-only new.txt is among the kept
		// nodes.
		assertEquals("[sub, b.txt, c.txt, d.txt, new.txt]", w.getNodesForRewriting().toString());

		ZipFile before = w.getZipFile();
		clickLater(w, "Rewrite");
		clickLater(waitForWindow("Archive Rewriter", WAIT), "Rewrite modified zip");
		// A new ZipFile object showing new.txt tells that the rewritten archive was reopened.
		waitFor(() -> w.getZipFile() != before && node(w, "sub/new.txt") != null, WAIT, "reopened archive");
		ArrayList<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip))
		{
			for (ZipEntry e : Collections.list(z.getEntries()))
				names.add(e.getName());
			assertEquals("new", new String(z.getInputStream(z.getEntry("sub/new.txt")).readAllBytes()));
			// new.txt was taken from its copy in cmp, and b.txt keeps its date T0.
			assertEquals(T0, z.getEntry("sub/b.txt").getTime());
		}
		assertEquals("[sub/, sub/b.txt, sub/c.txt, sub/d.txt, sub/new.txt]", names.toString());
	}

	@Test
	void encryptedArchiveIsRewrittenEncryptedWithTheNewPassphrase() throws Exception
	{
		File ezip = ezip("secret");
		new Thread(() -> new JUnzip(ezip)).start();
		answerPassphrase("secret");
		JUnzip w = (JUnzip) waitForWindow("data.ezip", WAIT);
		select(w, "notes.txt");
		onEdt(() -> button(w, "Mark").doClick());
		ZipFile before = w.getZipFile();
		clickLater(w, "Rewrite");
		clickLater(waitForWindow("Archive Rewriter", WAIT), "Rewrite modified zip");
		Window destination = waitForWindow("Writing the zip file back", WAIT);
		// The predicate sets every password field it is shown to "other" and matches none, so
		// every field is visited.
		onEdt(() -> find(destination, JPasswordField.class, f -> {
			f.setText("other");
			return false;
		}));
		clickLater(destination, "Downsize now");
		// The rewritten archive is reopened with the new passphrase.
		answerPassphrase("other");
		waitFor(() -> w.getZipFile() != before && node(w, "sub/b.txt") != null, WAIT, "reopened archive");
		// notes.txt was marked, so the reopened archive no longer holds it.
		assertNull(node(w, "notes.txt"));
		assertTrue(w.isActualArchiveEncrypted());
	}

	@Test
	void optionsChangeThePoliciesThatTheNextWindowReadsBack() throws Exception
	{
		JUnzip w = open(zip);
		clickLater(w, "Options");
		Window options = waitForWindow("Options", WAIT);
		onEdt(() -> {
			combo(options, 4).setSelectedItem(OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.DELETE);
			combo(options, 3).setSelectedItem(OverwritePolicy.DifferentContentOverwritePolicy.KEEP_LATEST);
			// With notes.* ignored, the comparison renders notes.txt as "(Ignored)".
			find(options, JTextField.class, f -> true).setText("notes.*");
		});
		clickLater(options, "Close");
		closed(options);
		choose(w, "Compare", "Compare with folder", new File(tmp, "data"));
		waitFor(() -> node(w, "sub").comparedWithDisk, WAIT, "comparison");
		assertEquals("notes.txt (Ignored)", rendered(w, "notes.txt"));
		// The first window is disposed, so the second can only get the policies by reading them
		// back from the properties under the temporary user.home.
		onEdt(w::dispose);

		JUnzip w2 = open(zip);
		clickLater(w2, "Options");
		Window options2 = waitForWindow("Options", WAIT);
		assertEquals(OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.DELETE, combo(options2, 4).getSelectedItem());
		assertEquals(OverwritePolicy.DifferentContentOverwritePolicy.KEEP_LATEST, combo(options2, 3).getSelectedItem());
		clickLater(options2, "Close");
		closed(options2);
	}

	@Test
	void mainDecompressesAGzipBesideItself() throws Exception
	{
		File gz = new File(tmp, "hello.txt.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz)))
		{
			out.write("hello gz".getBytes());
		}
		// Given a .gz path, main writes the decompressed file beside it under the name without
		// .gz.
		JUnzip.main(new String[] { gz.getPath() });
		assertEquals("hello gz", read(new File(tmp, "hello.txt")));
	}

	@Test
	void comparaisonPolicyIgnoresTheNamesMatchingItsDosWildcards()
	{
		// A fresh policy ignores nothing.
		ComparaisonPolicy p = new ComparaisonPolicy();
		assertFalse(p.ignoreForComparaison("a.class"));
		// Patterns are separated by ";", spaces allowed. * also crosses "/" (src/A.CLASS) and
		// matching ignores case. ? takes exactly one character, so doc/ab.txt fails doc/?.txt.
		p.setIgnoredFilesForComparaison_dosStyle("*.class; doc/?.txt");
		assertTrue(p.ignoreForComparaison("src/A.CLASS"));
		assertTrue(p.ignoreForComparaison("doc/a.txt"));
		assertFalse(p.ignoreForComparaison("doc/ab.txt"));
		assertFalse(p.ignoreForComparaison("a.java"));
	}

	@Test
	void entriesFunctionsTellWhatTheArchiveHolds()
	{
		// src holds archive entries of 10 and 5 bytes; disk and its x.txt are nodes built from
		// Files.
		EntryNode root = new EntryNode("a.zip"), src = new EntryNode("src"), disk = new EntryNode("disk", tmp);
		root.add(src);
		root.add(disk);
		ZipEntry a = new ZipEntry("src/A.java"), b = new ZipEntry("src/B.java");
		a.setSize(10);
		b.setSize(5);
		src.add(new EntryNode("A.java", a));
		src.add(new EntryNode("B.java", b));
		disk.add(new EntryNode("x.txt", new File(tmp, "x.txt")));
		// Only src counts as a directory of the archive; disk, built from a File, does not.
		assertTrue(EntriesFunctions.isDirectoryInModel("src", root));
		assertFalse(EntriesFunctions.isDirectoryInModel("disk", root));
		assertFalse(EntriesFunctions.isDirectoryInModel("other", root));
		// 3 is the count of the files A.java, B.java and x.txt, not of all five nodes under root.
		assertEquals(3, EntriesFunctions.getTotalNumberOfChilds(root));
		// 15 = 10 + 5, the sizes of the two archive entries; x.txt adds nothing.
		assertEquals(15, EntriesFunctions.getSizeOfAllChilds(root));
	}
}
