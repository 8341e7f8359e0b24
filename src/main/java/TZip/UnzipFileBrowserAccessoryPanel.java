/*
 * Accessory placed beside a file chooser that lets the user pick the character set used for entry
 * names, read back through getCodePage. The combo box is editable, so a typed name that is not in
 * the list is returned as well; the panel listens only to its own property changes.
 */
package TZip;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import utils.GridLayout3;

public class UnzipFileBrowserAccessoryPanel extends JPanel implements
		PropertyChangeListener
{
	final int						fontSize	= (UIManager.getFont("Label.font")).getSize();

	/**
	 * "CP437" is first in the list and so is the initial selection.
	 */
	private final JComboBox	codepageCB	= new JComboBox(new String[] { "CP437", "Default", "UTF-8",
																																"ISO-8859-1" });

	public UnzipFileBrowserAccessoryPanel()
	{
		setBorder(new EmptyBorder(4, 5, 4, 4));
		GridLayout3 g = new GridLayout3(1, this);
		g.add("Names encoding: ");
		g.add(codepageCB);
		codepageCB.setEditable(true);
		
		addPropertyChangeListener(this);
	}

	public String getCodePage()
	{
		return (String)codepageCB.getSelectedItem();
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		String name = e.getPropertyName();
		if(name.equals("SelectedFileChangedProperty"))
		{
			File f = (File)e.getNewValue();
			if(f == null)
				return;
		}
	}
}
