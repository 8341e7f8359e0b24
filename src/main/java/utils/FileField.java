package utils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A path text field with a "..." button choosing the path in a file chooser.
 */
public class FileField extends JPanel
{
	private final JTextField	field;

	/**
	 * @param save true opens a save dialog, false an open dialog
	 * @param fileSelectionMode a JFileChooser selection mode, e.g. JFileChooser.FILES_ONLY
	 */
	public FileField(String path, final boolean save, final int fileSelectionMode, final String chooserTitle,
			int columns)
	{
		super(new BorderLayout(2, 0));
		field = new JTextField(path, columns);
		add(field, BorderLayout.CENTER);
		JButton browse = new JButton("...");
		browse.setMargin(new Insets(0, 4, 0, 4));
		add(browse, BorderLayout.EAST);
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(fileSelectionMode);
				fc.setDialogTitle(chooserTitle);
				fc.setSelectedFile(getPath().getAbsoluteFile());
				int rep = save ? fc.showSaveDialog(FileField.this) : fc.showOpenDialog(FileField.this);
				if(rep == JFileChooser.APPROVE_OPTION)
					setPath(fc.getSelectedFile().getAbsolutePath());
			}
		});
	}

	public File getPath()
	{
		return new File(field.getText());
	}

	public void setPath(String path)
	{
		field.setText(path);
	}
}
