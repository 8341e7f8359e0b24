/*
 * Opens the launch-choice window for a three-byte file, clicks "Calculate checksum" and waits
 * until the checksum dialog shows both expected hex digests. One digest is 40 digits long and the
 * other 32.
 */
package utils.crypto;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import TZip.StartupChoice;
import utils.SwingTestUtils;

/** StartupChoice's "Calculate checksum". */
class HashcodeDialogTest
{
	@TempDir
	File	dir;

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	@Test
	void checksumShowsTheSha1AndMd5OfTheFile() throws Exception
	{
		File f = new File(dir, "abc.zip");
		Files.writeString(f.toPath(), "abc");
		// Closing the choice window must not end the test's JVM.
		StartupChoice.exitAtChoiceEnd = false;
		SwingTestUtils.onEdt(() -> StartupChoice.choiceDialogForFile(f));
		// Clicked later on the event thread so that the window it opens cannot block the test.
		SwingTestUtils.clickLater(SwingTestUtils.waitForWindow("launch choices", 20000), "Calculate checksum");
		Window d = SwingTestUtils.waitForWindow("Checksum of abc.zip", 20000);
		// Each digest is polled for separately, because its field may be filled after the dialog
		// is already showing.
		for(String sum : new String[] { "a9993e364706816aba3e25717850c26c9cd0d89d", "900150983cd24fb0d6963f7d28e17f72" })
			SwingTestUtils.waitFor(() -> SwingTestUtils.find(d, JTextField.class, t -> t.getText().equals(sum)) != null, 20000, sum);
	}
}
