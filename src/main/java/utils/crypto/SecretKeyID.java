package utils.crypto;

/**
 * Identifies a key without revealing it: the first bytes of the SHA-1 of the key, and the key
 * length in bytes.
 */
public final class SecretKeyID
{
	public byte[]	signature;
	public int		keyLength;

	public SecretKeyID(final byte[] signature, final int keyLength)
	{
		this.signature = signature;
		this.keyLength = keyLength;
	}
}
