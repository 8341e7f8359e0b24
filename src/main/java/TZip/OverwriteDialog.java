/*
 * Shows a modal Swing dialog that edits an OverwritePolicy and, if one is given, a
 * ComparaisonPolicy, and writes the user's choices back into those same objects. Both constructors
 * hand off to setup, which builds the form, shows the dialog and blocks until it is hidden, then
 * copies the widget values into the passed objects. The caller reads which button closed it
 * through getCloseOption once the constructor returns. A null message gives a single Close button;
 * any other message gives Yes, No and Cancel, which set closeOption.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import utils.EnumUtils;
import utils.GridLayout3;
import utils.Utils;

public class OverwriteDialog extends JDialog
{
	/**
	 * Items are the enum constants themselves, so each row shows the constant's toString text and
	 * the selection can be cast straight back to the enum after the dialog closes.
	 */
	private final JComboBox filesOnlyOnDisk_choiceCB= new JComboBox(EnumUtils.getEnumItems(OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy.class)); 
	private final JComboBox contentMismatchChoiceCB= new JComboBox(EnumUtils.getEnumItems(OverwritePolicy.DifferentContentOverwritePolicy.class));
	private final JCheckBox ignoreDatesCheckBox= new JCheckBox("Ignore dates", false);
	private final JCheckBox ignoreFlagsCheckBox= new JCheckBox("Ignore flags", false);
	private final JTextField ignoredFilesField= new JTextField(10);
	
	
	public static enum CloseOption
	{
		YES, NO, CANCEL
	}
	
	/**
	 * Starts as CANCEL, so closing through the window frame or the Close button, neither of which
	 * sets it, reports CANCEL.
	 */
	public CloseOption closeOption= CloseOption.CANCEL;
	
	public CloseOption getCloseOption()
	{
		return closeOption;
	}
	
	
	
	/**
	 * Does not return until the user hides the modal dialog, because setup shows it and then reads
	 * the results back.
	 */
	public OverwriteDialog(JFrame owner, String title, String message, OverwritePolicy overwritePolicies, ComparaisonPolicy comparaisonPolicy)
	{
		super(owner, title, true);
		setup(message, overwritePolicies, comparaisonPolicy);
	}

	public OverwriteDialog(JDialog owner, String title, String message, OverwritePolicy overwritePolicies, ComparaisonPolicy comparaisonPolicy)
	{
		super(owner, title, true);
		setup(message, overwritePolicies, comparaisonPolicy);
	}
	
	private void setup(String message, final OverwritePolicy overwritePolicies, final ComparaisonPolicy comparaisonPolicy)
	{
		getContentPane().setLayout(new BorderLayout());

		// A null or empty message adds no text area, but only null selects the Close-only layout
		// below, so an empty message still gets Yes, No and Cancel.
		if (message != null && message.length()>0)
		{
			JTextArea ta= new JTextArea(message);
			ta.setBorder(new EmptyBorder(5, 5, 5, 5));
			ta.setEditable(false);
			getContentPane().add(new JScrollPane(ta), BorderLayout.NORTH);
		}
					
		// Preselects the policy's current values; setSelectedItem matches them against the enum
		// constants held as items.
		filesOnlyOnDisk_choiceCB.setSelectedItem(overwritePolicies.onlyOnDiskFiles_OverwritePolicy);
		contentMismatchChoiceCB.setSelectedItem(overwritePolicies.differentContentOverwritePolicy);

		JPanel panel= new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, BorderLayout.CENTER);
		GridLayout3 grid= new GridLayout3(2, panel);
		
		grid.add("Files present on disk but not in archive: ");
		grid.add(filesOnlyOnDisk_choiceCB);
		grid.add("On different contents: ");
		grid.add(contentMismatchChoiceCB);
		
		// Without a ComparaisonPolicy this whole section is neither shown nor read back after
		// closing.
		if (comparaisonPolicy!=null)
		{
			grid.add("Comparaison options: ");
			
			ignoreFlagsCheckBox.setSelected(comparaisonPolicy.ignoreFlags);
			grid.add(ignoreFlagsCheckBox);
			
			grid.add("Ignored files (dos syntax: *.java, ; separated): ");
			grid.add(ignoredFilesField);
			ignoredFilesField.setText(comparaisonPolicy.getIgnoredFilesFilterForComparaison_dosStyle());
			// Recolors the field on every key event, red while the pattern is rejected, so the
			// user sees before closing that the text will not be kept.
			ignoredFilesField.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)			{update();}
				public void keyPressed(KeyEvent e)			{update();}
				public void keyReleased(KeyEvent e)			{update();}
				
				void update()
				{
					// A null result from isDosWildcardValid is treated as a valid pattern; any
					// other result marks the text as invalid.
					if (Utils.isDosWildcardValid(ignoredFilesField.getText())==null)
					{
						ignoredFilesField.setForeground(Color.black);
					}
					else
					{
						ignoredFilesField.setForeground(Color.red);
					}
				}
				
			});
		}

			
		JPanel closeControls= new JPanel();
		if (message==null)
		{
			JButton button= new JButton("Close");
			button.setFocusPainted(false);
			closeControls.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent  ev)
				{
					OverwriteDialog.this.setVisible(false);
				}
			});
		}	
		else
		{
			JButton button= new JButton("Yes");
			button.setFocusPainted(false);
			closeControls.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent  ev)
				{
					OverwriteDialog.this.closeOption= CloseOption.YES;
					OverwriteDialog.this.setVisible(false);
				}
			});
			button= new JButton("No");
			button.setFocusPainted(false);
			closeControls.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent  ev)
				{
					OverwriteDialog.this.closeOption= CloseOption.NO;
					OverwriteDialog.this.setVisible(false);
				}
			});
			button= new JButton("Cancel");
			button.setFocusPainted(false);
			closeControls.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent  ev)
				{
					OverwriteDialog.this.closeOption= CloseOption.CANCEL;
					OverwriteDialog.this.setVisible(false);
				}
			});
		}
		getContentPane().add(closeControls, BorderLayout.SOUTH);
		
		// Because the dialog is modal, setVisible blocks here and the statements after it run only
		// once a button or the window frame has hidden it.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);

		// The choices are copied back whatever button closed the dialog, so callers must check
		// getCloseOption themselves to tell Cancel apart.
		overwritePolicies.onlyOnDiskFiles_OverwritePolicy= (OverwritePolicy.OnlyOnDiskFiles_OverwritePolicy)filesOnlyOnDisk_choiceCB.getSelectedItem();
		overwritePolicies.differentContentOverwritePolicy= (OverwritePolicy.DifferentContentOverwritePolicy)contentMismatchChoiceCB.getSelectedItem();
		if (comparaisonPolicy!=null)
		{
			comparaisonPolicy.ignoreFlags= ignoreFlagsCheckBox.isSelected();
			// Invalid text is dropped and the policy keeps its previous filter, so a field left
			// red on closing changes nothing.
			if (Utils.isDosWildcardValid(ignoredFilesField.getText())==null)
				comparaisonPolicy.setIgnoredFilesForComparaison_dosStyle(ignoredFilesField.getText());
		}
	}
	
	
	
	/**
	 * Stand-alone demo that opens the dialog with default policies and a message, which gives the
	 * Yes, No and Cancel buttons.
	 */
	public static void main(String[] args)
	{
		JFrame f= new JFrame("Overwrite file");
		f.setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		OverwritePolicy policies= new OverwritePolicy();		
		ComparaisonPolicy comparaisonPolicy= new ComparaisonPolicy();

		new OverwriteDialog(f, "Hello2", "File Hello don't exist, overwrite ?", policies, comparaisonPolicy);
	}
}
