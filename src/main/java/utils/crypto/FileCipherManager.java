/*
 * Reads the header at the start of an encrypted file to recover its key identifier and key length,
 * through one lazily created shared instance. The header is an int version, a UTF algorithm name,
 * an int key length and a 4-byte key ID.
 */
package utils.crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class FileCipherManager {

	private static FileCipherManager instance = null;

	private FileCipherManager() {

	}

	public static FileCipherManager getInstance() {
		if (instance == null) {
			instance = new FileCipherManager();
		}

		return instance;
	}

	public SecretKeyID getKeyIDFromFile(final File f) throws Exception {
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(f);

			final DataInputStream dis = new DataInputStream(fin);
			final int version = dis.readInt();

			// Version 1 accepts only Blowfish and key lengths up to 20; later versions read past
			// the algorithm name without checking it.
			if (version == 1) {
				final String algo = dis.readUTF();
				if (!algo.equalsIgnoreCase("Blowfish")) {
					throw new Exception("Bad encryption algorithm "+algo);
				}
				final int keyLength = dis.readInt();
				final byte[] keyID = new byte[4];
				dis.read(keyID, 0, keyID.length);
				dis.close();
				final SecretKeyID secretKeyID = new SecretKeyID(keyID, keyLength);
				if (keyLength > 20) {
					throw new Exception("Bad key length found " + keyLength);
				}
				return secretKeyID;
			} else if (version >= 2) {
				dis.readUTF();
				final int keyLength = dis.readInt();
				final byte[] keyID = new byte[ 4 ];
				dis.read(keyID, 0, keyID.length);
				dis.close();
				return new SecretKeyID(keyID, keyLength);
			} else {
				throw new Exception("Bad version " + version);
			}
		} catch (final Exception e) {
			throw e;
		} finally {
			// Closing here also covers the paths where reading or a header check throws.
			if (fin != null) {
				fin.close();
			}
		}
	}
}
