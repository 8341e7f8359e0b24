/*
 * Runs the folder compressor JZip through its options dialog and checks the archives it writes.
 * Each test points user.home at its temporary folder and rebuilds the folder. downsizeGivenFolder
 * starts JZip, applies the test's options to the dialog on the event thread, then presses
 * "Downsize now". The tests wait until complete can open the output as a zip or until files
 * vanish. entries reads names and contents from any stream, so the encrypted test can feed it the
 * decrypted body.
 */
package TZip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SwingTestUtils;
import utils.crypto.FileCipherManager;
import utils.crypto.SecretKeyID;
import utils.crypto.Utilities;

/** T-Downsizer on a folder holding a.txt, sub/b.txt and c.log. */
class JZipTest
{
	/**
	 * Timeout in milliseconds for every wait.
	 */
	private static final long	T	= 20000;

	@TempDir
	File											dir;
	private File							folder;
	private String						home;

	@BeforeEach
	void setUp() throws IOException
	{
		// JZip keeps its settings in user.home: a fresh one for each test.
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		folder = new File(dir, "folder");
		new File(folder, "sub").mkdirs();
		Files.writeString(new File(folder, "a.txt").toPath(), "alpha");
		Files.writeString(new File(folder, "sub/b.txt").toPath(), "beta");
		Files.writeString(new File(folder, "c.log").toPath(), "log");
	}

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
		System.setProperty("user.home", home);
	}

	/** JZip on the given folder; the test sets the dialog's options, then "Downsize now". */
	private JZip downsizeGivenFolder(File destination, Consumer<ZipDestinationAndOptionsDialog> options)
	{
		JZip z = new JZip(folder, destination);
		z.standalone = false;
		ZipDestinationAndOptionsDialog d = (ZipDestinationAndOptionsDialog)SwingTestUtils.waitForWindow("T-Downsizing", T);
		SwingTestUtils.onEdt(() -> options.accept(d));
		SwingTestUtils.clickLater(d, "Downsize now");
		return z;
	}

	private static void setPassphrase(ZipDestinationAndOptionsDialog d, String passphrase, String confirmation)
	{
		SwingTestUtils.button(d, "Encrypt").doClick();
		SwingTestUtils.find(d.getEncryptPanel(), JPasswordField.class, f -> true).setText(passphrase);
		// The second field is the one still empty after the first got the passphrase, so it
		// receives the confirmation.
		SwingTestUtils.find(d.getEncryptPanel(), JPasswordField.class, f -> f.getPassword().length == 0).setText(confirmation);
	}

	private static boolean complete(File zip)
	{
		// Opening succeeds only once the zip's central directory is written, which tells a
		// finished archive from one still being written.
		try(ZipFile z = new ZipFile(zip))
		{
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/** Entry name to content. */
	private static TreeMap<String, String> entries(InputStream in) throws IOException
	{
		TreeMap<String, String> m = new TreeMap<>();
		try(ZipInputStream z = new ZipInputStream(in))
		{
			for(ZipEntry e; (e = z.getNextEntry()) != null;)
				m.put(e.getName(), new String(z.readAllBytes()));
		}
		return m;
	}

	@Test
	void givenFolderIsZippedWithoutTheExcludedFiles() throws Exception
	{
		File zip = new File(dir, "out.zip");
		downsizeGivenFolder(zip, d -> {
			int[] n = { 0 };
			// The counter picks the second text field of the filter panel: n[0]++ == 1 is true
			// only on the second call.
			SwingTestUtils.find(d.getIncludeExcludeFilterPanel(), JTextField.class, f -> n[0]++ == 1).setText("*.log");
		});
		SwingTestUtils.waitFor(() -> complete(zip), T, "out.zip");
		// TreeMap orders by name: sub/ is an empty directory entry, and c.log is absent.
		assertEquals("{folder/a.txt=alpha, folder/sub/=, folder/sub/b.txt=beta}",
				entries(new FileInputStream(zip)).toString());
	}

	@Test
	void encryptedArchiveCarriesThePassphraseSignatureAndOriginalsAreDeleted() throws Exception
	{
		File ezip = new File(dir, "out.ezip");
		downsizeGivenFolder(ezip, d -> {
			setPassphrase(d, "secret", "secret");
			SwingTestUtils.button(d, "Delete original files").doClick();
		});
		// The originals are wiped once the archive is closed.
		String[] originals = { "a.txt", "sub/b.txt", "c.log" };
		// Passes only when all three originals are gone.
		SwingTestUtils.waitFor(() -> {
			for(String s : originals)
				if(new File(folder, s).exists()) return false;
			return true;
		}, T, "originals deleted");

		SecretKey key = Utilities.generateKeyFromPassphrase("secret".getBytes(), 16);
		SecretKeyID id = FileCipherManager.getInstance().getKeyIDFromFile(ezip);
		assertEquals(16, id.keyLength);
		// The stored signature equals the one computed from the 16-byte key of the same
		// passphrase.
		assertArrayEquals(Utilities.computeSignature(key).signature, id.signature);
		// After the header: the zip, gzipped, then Blowfish-encrypted.
		DataInputStream in = new DataInputStream(new FileInputStream(ezip));
		// Skips the header: version, cipher name, key length, then the 4 signature bytes read as
		// one int.
		in.readInt();
		in.readUTF();
		in.readInt();
		in.readInt();
		Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		TreeMap<String, String> m = entries(new GZIPInputStream(new CipherInputStream(in, c)));
		assertEquals("alpha", m.get("folder/a.txt"));
		assertEquals("log", m.get("folder/c.log"));
	}

	@Test
	void mismatchedConfirmationWritesNothing()
	{
		File ezip = new File(dir, "out.ezip");
		JZip z = downsizeGivenFolder(ezip, d -> setPassphrase(d, "secret", "other"));
		JTextArea text = SwingTestUtils.find(z, JTextArea.class, t -> true);
		// The refusal is shown in T-Downsizer's window.
		SwingTestUtils.waitFor(() -> z.isShowing() && text.getText().contains("Bad password confirmation"), T, "refusal");
		// No archive is written after a mismatched confirmation.
		assertFalse(ezip.exists());
	}

	/** StartupChoice's "Compress" with Zip, cancelled in T-Downsizer's dialog: no window is left to keep the program running. */
	@Test
	void cancelledDownsizeLeavesNoWindow()
	{
		// Closing the choice window must not end the test's JVM.
		StartupChoice.exitAtChoiceEnd = false;
		// choiceDialogForFile runs on the event thread.
		SwingTestUtils.onEdt(() -> StartupChoice.choiceDialogForFile(folder));
		Window choice = SwingTestUtils.waitForWindow("launch choices", T);
		SwingTestUtils.clickLater(choice, "Compress");
		Window d = SwingTestUtils.waitForWindow("T-Downsizing", T);
		SwingTestUtils.clickLater(d, "Cancel");
		// Neither the choice window nor the dialog's owner may stay displayable.
		SwingTestUtils.waitFor(() -> !choice.isDisplayable() && !d.getOwner().isDisplayable(), T, "no window left");
	}

	/** The chooser, a folder chosen with "Use folder name". */
	@Test
	void chosenFolderIsZippedBesideItUnderItsName() throws Exception
	{
		// With no folder and no destination, JZip opens a chooser and waits for its answer, so it
		// runs on its own thread.
		new Thread(() -> new JZip(null, null)).start();
		Window w = SwingTestUtils.waitForWindow("Select a folder or a file to zip", T);
		((JZip)w.getOwner()).standalone = false;
		JFileChooser fc = SwingTestUtils.find(w, JFileChooser.class, f -> true);
		SwingTestUtils.onEdt(() -> {
			// The button is pressed before the folder is chosen; the archive then lands beside the
			// folder as folder.zip.
			SwingTestUtils.button(fc, "Use folder name").doClick();
			fc.setSelectedFile(folder);
			fc.approveSelection();
		});
		File zip = new File(dir, "folder.zip");
		SwingTestUtils.waitFor(() -> complete(zip), T, "folder.zip");
		assertEquals("[folder/a.txt, folder/c.log, folder/sub/, folder/sub/b.txt]",
				entries(new FileInputStream(zip)).keySet().toString());
	}
}
