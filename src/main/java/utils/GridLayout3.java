package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Lays a container out as a grid of a fixed number of columns, filled row by row.
 */
public class GridLayout3
{
	private final int				columns;
	private final Container	panel;
	private int							count	= 0;

	public GridLayout3(int columns, Container panel)
	{
		this.columns = columns;
		this.panel = panel;
		panel.setLayout(new GridBagLayout());
	}

	public void add(String text)
	{
		add(new JLabel(text), false);
	}

	public void add(Component comp)
	{
		add(comp, false);
	}

	/**
	 * @param fill true stretches the component across its cell; its column then takes the extra
	 *          width.
	 */
	public void add(Component comp, boolean fill)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = count % columns;
		c.gridy = count / columns;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		if(fill)
		{
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
		}
		panel.add(comp, c);
		count++;
	}
}
