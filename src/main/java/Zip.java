import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import utils.Utils;

/**
 * Zip a directory
 */

public final class Zip
{
    /**
     * Zip the content of a directory
     *
     * @param dir    produces the list of all files to be zipped.
     * @param root   removed portion of directory path from all zip entries
     * @param zFile the name of the zipfile
     * @throws Exception
     */
    public Zip(final File dir, final File root, final File zFile) throws Exception
    {
        // finds all files contained in the directory, searching the subdirs if required
        final Vector files = new Vector();
        final long dirSize = Utils.getAllFilesRecurse(files, dir, false);

        // dump the name of the zipfile
        System.out.println("Zipping " + files.size() + " files, " + Utils.formatSize(dirSize) + " bytes to " + zFile.getAbsolutePath());

        // create a streaming zip outputfile
        ZipOutputStream zos = null;
        try
        {
            zos = new ZipOutputStream(zFile);

            // loop for all files retrieved and create an associed entry in the archive
            for (final Object element : files)
            {
                final File file = (File) element;

                // create a relative path version of the file name and store in archive file entry name
                final String entryName = Utils.getRelativePath(file, root);
                System.out.println("Adding " + entryName);

                // create an entry from the file and of the archive output stream
                final ZipEntry entry = new ZipEntry(entryName);

                // set the same client and last modified timestamp as the corresponding zip entry to allow the
                // current file and the corresponding archive entry to be synchronised without zipping again
                entry.setTime(file.lastModified());

                // the zip entry external attributes will become the Unix attributes 32 high (stored in the 16 most significante bit)
                // note: DOS attributes are in the 16 less significante bits ...
                if (file.canWrite())
                {
                    entry.setExternalAttributes(((long) 0x81B6 << 16) | 0x20);
                }
                else
                {
                    entry.setExternalAttributes(((long) 0x8124 << 16) | 0x21);
                }
                zos.putNextEntry(entry);

                // data from the zipped file are streams maybe because file is normally big
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(file);

                    // finally add file contents, streaming by 256 bytes max
                    final byte buff[] = new byte[256];
                    int read = -1;
                    while ((read = fis.read(buff)) != -1)
                    {
                        zos.write(buff, 0, read);
                    }
                    zos.closeEntry();
                }
                catch (final Exception e)
                {
                    throw e;
                }
                finally
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
            }
        }
        catch (final Exception e)
        {
            throw e;
        }
        finally
        {
            if (zos != null)
            {
                zos.close();
            }
        }
    }

    /**
     * main method to start classe.
     * Zips a directory into the given zipfile.
     *
     * @param args the command-line arguments. 2 arguments are requested: the direcotry to zip and the target file
     */
    public static void main(final String[] args)
    {
        if ((args == null) || (args.length < 2))
        {
            printHelpAndQuit();
        }

        final File dir = new File(args[0]);
        final File zipFile = new File(args[1]);

        try
        {
            new Zip(dir, dir, zipFile);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void printHelpAndQuit()
    {
        System.err.println("Java Zip 0.1 Usage:");
        System.err.println("  zip {options} directory destination");
        System.err.println("Options:");
        System.err.println(" -help display this help");
        System.exit(0);
    }
}
