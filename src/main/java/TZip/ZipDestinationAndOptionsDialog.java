/*
 * Collects where and how a new archive is written: the destination file, whether to delete the
 * sources, the encryption settings and the include/exclude filters. The constructor builds, packs,
 * centres and shows the dialog; when modal it blocks there until Go or Cancel hides it, after
 * which the caller reads the choices through the getters. With executedFromUnjar set, the source
 * row and the filter panel are left out.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import utils.FileField;
import utils.GUIUtils;
import utils.GridLayout3;
import utils.JSenseButton;

public final class ZipDestinationAndOptionsDialog extends JDialog{
	/**
	 * Base unit for spacing: with a 12-point label font the border is 6, 6, 3 and 6 pixels, and
	 * the gap above the encryption section is 12.
	 */
	private final int												fontSize				= (UIManager.getFont("Label.font")).getSize();
	private final JCheckBox							encryptCB				= new JCheckBox("Encrypt (not standard)");
	private final JCheckBox							deleteSourcesCB	= new JCheckBox("Delete original files", false);

	private final JSenseButton					cancelButton		= new JSenseButton("Cancel");
	private final JSenseButton					goButton				= new JSenseButton("Downsize now");

	/**
	 * Null when executedFromUnjar is true, so getIncludeExcludeFilterPanel then returns null.
	 */
	private final IncludeExcludeFilterPanel	includeExcludeFilterPanel;

	private FileField										destinationField;
	private EncryptPanel								encryptPanel;

	/**
	 * Starts true, so closing the window without pressing a button counts as cancelled; only the
	 * Go button sets it to false.
	 */
	private boolean											cancelled				= true;

	public ZipDestinationAndOptionsDialog(final JFrame parent, String title_,
			String destinationDefault_, boolean doEncrypt_, String includeFilter_,
			String excludeFilter_, boolean executedFromUnjar, boolean modal)
	{
		super(parent, title_, modal);
		final JPanel contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
		contentPane.setBorder(new EmptyBorder(fontSize / 2, fontSize / 2, fontSize / 4, fontSize / 2));

		// Center
		final JPanel options = new JPanel();
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		getContentPane().add(options, BorderLayout.CENTER);

		// Source and destination options
		options.add(GUIUtils.niceTitlePanel("Source and destination options", null));

		final JPanel miscPanel = new JPanel();
		options.add(miscPanel);
		final GridLayout3 miscPanelG = new GridLayout3(2, miscPanel);
		destinationField = new FileField(destinationDefault_, true, JFileChooser.FILES_ONLY, "Choose the archive destination",
				23);
		// Without this row the deletion checkbox can't be clicked, so doWipeSources keeps its
		// initial false.
		if(!executedFromUnjar)
		{
			miscPanelG.add(new JLabel("Source"), false);
			miscPanelG.add(deleteSourcesCB, false);
		}
		miscPanelG.add(new JLabel("Destination"), false);
		miscPanelG.add(destinationField, true);

		//////////////////////////////////////////////////////////////
		// P R O T E C T I O N S
		//////////////////////////////////////////////////////////////

		options.add(Box.createVerticalStrut(fontSize));
		// The checkbox sits in the section title and switches the encryption panel below it on and
		// off.
		options.add(GUIUtils.niceTitlePanel("", encryptCB));
		encryptPanel = new EncryptPanel();
		options.add(GUIUtils.wrapLeft(encryptPanel));
		encryptCB.setSelected(doEncrypt_);
		encryptCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae)
			{
				encryptPanel.setEncryptionActivated(encryptCB.isSelected());
			}
		});
		// Brings the panel in line with the initial checkbox state, since the listener only fires
		// on later clicks.
		encryptPanel.setEncryptionActivated(encryptCB.isSelected());
		
		//////////////////////////////////////////////////////////////
		// I N C L U D E / E X C L U D E   F I L T E R S
		//////////////////////////////////////////////////////////////

		if(!executedFromUnjar)
		{
			includeExcludeFilterPanel = new IncludeExcludeFilterPanel(includeFilter_, excludeFilter_);
			options.add(includeExcludeFilterPanel);
		}else
		{
			includeExcludeFilterPanel = null;
		}

		//////////////////////////////////////////////////////////////
		// B U T T O N S
		//////////////////////////////////////////////////////////////

		final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		buttonsPanel.add(cancelButton);
		buttonsPanel.add(goButton);

		goButton.setBackground(Color.orange);
		goButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancelled = false;
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				cancelled = true;
				setVisible(false);
			}
		});

		pack();
		// Centres the dialog on the parent, so parent must not be null; a parent 800 wide at x=100
		// with a dialog 400 wide puts the dialog at x=300.
		setLocation(parent.getX()+(parent.getWidth()-getWidth())/2, parent.getY()+(parent.getHeight()-getHeight())/2);
		// For a modal dialog this call returns only after Go or Cancel has hidden the dialog.
		setVisible(true);
	}

	public final boolean wasCancelled()
	{
		return cancelled;
	}

	/**
	 * Returns what the field holds, whether or not the dialog was cancelled.
	 */
	public final File getDestinationFile()
	{
		return destinationField.getPath();
	}

	public final boolean doEncrypt()
	{
		return encryptCB.isSelected();
	}
	
	public final boolean doWipeSources()
	{
		return deleteSourcesCB.isSelected();
	}

	public final EncryptPanel getEncryptPanel()
	{
		return encryptPanel;
	}

	public final IncludeExcludeFilterPanel getIncludeExcludeFilterPanel()
	{
		return includeExcludeFilterPanel;
	}
}
