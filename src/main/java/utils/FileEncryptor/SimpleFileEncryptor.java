package utils.FileEncryptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

import utils.ProgressModalDialog;

public final class SimpleFileEncryptor
{
	private SimpleFileEncryptor()
	{
	}

	/**
	 * Overwrites the file's bytes with random bytes, passes times, in blocks of bufferSize bytes,
	 * then deletes it. progress may be null. A folder is only deleted, which works once it is
	 * empty.
	 */
	public static void wipeFile(final File file, final int bufferSize,
			final ProgressModalDialog progress, final int passes) throws IOException
	{
		if(file.isFile())
		{
			final long length = file.length();
			final byte[] buffer = new byte[bufferSize];
			final Random random = new Random();
			if(progress != null)
				progress.setProgressBounds((int)(passes * ((length + bufferSize - 1) / bufferSize)));

			final RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try
			{
				for(int pass = 0; pass < passes; pass++)
				{
					raf.seek(0);
					for(long pos = 0; pos < length; pos += bufferSize)
					{
						random.nextBytes(buffer);
						raf.write(buffer, 0, (int)Math.min(bufferSize, length - pos));
						if(progress != null)
							progress.incrementProgress(1);
					}
					// Each pass reaches the disk before the next one overwrites it.
					raf.getFD().sync();
				}
			}
			finally
			{
				raf.close();
			}
		}
		file.delete();
	}
}
