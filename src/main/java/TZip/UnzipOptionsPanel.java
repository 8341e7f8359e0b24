/*
 * Lays out an "Ignored extensions" label beside a fixed "..." text.
 */
package TZip;

import javax.swing.JPanel;

import utils.GridLayout3;

public class UnzipOptionsPanel extends JPanel{
	public UnzipOptionsPanel()
	{
		GridLayout3 g = new GridLayout3(2, this);
		g.add("Ignored extensions: ");
		g.add("...");
	}
}
