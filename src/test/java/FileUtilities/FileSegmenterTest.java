/*
 * Drives segmenting and rebuilding a file end to end through the programs' main methods, waiting
 * on files and windows rather than on the calls returning. segment writes seeded random bytes,
 * splits them and waits for the segmenter to finish. Each test then either rebuilds the file from
 * the descriptor or flips one bit in a segment and expects the rebuild to refuse it. tearDown
 * disposes any window either program left open.
 */
package FileUtilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SwingTestUtils;

/** FileSegmenter then FileDesegmenter. */
class FileSegmenterTest
{
	@TempDir
	File	dir;

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	/** Segments a 25000-byte file into 3 segments of at most 10000 bytes through FileSegmenter.main. */
	private byte[] segment(File f) throws Exception
	{
		final byte[] b = new byte[25000];
		new Random(5).nextBytes(b);
		Files.write(f.toPath(), b);
		// The second argument is the segment size in bytes: 25000 = 10000 + 10000 + 5000, which
		// gives three segments, the last one of 5000 bytes.
		FileSegmenter.main(new String[] { f.getPath(), "10000" });
		// Both conditions are needed: the batch file may get content before the segmenter's window
		// has closed.
		SwingTestUtils.waitFor(() -> new File(f + ".FileDesegmenter.bat").length() > 0 && SwingTestUtils.findWindow(FileSegmenter.TITLE) == null, 20000, "segmentation");
		assertEquals(5000, new File(f + "_3_of_3.segmented").length());
		return b;
	}

	@Test
	void desegmenterStartedWithTheDescriptorRebuildsTheFile() throws Exception
	{
		final File f = new File(dir, "my data.bin");
		final byte[] b = segment(f);
		// The original is removed, so the bytes compared below can only have come from the
		// segments.
		f.delete();
		// a name with a space is quoted in the batch file
		assertEquals("copy /b \"my data.bin_1_of_3.segmented\"+\"my data.bin_2_of_3.segmented\"+\"my data.bin_3_of_3.segmented\" \"my data.bin\"",
				Files.readAllLines(new File(f + ".FileDesegmenter.bat").toPath()).get(2));

		final File descriptor = new File(f + ".FileDesegmenter");
		FileDesegmenter.main(new String[] { descriptor.getPath() });
		// The descriptor being deleted is the sign that desegmentation has ended.
		SwingTestUtils.waitFor(() -> !descriptor.exists(), 20000, "desegmentation");
		assertArrayEquals(b, Files.readAllBytes(f.toPath()));
		// After a rebuild the segments are deleted too.
		assertFalse(new File(f + "_1_of_3.segmented").exists());
	}

	@Test
	void aCorruptedSegmentIsRefused() throws Exception
	{
		final File f = new File(dir, "data.bin");
		segment(f);
		try (RandomAccessFile raf = new RandomAccessFile(f + "_2_of_3.segmented", "rw"))
		{
			raf.seek(100);
			final int x = raf.read();
			raf.seek(100);
			// XOR with 1 flips the lowest bit of byte 100, so the segment keeps its length and
			// only its MD5 changes.
			raf.write(x ^ 1);
		}

		// The constructor is called directly with false, and the check fails before any file is
		// written back.
		final Exception e = assertThrows(Exception.class, () -> new FileDesegmenter(f + ".FileDesegmenter", false));
		assertEquals("MD5 verification failed data.bin_2_of_3.segmented", e.getMessage());
	}
}
