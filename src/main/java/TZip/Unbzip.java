/*
 * Decompresses one bzip2 or gzip file into a plain file, all from the constructor. The source
 * comes from the first argument or, with no arguments, from a file chooser whose last directory is
 * kept in the optional properties; the destination comes from the second argument or is derived
 * from the source path. The source name's extension then picks bunzip2 or gunzip, each of which
 * streams the data through in 1024-byte chunks, and any failure is reported in a message dialog.
 */
package TZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.tools.bzip2.CBZip2InputStream;

import utils.AppProperties;

/**
 * Decompress one of those weird files
 *
 */
public class Unbzip{
	/**
	 * Uncompression source
	 */
	private File	srcFile	= null;
	/**
	 * Uncompression destination
	 */
	private File	dest	= null;

	public Unbzip(String[] args, final AppProperties props)
	{
		if((args == null) || (0 == args.length))
		{
			// With null props the chooser opens in the working directory ".".
			JFileChooser chooser = new JFileChooser(props != null ? props.getProperty("Unbzip.defDir","."):".");
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Choose the bzip2 file you want to decompress");
			chooser.addChoosableFileFilter(new FileFilter(){
				@Override
				public String getDescription()
				{
					return "BZIP2 files and GZIP files";
				}

				@Override
				public boolean accept(File f)
				{
					if(f.isDirectory())
						return true;
					String fName = f.getName().toLowerCase();
					// The lower-cased name is compared, so "DATA.GZ" is listed too; directories
					// are accepted so the user can navigate through them.
					if(fName.endsWith(".bz2") || fName.endsWith(".bzip2") || fName.endsWith(".gzip")
							|| fName.endsWith(".gz"))
					{
						return true;
					}
					return false;
				}
			});
			// Cancelling returns before srcFile is set, so nothing else in the constructor runs.
			if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				return;

			srcFile = chooser.getSelectedFile();
			if(props != null)
			try{
			// Stored so the next chooser opens in the same folder; a failure here, such as a file
			// with no parent, is ignored because it only affects that default.
			props.setProperty("Unbzip.defDir", srcFile.getParentFile().getAbsolutePath());
			}catch(Exception e){}
		}else
			srcFile = new File(args[0]);

		if(!srcFile.exists())
		{
			JOptionPane.showMessageDialog(null, "The file " + srcFile + " don't exist");
			return;
		}

		if(args != null && args.length > 1)
			dest = new File(args[1]);
		else
		{
			// The last dot of the whole absolute path is cut off, so "/tmp/data.tar.bz2" becomes
			// "/tmp/data.tar"; with no dot, or a dot at index 0, ".decompressed" is appended
			// instead.
			int end = srcFile.getAbsolutePath().lastIndexOf(".");
			if(end <= 0)
				dest = new File(srcFile.getAbsolutePath() + ".decompressed");
			else
				dest = new File(srcFile.getAbsolutePath().substring(0, end));
		}

		System.out.println("Decompress " + srcFile + " => " + dest);

		try{
			String name = srcFile.getName().toLowerCase();
			// These checks match the chooser filter, so any file it offers takes one of the two
			// branches.
			if(name.endsWith(".bz2") || name.endsWith(".bzip2"))
			{
				bunzip2(srcFile, dest);
			}else if(name.endsWith(".gzip") || name.endsWith(".gz"))
			{
				gunzip(srcFile, dest);
			}else
			{
				JOptionPane.showMessageDialog(null, "Unknown extension for " + name);
			}

		}catch(Exception e){
			JOptionPane.showMessageDialog(null, "Cannot decompress: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		new Unbzip(args, null);
	}

	/**
	 * Throws when src is missing; dest is created or overwritten, and both streams are closed in
	 * the finally block even when reading fails.
	 */
	public static void bunzip2(File src, File dest) throws Exception
	{
		if(!src.exists())
		{
			throw new Exception("source file doesn't exist");
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			int count;
			// skip the two "BZ" magic bytes, CBZip2InputStream expects them consumed
			fis.read();
			fis.read();
			CBZip2InputStream bzIn = new CBZip2InputStream(fis);
			final byte buf[] = new byte[1024];
			while((count = bzIn.read(buf)) != -1)
			{
				fos.write(buf, 0, count);
			}
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			if(fis != null)
				fis.close();
			if(fos != null)
				fos.close();
		}
	}

	public static void gunzip(File src, File dest) throws Exception
	{
		if(!src.exists())
		{ throw new Exception("source file doesn't exist"); }

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			int count;
			// GZIPInputStream reads and checks the gzip header itself, so unlike bunzip2 no bytes
			// are skipped first.
			GZIPInputStream gzIn = new GZIPInputStream(fis);
			final byte buf[] = new byte[1024];
			while((count = gzIn.read(buf)) != -1)
			{
				fos.write(buf, 0, count);
			}
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			if(fis != null)
				fis.close();
			if(fos != null)
				fos.close();
		}
	}
}
