package utils.crypto;

/**
 * Exception thrown if the given password does not match the one required for this encrypted file.
 *
 */
public final class BadPasswordException extends Exception {

	/**
	 * Checked exception that carries only a message.
	 */
	public BadPasswordException(final String message) {

		super(message);

	}
}
