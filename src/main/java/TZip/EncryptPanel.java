/*
 * Shows a passphrase field and its confirmation in a two-column grid of labels and fields. The
 * owner enables both with setEncryptionActivated and checks passwordMatches before taking
 * getPassword, which returns the first field only.
 */
package TZip;

import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import utils.GridLayout3;

/**
 * The passphrase and its confirmation, enabled only while encryption is chosen.
 */
public final class EncryptPanel extends JPanel
{
	private final JPasswordField	passwordField		= new JPasswordField(15);
	private final JPasswordField	confirmationField	= new JPasswordField(15);

	public EncryptPanel()
	{
		GridLayout3 g = new GridLayout3(2, this);
		g.add("Passphrase");
		g.add(passwordField, true);
		g.add("Confirmation");
		g.add(confirmationField, true);
	}

	public void setEncryptionActivated(final boolean activated)
	{
		passwordField.setEnabled(activated);
		confirmationField.setEnabled(activated);
	}

	/**
	 * Compares the two character arrays element by element, so two empty fields also match.
	 */
	public boolean passwordMatches()
	{
		return Arrays.equals(passwordField.getPassword(), confirmationField.getPassword());
	}

	public char[] getPassword()
	{
		return passwordField.getPassword();
	}
}
