package utils;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A button that is highlighted while the mouse is over it.
 */
public class JSenseButton extends JButton
{
	private Color	normal	= null;

	public JSenseButton(String text)
	{
		super(text);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setOver(true);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setOver(false);
			}
		});
	}

	/**
	 * Brighter while the mouse is over, back to the background it had when the mouse leaves.
	 */
	private void setOver(boolean over)
	{
		if(over)
		{
			normal = getBackground();
			setBackground(normal.brighter());
		}
		else if(normal != null)
		{
			setBackground(normal);
			normal = null;
		}
	}
}
