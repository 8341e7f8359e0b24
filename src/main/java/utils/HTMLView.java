/*
 * Opens a 300x300 window with a read-only text pane and a toggle button above it. Each click swaps
 * the pane's editor kit and reloads one fixed HTML string, so the markup is shown either as
 * literal text or rendered.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLView extends JFrame {

	JTextPane		textPane;
	JToggleButton	switchBT;
	String			content;

	public HTMLView()
	{
		textPane = new JTextPane();
		switchBT = new JToggleButton("text/html");

		// The pane stays empty until the button is first clicked, since content is only loaded in
		// the click handler.
		content = "<html><h1>Hello</h1>This is a test<br></html>";

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		textPane.setEditable(false);

		getContentPane().add(switchBT, BorderLayout.NORTH);
		switchBT.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try {
						// setText must follow setEditorKit, because installing a kit gives the
						// pane a new empty document.
						if (!switchBT.isSelected()) {
							textPane.setEditorKit(new StyledEditorKit());
							textPane.setText(content);
						}
						else {
							textPane.setEditorKit(new HTMLEditorKit());
							textPane.setText(content);
						}
					}
					catch (Exception ex) {
						textPane.setText("<html><h1>Error</h1></html>");
					}
				}
			} );

		addWindowListener (new WindowAdapter () {
			public void windowClosing(WindowEvent e)  { terminateFrame(); }
			public void windowClosed(WindowEvent e) { terminateFrame (); }
			} );

		setSize(300,300);
		// The constructor shows the frame itself, so main only has to create it.
		setVisible(true);
	}

	private void terminateFrame ()
	{
	}

	public static void main(String [] argv)
	{
		new HTMLView();
	}

}
