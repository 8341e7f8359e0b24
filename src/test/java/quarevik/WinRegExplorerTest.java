/*
 * Tests the registry browser and RegistryWrite against the export printed by the regedit found on
 * PATH. Pressing Enter in the base-key field fills the tree, and a search selects a key and shows
 * its values. The tests also check that readRegistry keeps only the branch below the base key,
 * that the export file is closed, that RegistryWrite refuses to run off Windows, and the text it
 * builds for an association.
 */
package quarevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import TZip.RegistryWrite;
import utils.SwingTestUtils;

/** regedit.exe is the stand-in under stubs/, put on the test JVM's PATH by pom.xml. */
class WinRegExplorerTest
{
	/**
	 * Each doubled backslash in the literal is a single backslash in the key path.
	 */
	private static final String CLASSES = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes";

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	@Test
	void enterInBaseKeyFieldLoadsTreeAndSearchSelectsKey()
	{
		// Built on the event thread; a checked exception is wrapped so it fails the test.
		SwingTestUtils.onEdt(() -> { try { new WinRegExplorer(); } catch (Exception e) { throw new AssertionError(e); } });
		JFrame f = (JFrame) SwingTestUtils.waitForWindow("Registry Explorer", 20000);
		JTree tree = SwingTestUtils.find(f, JTree.class, t -> true);
		// The tree stays empty until a base key is submitted.
		assertEquals(0, tree.getRowCount());
		JTextField base = SwingTestUtils.find(f, JTextField.class, t -> t.getText().startsWith("HKEY"));
		// postActionEvent fires the field's action listeners as pressing Enter would.
		SwingTestUtils.onEdt(base::postActionEvent);
		// HKEY_LOCAL_MACHINE, SOFTWARE, Classes and the base key Folder are shown.
		assertEquals(4, tree.getRowCount());

		JTextField search = SwingTestUtils.find(f, JTextField.class, t -> t != base);
		JTextArea values = SwingTestUtils.find(f, JTextArea.class, t -> true);
		SwingTestUtils.onEdt(() -> {
			search.setText("ICON");
			// The key event is sent by hand because setText fires no key listener.
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'N'));
		});
		// "ICON" finds DefaultIcon, so the search ignores case. The value keeps the .reg form,
		// with backslashes doubled inside quotes.
		assertEquals("[" + CLASSES + "\\Folder\\DefaultIcon]\n@=\"%SystemRoot%\\\\System32\\\\shell32.dll,3\"", values.getText());
	}

	@Test
	void readRegistryKeepsOnlyKeysBelowBaseWithTheirValues() throws Exception
	{
		WinRegModel m = WinRegModel.readRegistry(CLASSES + "\\.txt");
		// Classes has a single child, so only the branch of the base key is kept.
		assertEquals(1, m.getNode(CLASSES).getChildCount());
		WinRegNode txt = m.getNode(CLASSES + "\\.txt");
		// The key's default value lands in description and keeps its quotes, as do the value names
		// used as keys in data.
		assertEquals("\"txtfile\"", txt.description);
		assertEquals("\"text/plain\"", txt.data.get("\"Content Type\""));
		// A value ending with a backslash goes on over the next line.
		WinRegNode shellNew = m.getNode(CLASSES + "\\.txt\\ShellNew");
		assertTrue(shellNew.data.get("\"ItemName\"").endsWith(",6f,00,\\\n  6f,00,74,00,25,00,00,00"));
		assertEquals("\"\"", shellNew.data.get("\"NullFile\""));
		// The export file is closed: no open file of this process names it (Linux).
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.exists() && Files.readSymbolicLink(fd.toPath()).toString().contains("regreadtemp"));
	}

	@Test
	void registryWriteRefusesOffWindowsWithItsMessage() throws Exception
	{
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		// associateDialog is what RegistryWrite.main runs before its System.exit.
		Thread t = new Thread(() -> { try { RegistryWrite.associateDialog(null); } catch (Exception e) { throw new AssertionError(e); } });
		t.start();
		Window w = SwingTestUtils.waitForWindow("Message", 20000);
		JOptionPane pane = SwingTestUtils.find(w, JOptionPane.class, p -> true);
		assertEquals("Error: this function only works on Windows", pane.getMessage());
		SwingTestUtils.clickLater(w, "OK");
		// The join with a timeout shows that associateDialog returns once the message is closed.
		t.join(20000);
		assertFalse(t.isAlive());
	}

	@Test
	void registryWriteAddsItsVerbUnderTheClassThatTheExtensionNames() throws Exception
	{
		// Reached by reflection with access checks turned off.
		Method associateWith = RegistryWrite.class.getDeclaredMethod("associateWith", String.class, String.class);
		associateWith.setAccessible(true);
		// In the export, .zip names the class CompressedFolder, so the verb key is made under that
		// class's shell key.
		assertTrue(((String) associateWith.invoke(null, ".zip", "@=\"open\"")).startsWith("[" + CLASSES + "\\CompressedFolder\\shell\\open_with_JUnzip]"));
		// .gz names no class: it is pointed at T-Restorizer's own
		assertTrue(((String) associateWith.invoke(null, ".gz", "@=\"open\"")).startsWith("[" + CLASSES + "\\.gz]\n@=\"TRestorizer\""));
	}
}
