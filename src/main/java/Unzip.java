import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import utils.Utils;

/**
 * Unzip a zipfile
 */

public final class Unzip
{
		/**
		 * Unzip a zip file.
		 *
		 * @param inFile	input zip file
		 * @param outDir	directory to extract the entries into
		 *
		 * @exception Exception  thrown in case the archive cannot be read or an entry cannot be written
		 */
		public Unzip(final File inFile, final File outDir) throws Exception
		{
				// create the zip file, based on the input file (may be abstract)
				final ZipFile zipFile = new ZipFile(inFile);

				// read all the entries of the file
				final Enumeration entries = zipFile.getEntries();

				// dump the name of the zipfile
				System.out.println("Unzipping " + inFile.getAbsolutePath() + ", size = " + Utils.formatSize(inFile.length()) + " to " + outDir.getAbsolutePath() + '\n');

				// read all entries from the zip file
				while (entries.hasMoreElements())
				{
						// get an entry
						final ZipEntry zipEntry = (ZipEntry)entries.nextElement();
						FileOutputStream fos = null;

						// compute the new absolute entry file name (the zip creation process may have used an abstact file...)
						File entryFile = new File(zipEntry.getName());

						// if the outDir is not null, then it contains the target directory where to store the zip file. Since the zip
						// entry file name is always abstract, we have to adjust in the name of the destination file
						if (outDir != null)
						{
								if (entryFile.isAbsolute() == false)
								{
										entryFile = new File(outDir, zipEntry.getName());
								}
								if (isInside(outDir, entryFile) == false)
								{
										zipFile.close();
										throw new Exception("Entry " + zipEntry.getName() + " is outside of the target directory " + outDir.getAbsolutePath());
								}
						}

						System.out.println(" extracting " + zipEntry.getName() + "   ==>   " + entryFile.getAbsolutePath());

						// if the entry is a directory (for folder zipping only) simply create it
						if (zipEntry.isDirectory())
						{
								entryFile.mkdirs();
						}

						// common case of file entry to be extracted
						else
						{
								try
								{
										final File dirs = entryFile.getParentFile();
										if (dirs.exists() == false)
										{
												System.out.println("Creating " + dirs.getAbsolutePath());
												dirs.mkdirs();
										}
								}
								catch (final Exception e)
								{
										throw e;
								}

								// the entry file object must not exist. If yes, delete it ...
								if (entryFile.exists())
								{
										// ... since the file may be read-only !
										entryFile.delete();
								}

								// extract the entry to the outDir output dir
								try
								{
										fos = new FileOutputStream(entryFile);
										final InputStream is = zipFile.getInputStream(zipEntry);
										final byte chunk[] = new byte[256];
										int chunkLen = -1;
										while ((chunkLen = is.read(chunk)) != -1)
										{
												fos.write(chunk, 0, chunkLen);
										}
										is.close();
								}
								catch (final Exception e)
								{
										zipFile.close();
										throw e;
								}
								finally
								{
										if (fos != null)
										{
												fos.close();
										}
								}

								// if the zip entry is read-only, then mark the extracted file set read-only too
								if ((zipEntry.getExternalAttributes() & 1) != 0)
								{
										entryFile.setReadOnly();
								}

								// set the same client and last modified timestamp as the corresponding zip entry to allow the
								// current file and the corresponding archive entry to be synchronised without zipping again
								entryFile.setLastModified(zipEntry.getTime());
						}
				}
				zipFile.close();
		}

		private static boolean isInside(final File dir, final File file) throws IOException
		{
				final String base = dir.getCanonicalPath();
				final String target = file.getCanonicalPath();
				final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.equals(base) || target.startsWith(prefix);
		}

		/**
		 * simple utility method to dump the 3 MS-DOS attributes R (read-only), A (archive) and H (hidden).
		 */
		public static void printAttributes(final long attr)
		{
				// note that 0x00000001 = MS-DOS read-only
				if ((attr & 1) == 1)
				{
						System.out.print("\tR");
				}
				else
				{
						System.out.print("\t");
				}

				// note that 0x00000020 = MS-DOS archive
				if ((attr & 32) == 32)
				{
						System.out.print("\tA");
				}
				else
				{
						System.out.print("\t");
				}
				if ((attr & 2) == 2)
				{
						System.out.print("\tH");
				}
				else
				{
						System.out.print("\t");
				}
				System.out.println();
		}

		/**
		 * main method to start classe.
		 * Extracts a zipfile into a target directory.
		 *
		 * @param args the command-line arguments. 2 arguments are requested: the name of the file to be extracted and
		 * the target dir
		 */
		public static void main(final String[] args)
		{
				if ((args == null) || (args.length < 2))
				{
						printHelpAndQuit();
				}

				final File ifile = new File(args[0]);
				final File outDir = new File(args[1]);

				try
				{
						new Unzip(ifile, outDir);
				}
				catch (final Exception e)
				{
						e.printStackTrace();
				}
		}

		private static void printHelpAndQuit()
		{
				System.err.println("Java Unzip 0.1 Usage:");
				System.err.println("  unzip {options} archive destination");
				System.err.println("Options:");
				System.err.println(" -help display this help");
				System.exit(0);
		}
}
