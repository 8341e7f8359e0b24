/*
 * Builds a vertical panel of options for zipping a folder: an encryption check box that enables or
 * disables an EncryptPanel, two exclusive destination radio buttons, a delete-originals check box,
 * an editable names-encoding combo box and an include/exclude filter panel. The constructor sets
 * each control from its arguments, and callers read the user's choices back through the getters at
 * the end.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import utils.GUIUtils;
import utils.GridLayout3;

/*
 * Panel to show options when zipping a folder.
 * Contains a JPanel for encryption, several JRadioButtons, a codepage selector and fields for include/exclude filters.
 */
public class ZipOptionsPanel extends JPanel {

	// Components
	private final JRadioButton chooseArchiveBT = new JRadioButton("Choose archive destination");
	private final JRadioButton useFolderNameBT = new JRadioButton("Use folder name + .zip");
	private final IncludeExcludeFilterPanel includeExcludeFilterPanel;
	private final JTextArea commentArea   = new JTextArea(3, 20);
	private final JCheckBox encryptCB     = new JCheckBox("Encrypt (not standard)");
	private final JCheckBox deleteOriginalFilesCB = new JCheckBox("Delete original files");
	/**
	 * Because the combo box is made editable in the constructor, the selected item can also be an
	 * encoding name typed by the user, not only one of these four.
	 */
	private final JComboBox codepageCB = new JComboBox<String>(new String[]{"Default", "CP437", "UTF-8", "ISO-8859-1"});
	private final EncryptPanel encryptPanel;



	/*
	 * Constructor creating the panels.
	 */
	public ZipOptionsPanel(boolean encryInitial, boolean folderNameInitial, boolean handleDeleteOriginal, String include, String exclude) {
		// Sections stack top to bottom; the glue added first and last shares any spare height
		// between the top and bottom of the panel.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalGlue());
		setBorder(new EmptyBorder(4, 5, 4, 4));




		// Encryption
		encryptPanel = new EncryptPanel();
		encryptCB.setSelected(encryInitial);

		// "Encryption" section
		add(GUIUtils.niceTitlePanel("", encryptCB));
		add(Box.createVerticalGlue());
		add(GUIUtils.wrapLeft(encryptPanel));

		// Encryption action listener
		encryptCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				encryptPanel.setEncryptionActivated(encryptCB.isSelected());
			}
		});
		// Calling setSelected on the check box fires no ActionEvent, so the encrypt panel is
		// synced here once to the initial state; after that the listener keeps it in step.
		encryptPanel.setEncryptionActivated(encryptCB.isSelected());

		





		// Destination
		add(Box.createVerticalStrut(15));

		// "Destination" section
		JPanel destinationPanel = GUIUtils.niceTitlePanel("Destination", null);
		add(destinationPanel);
		// JRadio buttons and others going next to each other to save vertical space
		final JPanel south = new JPanel();
		final GridLayout3 gl = new GridLayout3(1, south);
		destinationPanel.add(south, BorderLayout.SOUTH);
		gl.add(useFolderNameBT);
		gl.add(chooseArchiveBT);
		deleteOriginalFilesCB.setSelected(handleDeleteOriginal);
		gl.add(deleteOriginalFilesCB);
		// Group the 2 radio buttons
		ButtonGroup bg = new ButtonGroup();
		bg.add(useFolderNameBT);
		bg.add(chooseArchiveBT);
		// ButtonGroup.setSelected acts only when passed true, so exactly one of these two calls
		// takes effect: with folderNameInitial true the folder-name button is selected, with false
		// the choose-destination button.
		bg.setSelected(useFolderNameBT.getModel(), folderNameInitial);
		bg.setSelected(chooseArchiveBT.getModel(), !folderNameInitial);
		// Codepage
		JPanel jp2 = new JPanel(); jp2.add(new JLabel("Names encoding: ")); jp2.add(codepageCB);
		gl.add(jp2);
		codepageCB.setEditable(true);



		// Files include/exclude filter
		includeExcludeFilterPanel = new IncludeExcludeFilterPanel(include, exclude);
		add(includeExcludeFilterPanel);

		
		add(Box.createVerticalGlue());
	}

	/*
	 * Simple Getters
	 */
	public final EncryptPanel getEncryptPanel() { return encryptPanel; }
	public final boolean doEncrypt() { return encryptCB.isSelected(); }
	public final String getComment() { return commentArea.getText(); }
	/**
	 * The two buttons share one group, so false here means the choose-destination button is
	 * selected.
	 */
	public final boolean useFolderNameForArchive() { return useFolderNameBT.isSelected(); }
	public final boolean doDeleteOriginalFiles() { return deleteOriginalFilesCB.isSelected(); }
	public final String getCodepage() { return (String) codepageCB.getSelectedItem(); }
	public final IncludeExcludeFilterPanel getIncludeExcludeFilterPanel() { return includeExcludeFilterPanel; }


} // end class
