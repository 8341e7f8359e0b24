package utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A progress dialog driven from a worker thread: every method may be called off the event thread;
 * the changes are passed to the event thread in order.
 */
public class ProgressModalDialog extends JDialog
{
	private final JLabel				commentLabel	= new JLabel(" ");
	private final JProgressBar	progressBar		= new JProgressBar();
	private volatile boolean		cancelled			= false;
	private volatile boolean		closed				= false;

	public ProgressModalDialog(JFrame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(new EmptyBorder(8, 8, 8, 8));
		setContentPane(content);
		JPanel top = new JPanel(new BorderLayout(5, 5));
		content.add(top, BorderLayout.NORTH);
		top.add(commentLabel, BorderLayout.NORTH);
		top.add(progressBar, BorderLayout.SOUTH);
		progressBar.setStringPainted(true);
		JPanel south = new JPanel();
		content.add(south, BorderLayout.SOUTH);
		final JButton cancelButton = new JButton("Cancel");
		south.add(cancelButton);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancelled = true;
				cancelButton.setEnabled(false);
			}
		});
		pack();
		setSize(450, getHeight());
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the dialog without blocking the caller, even when modal.
	 */
	public void start()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(!closed) setVisible(true);
			}
		});
	}

	public void setProgressBounds(final int max)
	{
		onEDT(new Runnable()
		{
			public void run()
			{
				progressBar.setMaximum(max);
			}
		});
	}

	public void setProgressValue(final int value, final String comment)
	{
		onEDT(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(value);
				commentLabel.setText(comment);
			}
		});
	}

	public void incrementProgress(final int step)
	{
		onEDT(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(progressBar.getValue() + step);
			}
		});
	}

	public void setCommentLabel(final String comment)
	{
		onEDT(new Runnable()
		{
			public void run()
			{
				commentLabel.setText(comment);
			}
		});
	}

	/** true once Cancel was pressed */
	public boolean wasCancelled()
	{
		return cancelled;
	}

	/**
	 * Hides and disposes the dialog; a show that start() still has queued is then skipped.
	 */
	public void closeDialog()
	{
		closed = true;
		onEDT(new Runnable()
		{
			public void run()
			{
				setVisible(false);
				dispose();
			}
		});
	}

	private static void onEDT(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
