package utils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * OK and/or Cancel buttons that hide the dialog. cancelled stays true unless OK is pressed, so
 * closing the window counts as a cancel.
 */
public class CloseControlPanel extends JPanel
{
	public boolean	cancelled	= true;

	public CloseControlPanel(final JDialog dialog, boolean okButton, boolean cancelButton)
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		if(cancelButton)
		{
			JButton cancel = new JButton("Cancel");
			add(cancel);
			cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					cancelled = true;
					dialog.setVisible(false);
				}
			});
		}
		if(okButton)
		{
			JButton ok = new JButton("OK");
			add(ok);
			ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					cancelled = false;
					dialog.setVisible(false);
				}
			});
		}
	}
}
