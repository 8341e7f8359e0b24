/*
 * Tests the command-line Zip and Unzip and the lister Utils.getAllFilesRecurse that Zip uses. A
 * folder tree must round-trip with its contents and times, and an entry named with ../ must be
 * refused. The include and exclude patterns must combine as the test names say, and a folder the
 * process cannot read must be skipped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.Utils;

/** The command-line Zip and Unzip. */
class ZipUnzipTest
{
	@TempDir
	File	dir;

	@Test
	void zipThenUnzipGivesTheFilesAndDatesBack() throws Exception
	{
		final File folder = new File(dir, "folder");
		final String[] names = { "a.txt", "sub/b.txt", "sub/deep/c.txt" };
		// Each file gets a time one day apart, 1600000000000 ms plus i days, so times that end up
		// on the wrong files would fail the check.
		for (int i = 0; i < names.length; i++)
		{
			final File f = new File(folder, names[i]);
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), "content " + i);
			// zip dates keep even seconds
			f.setLastModified(1600000000000L + i * 86400000L);
		}
		final File zip = new File(dir, "out.zip");
		Zip.main(new String[] { folder.getPath(), zip.getPath() });
		final File out = new File(dir, "out");
		Unzip.main(new String[] { zip.getPath(), out.getPath() });

		for (int i = 0; i < names.length; i++)
		{
			final File f = new File(out, names[i]);
			assertEquals("content " + i, Files.readString(f.toPath()), names[i]);
			assertEquals(new File(folder, names[i]).lastModified(), f.lastModified(), names[i]);
		}
	}

	@Test
	void unzipRefusesAnEntryClimbingOutOfTheFolder() throws Exception
	{
		final File zip = new File(dir, "evil.zip");
		final ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("../evil.txt"));
		zos.write("x".getBytes());
		zos.closeEntry();
		zos.close();

		// Extraction happens in the constructor, so building an Unzip is enough to trigger the
		// refusal.
		final Exception e = assertThrows(Exception.class, () -> new Unzip(zip, new File(dir, "out")));
		assertTrue(e.getMessage().contains("outside of the target directory"));
		// The entry's target, one level above out, must not have been written before the refusal.
		assertFalse(new File(dir, "evil.txt").exists());
	}

	@Test
	void theListerKeepsOnlyWhatTheIncludeFilterNamesEvenIfExcluded() throws Exception
	{
		// The DOS-style filters of T-Downsizer, through the lister that Zip uses.
		for (final String name : new String[] { "a.txt", "x.log", "sub/b.txt" })
		{
			new File(dir, name).getParentFile().mkdirs();
			Files.writeString(new File(dir, name).toPath(), name);
		}
		final Vector<File> files = new Vector<File>();
		// With include *.txt and exclude *b.txt, x.log is dropped but sub/b.txt stays. The folder
		// sub is listed too. The size counts file contents only: "a.txt" is 5 bytes and
		// "sub/b.txt" 9, giving 14.
		final long size = Utils.getAllFilesRecurse(files, dir, true, "*.txt", "*b.txt");
		assertEquals(Set.of(new File(dir, "a.txt"), new File(dir, "sub"), new File(dir, "sub/b.txt")), new HashSet<File>(files));
		assertEquals(14, size);
	}

	@Test
	void theListerSkipsAFolderItMayNotRead() throws Exception
	{
		Files.writeString(new File(dir, "a.txt").toPath(), "a");
		final File locked = new File(dir, "locked");
		locked.mkdir();
		// The test is skipped where removing read permission still lets the folder be listed.
		assumeTrue(locked.setReadable(false) && locked.list() == null, "a folder this process may not read");
		final Vector<File> files = new Vector<File>();
		// The result 1 is the one byte of a.txt. The locked folder adds nothing to the size or the
		// list.
		assertEquals(1, Utils.getAllFilesRecurse(files, dir, false));
		assertEquals(Set.of(new File(dir, "a.txt")), new HashSet<File>(files));
	}
}
