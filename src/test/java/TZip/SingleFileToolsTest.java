/*
 * Round-trips a file through the single-file compressors and decompressors. A 60000-byte file is
 * compressed to Bzip2 by driving SingleFileCompressUI's chooser dialog, then restored both by
 * SingleFileDecompressors.main and by Unbzip.main. Gzip and Pack200 are round-tripped through the
 * static methods directly. Each test works in a fresh JUnit temporary folder and disposes every
 * window afterwards, so no dialog is left over for the next test.
 */
package TZip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Random;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SwingTestUtils;

/** SingleFileCompressUI, SingleFileDecompressors and Unbzip. */
class SingleFileToolsTest
{
	@TempDir
	File	dir;

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	/**
	 * The first 30000 bytes repeat 0..10 and the rest come from Random seeded with 3, so the file
	 * has a compressible half and a hard half and is the same on every run. The bytes are written
	 * to f and returned for comparison.
	 */
	private byte[] data(File f) throws Exception
	{
		final byte[] b = new byte[60000];
		new Random(3).nextBytes(b);
		for (int i = 0; i < 30000; i++)
			b[i] = (byte) (i % 11);
		Files.write(f.toPath(), b);
		return b;
	}

	@Test
	void compressedByTheChooserThenDecompressedByBothMains() throws Exception
	{
		final File src = new File(dir, "data.bin");
		final byte[] b = data(src);
		// This fixed time is how the test tells that compression has finished: the wait below
		// looks for the .bz2 file to carry the same time.
		src.setLastModified(1600000000000L);
		final File bz2 = new File(dir, "data.bin.bz2");

		SingleFileCompressUI.main(new String[0]);
		final Window w = SwingTestUtils.waitForWindow("Choose a file to compress", 20000);
		SwingTestUtils.onEdt(() -> {
			final JFileChooser fc = SwingTestUtils.find(w, JFileChooser.class, x -> true);
			final JComboBox<?> format = SwingTestUtils.find((Container) fc.getAccessory(), JComboBox.class, x -> true);
			// Index 1 of the format combo in the chooser's accessory must be Bzip2, so a change in
			// the order of the formats fails this assertion.
			format.setSelectedIndex(1);
			assertEquals("Bzip2", format.getSelectedItem().toString());
			fc.setSelectedFile(src);
			fc.approveSelection();
		});
		// The test does not compress on this thread, so it polls for up to 20 s until the output
		// has the source's timestamp and takes that as the end of compression.
		SwingTestUtils.waitFor(() -> bz2.lastModified() == src.lastModified(), 20000, "data.bin.bz2");

		final File out = new File(dir, "out.bin");
		SingleFileDecompressors.main(new String[] { bz2.getPath(), out.getPath() });
		assertArrayEquals(b, Files.readAllBytes(out.toPath()));
		// Decompression must also give the restored file the source's modification time.
		assertEquals(src.lastModified(), out.lastModified());

		// without a destination, Unbzip drops the extension
		src.delete();
		Unbzip.main(new String[] { bz2.getPath() });
		assertArrayEquals(b, Files.readAllBytes(src.toPath()));
	}

	@Test
	void gzipAndPack200GiveTheBytesAndEntriesBack() throws Exception
	{
		final File src = new File(dir, "data.bin");
		final byte[] b = data(src);
		final File gz = new File(dir, "data.gz");
		SingleFileCompressUI.compress_GZip(src, gz);
		final File out = new File(dir, "out.bin");
		SingleFileDecompressors.gunzip(gz, out);
		assertArrayEquals(b, Files.readAllBytes(out.toPath()));

		final File jar = new File(dir, "in.jar");
		final JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
		for (final String name : new String[] { "a.txt", "dir/n.txt" })
		{
			jos.putNextEntry(new JarEntry(name));
			jos.write(("entry " + name + " ").repeat(300).getBytes());
		}
		jos.close();
		final File pack = new File(dir, "in.pack");
		SingleFileCompressUI.compress_pack(jar, pack);
		final File unpacked = new File(dir, "out.jar");
		SingleFileDecompressors.unpack200(pack, unpacked);
		// Entry names and texts are compared rather than the jar bytes, since unpacking need not
		// rebuild the archive byte for byte.
		assertEquals(entries(jar), entries(unpacked));
	}

	/**
	 * Maps each non-directory entry name to its content, decoded with the default charset. TreeMap
	 * equality ignores entry order, and directory entries are left out so they cannot make the two
	 * jars differ.
	 */
	private static TreeMap<String, String> entries(File jar) throws Exception
	{
		final TreeMap<String, String> m = new TreeMap<String, String>();
		try (ZipFile z = new ZipFile(jar))
		{
			for (final Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();)
			{
				final ZipEntry ze = e.nextElement();
				if (!ze.isDirectory())
					m.put(ze.getName(), new String(z.getInputStream(ze).readAllBytes()));
			}
		}
		return m;
	}
}
