package utils.crypto;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import utils.AppProperties;
import utils.GridLayout3;
import utils.ProgressModalDialog;

/**
 * Shows the SHA-1 and the MD5 of a file in hex, in fields whose text can be selected and copied.
 * The sums are computed on a thread of their own; the SHA-1 can be cancelled from its progress
 * dialog.
 */
public final class HashcodeDialog extends JDialog
{
	private final JTextField	sha1Field	= new JTextField("Calculating...", 42);
	private final JTextField	md5Field	= new JTextField("Calculating...", 42);

	public HashcodeDialog(final JFrame owner, final File file, final AppProperties props)
	{
		super(owner, "Checksum of " + file.getName(), false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		final JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridLayout3 g = new GridLayout3(2, contentPane);
		g.add("SHA-1");
		g.add(sha1Field, true);
		g.add("MD5");
		g.add(md5Field, true);
		sha1Field.setEditable(false);
		md5Field.setEditable(false);

		pack();
		props.setComponentSizeAndLocation("HashcodeDialog", this, getWidth(), getHeight(), owner.getX(), owner.getY());
		setVisible(true);

		new Thread(new Runnable(){
			public void run()
			{
				final ProgressModalDialog progress = new ProgressModalDialog(owner, "Calculating the SHA-1 of " + file.getName(), false);
				String sha1, md5;
				try
				{
					sha1 = Utilities.asHex(Utilities.SHA1Hash(file, progress));
					md5 = Utilities.asHex(Utilities.MD5Hash(file));
				}
				catch(Exception e)
				{
					sha1 = "" + e.getMessage();
					md5 = "";
				}
				finally
				{
					progress.closeDialog();
				}
				final String sha1Hex = sha1, md5Hex = md5;
				SwingUtilities.invokeLater(new Runnable(){
					public void run()
					{
						sha1Field.setText(sha1Hex);
						md5Field.setText(md5Hex);
					}
				});
			}
		}).start();
	}
}
